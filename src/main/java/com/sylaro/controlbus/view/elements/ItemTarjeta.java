/*
 * Binds a card row of a ListLinearLayout from a CardInfo: the card number goes into the first text
 * view, and the holder's name and surname, joined by one space, go into the second.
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
import com.sylaro.controlbus.model.CardInfo;

import java.io.Serializable;

public class ItemTarjeta extends LinearLayout {


    public ItemTarjeta(Context context) {
        super(context);
    }

    public ItemTarjeta(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ItemTarjeta(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


    }

    public static class ViewHolderTarjeta extends ListLinearLayout.ViewHolder
    {



        /**
         * Position 0 is the number view and position 1 the name view, matching the order in which
         * setInfo writes them.
         */
        static int[] itemIds = {
                R.id.tarjeta_num,
                R.id.tarjeta_name,
        };

        public ViewHolderTarjeta(View item)
        {
            super(item, itemIds);

        }


        @Override
        public void setInfo(Serializable info) {
            Log.i("BUSLICEO", "Set info " + "ItemTarjeta" + " item: " + info );
            // A value that is not a CardInfo fails the first cast and is only logged, so both
            // views keep their layout text.
            try
            {

                ((TextView)getView(0)).setText(((CardInfo) info).cNumber);
                String name = ((CardInfo) info).name+" "+((CardInfo) info).surname;
                ((TextView)getView(1)).setText(name);


            }catch (Exception e)
            {
                Log.e("BUSLICEO", "Error escribiendo texto en ItemTarjeta"+e.getMessage());
            }

        }}

}
