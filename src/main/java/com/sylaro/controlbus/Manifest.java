package com.sylaro.controlbus;

public final class Manifest {
	/** Permission used to receive maps. */
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.sylaro.controlbus.permission.MAPS_RECEIVE";
	}
}
