/*
 * Supplies the fixed company id and the info page address for the Liceo build by overriding the
 * shared configuration.
 */
package com.sylaro.controlbus.liceo;

import com.sylaro.controlbus.ValoresConfigurables;

public class ValoresConfigurablesLiceo extends ValoresConfigurables {

	@Override
	public int idEmpresa() {
		return 36;
	}

	@Override
	public String urlInfo() {
		return "http://www.controldepasajeros.com/infoLiceo.html";
	}

}
