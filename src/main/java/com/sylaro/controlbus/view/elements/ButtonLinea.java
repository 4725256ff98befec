/*
 * A LinearLayout wrapping a child button (id buttonLine) that shows a line's label and color.
 * addColorAndText sets the label and remembers the color, and setColor paints the text and the
 * background stroke. toggleStatus flips an on/off flag and repaints with the remembered color or a
 * faint one. Each of these looks the button up again, so they work only after the child layout is
 * present.
 */
package com.sylaro.controlbus.view.elements;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sylaro.controlbus.R;

public class ButtonLinea extends LinearLayout
{
	/**
	 * Set by the latest findViewById; until one of the setters runs it is null and getDesc returns
	 * "".
	 */
	Button button;
	
	boolean status = true;
	/**
	 * The color saved by addColorAndText, restored by toggleStatus when switching back on.
	 */
	private int color = 0;

	public ButtonLinea(Context context)
	{
		super(context);
		init(context);
	}

	public ButtonLinea(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ButtonLinea(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{

	}
	public String getDesc()
	{
		return ((button != null)? button.getText().toString() : "");
	}
	
	public void addColorAndText(String desc, String c)
	{
		// Accepts hex with or without a leading '#': "1A2B3C" becomes "#1A2B3C". A null c throws
		// NullPointerException, and text Color.parseColor can't read throws
		// IllegalArgumentException.
		addColorAndText(desc, Color.parseColor((c.startsWith("#"))?c:("#"+c)));
	}
	
	public void addColorAndText(String desc, int color)
	{
		button = (Button) findViewById(R.id.buttonLine);
		// A null or empty desc keeps the current label; the color is applied either way.
		if (desc != null && desc.length() > 0)
			button.setText(desc);
		
		this.color = color;
		
		setColor(color);
	}
	
	
	public void setColor(int color)
	{
		button = (Button) findViewById(R.id.buttonLine);
		
		if (button != null)
		{
			button.setTextColor(color);
			
			try {
				// Only a GradientDrawable background gets the 3 px stroke. Any other background
				// throws here and is logged, and the text color still applies. Mutated first, so
				// buttons inflated from the same resource keep their own stroke.
				GradientDrawable gradientDrawable   = (GradientDrawable)getBackground().mutate();
				gradientDrawable.setStroke(3, color);  
			}
			catch (Exception e)
			{
				Log.e("BUSLICEO", "ButtonLinea addColorAndText ERROR " + e + ": " + e.getMessage());
			}
		}
	}

	public boolean getStatus()
	{
		return status;
	}
	
	public boolean toggleStatus()
	{
		status = !status;
		// 0x11000000 is black with alpha 0x11 (17 of 255), so when off the text and stroke nearly
		// vanish.
		setColor(status? color : 0x11000000);
		return getStatus();
	}

	public void setSmall()
	{
		Log.i("BUSLICEO",  "ButtonLinea setSmall()");
		button = (Button) findViewById(R.id.buttonLine);
		if (button != null)
		{
			Log.i("BUSLICEO",  "ButtonLinea setSmall() textsize: " + button.getTextSize());
		}
	}

	
}
