/*
 * A list row for a bus line, showing its label, origin, destination, an optional extra label and a
 * background in the line's color. The nested holder does the filling, both for list rows and,
 * through setInfo, for a standalone ItemLinea.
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
import com.sylaro.controlbus.salamanca.model.Linea;
import com.sylaro.controlbus.util.UsefulFunctions;

import java.io.Serializable;

public class ItemLinea extends LinearLayout
{

	public ItemLinea(Context context)
	{
		super(context);
	}

	public ItemLinea(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ItemLinea(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Builds a one-off holder over this view so a single row can be filled outside a list.
	 */
	public void setInfo(Linea linea)
	{
		ViewHolderLinea holder = new ViewHolderLinea(this);
		holder.setInfo(linea);
	}
	
	static public class ViewHolderLinea extends ListLinearLayout.ViewHolder
	{
		/**
		 * Read by position in setInfo: 0 label, 1 origin, 2 destination, 3 the row layout that
		 * takes the color, 4 an optional extra label.
		 */
		static int[] itemIds = {R.id.linea_desc, R.id.linea_origen, R.id.linea_destino, R.id.linea_item_layout, 
				R.id.linea_desc_aux};

		public ViewHolderLinea(View item)
		{
			super(item, itemIds);
		}

		@Override
		public void setInfo(Serializable l)
		{
			Log.i("BUSLICEO", "ItemLinea.setInfo() servicio item: " + l);
 
			// A wrong type, a null origen, destino or color, or an unreadable color throws partway
			// through; the exception is caught and logged, and fields already written stay.
			try
			{
				
				((TextView) getView(0)).setText(((Linea)l).let);
				Log.i("BUSLICEO", "ItemLinea.setInfo() letrero: " + ((Linea)l).let);
				
				// Origen
				String ori = ((Linea)l).origen.trim();
				// Drops one leading '-' after trimming: "-CENTRO" becomes "CENTRO" before
				// capitalizeWords.
				if (ori.startsWith("-"))
					ori = ori.replaceFirst("^-", "");
				((TextView) getView(1)).setText(UsefulFunctions.capitalizeWords(ori));
				// Destino
				String dst = ((Linea)l).destino.trim();
				if (dst.startsWith("-"))
					dst = dst.replaceFirst("^-", "");
							
				((TextView) getView(2)).setText(UsefulFunctions.capitalizeWords(dst));
				

				// Same '#' handling as ButtonLinea: "1A2B3C" is parsed as "#1A2B3C".
				int color = Color.parseColor((((Linea)l).color.startsWith("#"))?((Linea)l).color:("#"+((Linea)l).color));
				getView(3).setBackgroundColor(color);
								
				// The null check lets layouts without the extra label reuse this holder.
				if (getView(4) != null)
				{
					// A null letAux shows an empty label, which clears any text the reused row had
					// before.
					String aux = ((Linea)l).letAux;
					((TextView) getView(4)).setText(aux != null? aux : "");
				}
				Log.i("BUSLICEO", "ItemLinea.setInfo() oridst: " + ori +" - " + dst + " - color: " + color); 

			} catch (Exception e)
			{
				Log.e("BUSLICEO", "Error escribiendo texto en Linea " + e.getMessage());
			}

		}
	}
	
}
