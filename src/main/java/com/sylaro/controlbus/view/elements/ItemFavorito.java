/*
 * A list row for a favorite stop; its nested holder writes the stop number and the description
 * into two text views.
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
import com.sylaro.controlbus.salamanca.model.PosteFavorito;

import java.io.Serializable;

public class ItemFavorito extends LinearLayout
{

	public ItemFavorito(Context context)
	{
		super(context);
	}

	public ItemFavorito(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ItemFavorito(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	static public class ViewHolderFavorito extends ListLinearLayout.ViewHolder
	{
		/**
		 * Handed to the base holder in this order; setInfo reads them as positions 0 (number) and
		 * 1 (description).
		 */
		static int[] itemIds = {R.id.favorito_num, R.id.favorito_descripcion};

		public ViewHolderFavorito(View item)
		{
			super(item, itemIds);
		}

		/**
		 * l must be a PosteFavorito; a wrong type or a missing view is caught and logged, and
		 * fields already set stay set.
		 */
		@Override
		public void setInfo(Serializable l)
		{
			Log.i("BUSLICEO", "Set info PosteFavorito item: " + l);

			try
			{
				((TextView) getView(0)).setText(((PosteFavorito)l).getNumero());
				((TextView) getView(1)).setText(((PosteFavorito)l).getDescripcion());
			} catch (Exception e)
			{
				Log.e("BUSLICEO", "Error escribiendo texto en PosteFavorito" + e.getMessage());
			}

		}

	}
}
