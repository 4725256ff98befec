package com.sylaro.splashview;

/**
 * Activity base of the splash, with the helpers of ParentFragmentActivity (dialogs, hideActionBar).
 */
public class ParentActivity extends ParentFragmentActivity {
}
