/*
 * A Button that sets its typeface from the asset fonts/Harabara.ttf when it is inflated from XML.
 */
package com.sylaro.controlbus.view.elements;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.sylaro.controlbus.R;

public class HarabaraButton extends Button {

    public HarabaraButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public HarabaraButton(Context context, AttributeSet attrs) {
        // Forwarding android.R.attr.buttonStyle keeps the platform button look as the default
        // style.
        this(context, attrs, android.R.attr.buttonStyle);
        
    }

    private void init() {
        setTypeface(getTheFont(getContext()));
    }

    /**
     * Builds a new Typeface from the app assets on each call, so every instance loads the file
     * again.
     */
    public static Typeface getTheFont(Context c) {

         String nfontPath = "fonts/Harabara.ttf";

        return Typeface.createFromAsset(c.getAssets(), nfontPath);
    }

}
