// A small stand-in for ksoap2-android's SoapEnvelope (not the real library): only the SOAP version.
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
