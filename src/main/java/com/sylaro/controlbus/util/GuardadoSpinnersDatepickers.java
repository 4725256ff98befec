/*
 * Supports a form with four spinners and a combined date/time dialog. populateSpinners fills each
 * spinner from a string-array resource and registers this object as its selection listener. The
 * dialog's set button stores the chosen moment in horaSalidaLlegada and writes it, formatted, into
 * the target view. All view access goes through getActivity; the spinner methods check it for
 * null, while the dialog methods don't.
 */
package com.sylaro.controlbus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sylaro.controlbus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class GuardadoSpinnersDatepickers implements AdapterView.OnItemSelectedListener {
		
	/**
	 * Epoch milliseconds of the last time picked in the dialog; 0 until one is set.
	 */
	long horaSalidaLlegada = 0;

	/**
	 * Pairs a moment with a departure or arrival flag and renders it as a parameter in epoch
	 * seconds, with a null date meaning now. A departure at 1,000,000 ms gives
	 * "departure_time=1000".
	 */
	private static class GTime {
		
		public final long time;
		public final boolean isDepartureTime;
		
		public GTime(boolean isDepartureTime, Date time) {
			this.isDepartureTime = isDepartureTime;
			if(time == null) time = new Date();
			this.time = time.getTime()/1000; 
		}
		
		@Override
		public String toString() {
			return new StringBuilder((isDepartureTime ? "departure_time" : "arrival_time")).append("=").append(time).toString();
		}
	}
	
    public void showDateTimePicker(final int targetId) {

        final View dialogView = View.inflate(getActivity(), R.layout.dialog_datetime_picker, null);

        TimePicker mTimePicker;
        mTimePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
        mTimePicker.setIs24HourView(true);

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        dialogView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
                TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
                // DatePicker months are zero-based, as GregorianCalendar expects, so no adjustment
                // is needed. Seconds stay 0, and the default time zone applies.
                Calendar calendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                setTime(calendar.getTimeInMillis(), targetId);
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(dialogView);
        alertDialog.show();
    }
	
	private void setTime(long time, int id) {
		this.horaSalidaLlegada = time;

		// Uses the default locale and time zone, so the text shows the local time the user picked.
		SimpleDateFormat sd = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		
		View hora = getActivity().findViewById(id);
		if (hora!=null && (hora instanceof TextView)) ((TextView) hora).setText(sd.format(new Date(horaSalidaLlegada)));	
		
	}
	
	public Activity getActivity() {
		return null;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Log.i("BUSLICEO", "ListadoTarjetas.onNothingSelected() spinner");        
	}
	
	/**
	 * Returns the zero-based position of the selected item. It also returns 0 when the activity or
	 * spinner is missing, which callers can't tell apart from the first item.
	 */
	public int getSpinnerValueSelected(int spinnerId) {
		int result=0;

		if (getActivity()!=null && getActivity().findViewById(spinnerId)!=null) {
			Spinner spinner = (Spinner) getActivity().findViewById(spinnerId);
			result = spinner.getSelectedItemPosition();
		} else {
			Log.w("BUSLICEO", "getSpinnerValueSelected activity o spinnerId null " + spinnerId);
		}
		
		return result;
	}

	public void populateSpinners() {
		populateSpinner(R.id.spinnerDistancia, R.array.como_llegar_distancia_array);
		populateSpinner(R.id.spinnerHora, R.array.como_llegar_hora_array);
		populateSpinner(R.id.spinnerTrayecto, R.array.como_llegar_trayecto_array);
		populateSpinner(R.id.spinnerVelocidad, R.array.como_llegar_velcaminar_array);
	}
	
	/**
	 * The spinner id must exist in the activity's layout; otherwise findViewById returns null and
	 * setAdapter throws.
	 */
	public void populateSpinner(int idInternal, int idArray) {
		if (getActivity()!=null) {
			Spinner spinner = (Spinner)getActivity().findViewById(idInternal);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),idArray, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);        
			spinner.setOnItemSelectedListener(this);
		}
	}
}
