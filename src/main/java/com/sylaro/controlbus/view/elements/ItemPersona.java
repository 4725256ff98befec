/*
 * Binds a person row of a ListLinearLayout: the holder resolves the name view and the edit button
 * in the order of itemIds, and setInfo writes the given value, which must be a String, into the
 * name view.
 */
package com.sylaro.controlbus.view.elements;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylaro.controlbus.R;

import java.io.Serializable;

public class ItemPersona extends LinearLayout {


    public ItemPersona(Context context) {
        super(context);
    }

    public ItemPersona(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ItemPersona(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static class ViewHolderPersona extends ListLinearLayout.ViewHolder
    {
        /**
         * Listing the edit button here gives it position 1, so setOnViewIdClickListener in
         * ListLinearLayout.ViewHolder can find it by its id.
         */
        static int[] itemIds = {
                R.id.persona_nombre,
                R.id.persona_editar_button,
        };

        public ViewHolderPersona(View item)
        {
            super(item, itemIds);

        }

        @Override
        public void setInfo(Serializable info) {

            Log.i("BUSLICEO", "Set info " + "ItemPersona" + " item: " + info );
            // Any value that is not a String fails the cast and is only logged, so the name view
            // keeps its layout text.
            try
            {
                ((TextView)getView(0)).setText((String)info);

                Log.i("BUSLICEO", "add listener en button editar persona");

            }
            catch (Exception e)
            {
                Log.e("BUSLICEO", "Error escribiendo texto en ItemPersona"+e.getMessage());
            }

        }
    }



}
