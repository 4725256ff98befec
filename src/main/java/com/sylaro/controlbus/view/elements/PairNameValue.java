/*
 * Inflates a layout with a name text view and a value text view into this LinearLayout, then reads
 * and writes their text by view id. The constructors that take attributes also copy the name and
 * value attributes from XML into those views after inflating.
 */
package com.sylaro.controlbus.view.elements;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylaro.controlbus.R;

public class PairNameValue extends LinearLayout {
	
	public PairNameValue(Context context) {
		super(context);
		// The code-only constructor inflates the layout but sets no text, so both views keep
		// whatever text the layout gives them.
		init(context);
	}

	public PairNameValue(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PairNameValue(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Inicializa los componentes a partir del objeto attribute
	 */
	private void init(Context context, AttributeSet attrs) {
		// Inflating must come first, because setName and setValue find their text views with
		// findViewById, which cannot find them before the layout is added.
		init(context);
		
		// Cargamos los valores recogidos
    	TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PairNameValue, 0, 0);
    	String name = null;
    	String value = null;
    	
        try {
            name = a.getString(R.styleable.PairNameValue_name);
            value = a.getString(R.styleable.PairNameValue_value);
        } finally {
            // The typed array is recycled even if reading throws. A missing attribute leaves name
            // or value null, and that null is passed on to setText as it is.
            a.recycle();
    	}
        
        // Los asignamos a los componentes de la vista
        setName(name);
        setValue(value);
		
	}

	/**
	 * Inicializa los componentes de la vista
	 */
	private void init(Context context) {
		// Cargamos layout contenedor
		LayoutInflater.from(context).inflate(R.layout.pair_name_value_layout, this);
	}
	
	
	public String getName() {
		return (String)getTextView(R.id.pair_name).getText();
	}
	
	public String getValue() {
		return (String)getTextView(R.id.pair_value).getText();
	}
	
	/**
	 * Looks the child up on every call instead of caching it, so the getters and setters only work
	 * after the layout has been inflated.
	 */
	private TextView getTextView(int id) {
		return (TextView)findViewById(id);
	}
	
	private void setTextToResource(String text, int id) {
		getTextView(id).setText(text);
	}
	
	public void setName(String name) {
		setTextToResource(name, R.id.pair_name);
	}
	
	public void setValue(String value) {
		setTextToResource(value, R.id.pair_value);
	}

	public void setNameValue(String name, String value) {
		setName(name);
		setValue(value);
	}
	
}
