/*
 * One bus arrival at a stop, built from a monitored visit: line name, vehicle position,
 * destination, expected arrival, and a colour looked up by line name. Minutes remaining are not
 * fixed at build time; getTiempo recomputes them from the expected arrival and the current clock
 * on each call.
 */
package com.sylaro.controlbus.salamanca.model;

import android.util.Log;

import com.sylaro.controlbus.siri.server.responses.GetStopMonitoringResult;
import com.sylaro.utils.MyDate;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

public class InfoBus implements Serializable {
	private static final long serialVersionUID = 795107105512963350L;
	
	public String nombreLinea="";
	public int tiempo;
	public String destino="";
	public float X;
	public float Y;
	public String color="";
	private Date expectedArrivalTime;
	
	public InfoBus(GetStopMonitoringResult.MonitoredStopVisit ms, PuntosLineasResponse puntosLineas) {
		super();
		this.nombreLinea = String.valueOf(ms.MonitoredVehicleJourney.LineRef);
		// X holds the latitude and Y the longitude.
		this.X = ms.MonitoredVehicleJourney.VehicleLocation.Latitude;
		this.Y = ms.MonitoredVehicleJourney.VehicleLocation.Longitude;
		this.destino = ms.MonitoredVehicleJourney.DestinationShortName;
		// A bad date leaves expectedArrivalTime null; tiempo then stays 0, which getTiempo shows
		// as arriving.
		try {
			this.expectedArrivalTime = MyDate.dateFromSiri(ms.MonitoredVehicleJourney.MonitoredCall.ExpectedArrivalTime);
		} catch (ParseException e) {
			Log.w("BUSLICEO", "new  InfoBus(MonitoredStopVisit) error parseando fecha ["+ms.MonitoredVehicleJourney.MonitoredCall.ExpectedArrivalTime+"] "+e+": "+e.getMessage());
			e.printStackTrace();
		}
		if (puntosLineas != null) {
			// Any exception from the lookup or from reading its colour leaves color as an empty
			// string.
			try {
				Linea line = puntosLineas.getLineaByLetrero(this.nombreLinea);
				this.color = line.color;
			} catch (Exception e) {
				Log.e("BUSLICEO", "new InfoBus(MonitoredStopVisit) Error sacando color de PuntosLineasResponse "+e+": "+e.getMessage());
			}
		} else {
			Log.w("BUSLICEO", "new InfoBus(MonitoredStopVisit) PuntosLineasResponse puntosLineas recibido nulo");
		}
	}
	
	@Override
	public String toString() {
		return "InfoBus: "+this.nombreLinea+" - "+this.tiempo+" min. Destino "+this.destino;
	}

	public void getSiriTiempo() {
		if (this.expectedArrivalTime != null) {
			Date d = new Date();
			// Integer division truncates toward zero: 150000 ms ahead gives 2 minutes, 59000 ms
			// gives 0, and -90000 ms gives -1.
			long diff = this.expectedArrivalTime.getTime()-d.getTime();
			this.tiempo = (int) (diff/60000);
			Log.i("BUSLICEO", "getSiriTiempo() "+this+" ahora: "+d+" - Expected arrival time: "+this.expectedArrivalTime+" - ("+diff+"ms)");
		}
	}
	
	public String getTiempo() {
		this.getSiriTiempo();
		// Zero minutes shows "<<<", and a negative value prints as, for example, "-1 min".
		return this.tiempo == 0 ? "<<<" : this.tiempo+" min";
	}

}
