/*
 * Main activity for the Liceo build, which installs the Liceo configuration values when it is
 * constructed.
 */
package com.sylaro.controlbus.liceo;

import com.sylaro.controlbus.view.MainActivity;

public class MainActivityLiceo extends MainActivity {

	public MainActivityLiceo() {
		super();
		setCONFIGURACION(new ValoresConfigurablesLiceo());
	}

}
