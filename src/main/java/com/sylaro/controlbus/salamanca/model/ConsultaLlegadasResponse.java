package com.sylaro.controlbus.salamanca.model;

import android.util.Log;

import com.sylaro.controlbus.siri.server.responses.GetStopMonitoringResult;
import com.sylaro.servercomm.serverobjects.BasicServerReply;

public class ConsultaLlegadasResponse extends BasicServerReply {
	private static final long serialVersionUID = -5690945325477082074L;

	public InfoBus[] infoBuses = new InfoBus[0];
	public String[] avisos;

	/**
	 * Builds one InfoBus per visit, in server order. With no visits, infoBuses stays empty.
	 * puntosLineas is used only for line colours and may be null.
	 */
	public ConsultaLlegadasResponse(GetStopMonitoringResult llegadasPoste, PuntosLineasResponse puntosLineas) {
		super();
		if (llegadasPoste != null && llegadasPoste.getMonitoredStopVisit() != null && llegadasPoste.getMonitoredStopVisit().length > 0) {
			
			this.infoBuses = new InfoBus[llegadasPoste.getMonitoredStopVisit().length];
			
			int i = 0;
			for (GetStopMonitoringResult.MonitoredStopVisit ms : llegadasPoste.getMonitoredStopVisit())
				this.infoBuses[i++] = new InfoBus(ms, puntosLineas);
			
		} else
			Log.i("BUSLICEO", "new (ConsultaLlegadasResponse(GetStopMonitoringResult) --> Direction null!!");
	}

	@Override
	public String toString() {
		String out = super.toString();
		out += "Total infobuses: "+this.infoBuses.length;
		return out;
	}
	
}
