/*
 * Server reply that holds the stops from a stop-discovery result as InfoEstacion objects, in the
 * order they arrive, and looks up one stop by its code. The no-argument constructor leaves
 * infoEstaciones null, and both toString and getInfoEstacionByCode handle that case.
 */
package com.sylaro.controlbus.salamanca.model;

import com.sylaro.controlbus.siri.server.responses.StopPointsDiscoveryResult;
import com.sylaro.servercomm.serverobjects.BasicServerReply;

import java.util.Arrays;

public class DevuelveParadasResponse extends BasicServerReply {
	private static final long serialVersionUID = -9182062275960851105L;
	
	public InfoEstacion[] infoEstaciones;
	
	public DevuelveParadasResponse() {
	}

	public DevuelveParadasResponse(StopPointsDiscoveryResult ini) {
		super();

		// A null at any step of the result leaves infoEstaciones null rather than empty.
		if (ini != null && ini.Answer != null && ini.Answer.AnnotatedStopPointRef != null) {
			this.infoEstaciones = new InfoEstacion[ini.Answer.AnnotatedStopPointRef.length];
			
			int i = 0;
			for (StopPointsDiscoveryResult.AnnotatedStopPointRef as : ini.Answer.AnnotatedStopPointRef)
				this.infoEstaciones[i++] = new InfoEstacion(as);
		}
	}

	@Override
	public String toString() {
		String out = super.toString();
		out = out.concat(" - Total estaciones: "+(this.infoEstaciones != null? this.infoEstaciones.length : "¡¡infoEstaciones nulo!!"));
		return out;
	}
	
	/**
	 * The given code is trimmed before comparing, so " 123 " finds stop 123, but stored codes are
	 * compared exactly as they are.
	 */
	public InfoEstacion getInfoEstacionByCode(String cod) {
		if (this.infoEstaciones != null && cod != null && cod.length() > 0) {
			// Linear search by nom (InfoEstacion.equals), as infoEstaciones is in no set order.
			// Returns null when the code is not found or the input is null or empty.
			int index = Arrays.asList(this.infoEstaciones).indexOf(new InfoEstacion(cod.trim()));
			if (index >= 0)
				return this.infoEstaciones[index];
		}
		return null;
	}
		
}
