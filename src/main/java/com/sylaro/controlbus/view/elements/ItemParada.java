/*
 * Binds one stop row of a ListLinearLayout. ListLinearLayout inflates the row layout and builds a
 * ViewHolderParada whose views follow the order of itemIds, then passes an InfoEstacion to
 * setInfo, which writes the prefixed name and the description into the first two views.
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
import com.sylaro.controlbus.salamanca.model.InfoEstacion;

import java.io.Serializable;

public class ItemParada extends LinearLayout {



    public ItemParada(Context context) {
        super(context);
    }

    public ItemParada(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ItemParada(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static class ViewHolderParada extends ListLinearLayout.ViewHolder
    {
        /**
         * Positions in this array are the positions getView uses, so index 0 is the name view and
         * 1 the description view.
         */
        static final int[] itemIds = {
                R.id.parada_item_name,
                R.id.parada_item_desc,
                R.id.parada_item_time
        };

        public ViewHolderParada(View item) {
            super(item , itemIds);
        }

        @Override
        public void setInfo(Serializable info) {

            // A value that is not an InfoEstacion, or a missing view, is caught and logged,
            // leaving the row with the layout's own text.
            try
            {
                ((TextView)getView(0)).setText("Parada " + ((InfoEstacion) info).nom);
                ((TextView)getView(1)).setText(((InfoEstacion) info).desc);

            }catch (Exception e)
            {
                Log.e("BUSLICEO", "Error escribiendo texto en ItemParada "+e.getMessage());
            }

        }}

}
