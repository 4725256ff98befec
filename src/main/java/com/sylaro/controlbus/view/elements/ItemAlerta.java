/*
 * A list row for one alert. Its nested holder fills the row with the selected stop's code, the
 * description and a switch set to the alert's activated state. A tap on the switch passes the new
 * state to AlertasFragment.getInstance().activaAlerta.
 */
package com.sylaro.controlbus.view.elements;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.model.Alert;
import com.sylaro.controlbus.view.fragmentsInside.AlertasFragment;

import java.io.Serializable;

public class ItemAlerta extends LinearLayout
{

	public ItemAlerta(Context context)
	{
		super(context);
	}

	public ItemAlerta(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ItemAlerta(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	static public class ViewHolderAlerta extends ListLinearLayout.ViewHolder
	{
		private View item;
		/**
		 * Handed to the base holder in this order; setInfo reads them as positions 0 (code), 1
		 * (description) and 2 (switch).
		 */
		static int[] itemIds = {R.id.alerta_num, R.id.alerta_descripcion, R.id.alerta_toggleButton};

		public ViewHolderAlerta(View item)
		{
			super(item, itemIds);
		}

		@Override
		public void setInfo(final Serializable l)
		{
			Log.i("BUSLICEO", "Set info Alerta item: " + l);
			try
			{
				// l must be an Alert. A wrong type, a null stop point or a missing view throws, is
				// caught and logged, and leaves the row partly filled.
				final Alert alert = (Alert) l;
				((TextView) getView(0)).setText(alert.getSelectedStopPoint().code);
				((TextView) getView(1)).setText(alert.getDescripcion());
				Log.i("BUSLICEO", "Set info Alerta item: activated " + alert.getActivated());

				((Switch) getView(2)).setChecked(alert.getActivated());
				((Switch) getView(2)).setOnClickListener(new android.view.View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// The switch has already toggled by the time this click arrives, so
						// isChecked is the new state. It is a click listener, so the setChecked
						// call above does not reach activaAlerta while rows are filled.
						AlertasFragment.getInstance().activaAlerta(alert, ((Switch) getView(2)).isChecked());
					}
				});

			} catch (Exception e)
			{
				Log.e("BUSLICEO", "Error escribiendo texto en Alerta" + e.getMessage());
			}

		}
	}

}
