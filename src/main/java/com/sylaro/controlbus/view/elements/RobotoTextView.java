package com.sylaro.controlbus.view.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in Roboto, the system font, so it needs nothing from assets.
 */
public class RobotoTextView extends TextView {

	public RobotoTextView(Context context) {
		super(context);
	}

	public RobotoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
