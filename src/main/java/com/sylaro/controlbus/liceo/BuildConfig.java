package com.sylaro.controlbus.liceo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
