/*
 * Binds a route row of a ListLinearLayout from a CardRoutes. The route name, line name and line
 * code go into text views, and the line code view is painted with the route colour. The boarding
 * stop, alighting stop and days of the week go into PairNameValue views. ListLinearLayout wires
 * this row's edit and delete buttons before building the holder.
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
import com.sylaro.controlbus.model.CardRoutes;
import com.sylaro.controlbus.util.UsefulFunctions;

import java.io.Serializable;

public class ItemRuta extends LinearLayout {



    public ItemRuta(Context context) {
        super(context);
    }

    public ItemRuta(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ItemRuta(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


    }
    public static class ViewHolderRuta extends ListLinearLayout.ViewHolder
    {
        /**
         * Positions 0 to 2 must be TextViews and 3 to 5 PairNameValue views, because setInfo casts
         * each position to that type.
         */
        static int[] itemIds = {
                R.id.item_ruta_nombredescripcion,
                R.id.item_ruta_name,
                R.id.item_ruta_desc,
                R.id.item_ruta_psubida,
                R.id.item_ruta_pbajada,
                R.id.item_ruta_dias
        };

        public ViewHolderRuta(View item)
        {
            super(item, itemIds);

        }


        @Override
        public void setInfo(Serializable info) {
            Log.i("BUSLICEO", "Set info " + "ItemRuta" + " item: " + info );
            try
            {

                CardRoutes cr = (CardRoutes)info;
                // The index advances after each write except at the line code, which stays at 2
                // for both text and background, so the stops land at 3 and 4 and the days at 5.
                int index = 0;

                ((TextView)getView(index++)).setText(cr.name);

                ((TextView)getView(index++)).setText(cr.line.name);
                // the line code view also gets the line colour as background
                ((TextView)getView(index)).setText(cr.line.code);

                // A colour without a leading "#" gets one, so "00AA00" becomes "#00AA00". A bad
                // colour or a null field throws into the catch, leaving the later views unwritten.
                int color = Color.parseColor(cr.colour.startsWith("#")? cr.colour : "#"+cr.colour);
                ((TextView)getView(index++)).setBackgroundColor(color);

                ((PairNameValue)getView(index++)).setValue(cr.stopUp.name);
                ((PairNameValue)getView(index++)).setValue(cr.stopDown.name);

                String vMsk = UsefulFunctions.getDaysStringFromServer(cr.dayWeekMask);

                ((PairNameValue)getView(index++)).setValue(vMsk);


            }catch (Exception e)
            {
                Log.e("BUSLICEO", "Error escribiendo texto en ItemRuta "+e.getMessage());
            }

        }}
}
