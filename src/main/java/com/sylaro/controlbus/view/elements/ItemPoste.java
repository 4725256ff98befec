/*
 * Binds a bus-arrival row of a ListLinearLayout from an InfoBus. Line name, destination and time
 * go into three text views, and the line colour becomes the background of the fourth view, the
 * row's layout.
 */
package com.sylaro.controlbus.view.elements;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.salamanca.model.InfoBus;

import java.io.Serializable;

public class ItemPoste extends LinearLayout {


    public ItemPoste(Context context) {
        super(context);
    }

    public ItemPoste(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ItemPoste(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static class ViewHolderPoste extends ListLinearLayout.ViewHolder
    {
        /**
         * The order fixes the getView positions: 0 line, 1 destination, 2 time, 3 the layout that
         * gets the colour.
         */
        static final int[] itemIds = {
            R.id.item_poste_linea_desc,
            R.id.item_poste_destino,
            R.id.item_poste_tiempo,
            R.id.item_poste_layout
        };

        public ViewHolderPoste(View item)
        {
            super(item , itemIds);
        }

        @Override
        public void setInfo(Serializable info) {
            try
            {
                ((TextView)getView(0)).setText(((InfoBus) info).nombreLinea);
                ((TextView)getView(1)).setText(((InfoBus) info).destino);
                ((TextView)getView(2)).setText(((InfoBus) info).getTiempo());

                // A leading "#" is added only when missing, so "FF0000" and "#FF0000" both parse
                // to red. The colour is parsed after the texts, so a colour that Color.parseColor
                // rejects is logged by the catch below while the three texts stay written.
                int color = Color.parseColor(((InfoBus) info).color.startsWith("#")? ((InfoBus) info).color : "#"+((InfoBus) info).color);
                getView(3).setBackgroundColor(color);

            }catch (Exception e)
            {
                Log.e("BUSLICEO", "Error escribiendo texto en item poste "+e.getMessage());
            }

        }}

}
