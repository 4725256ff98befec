package com.sylaro.servercomm.serverobjects;

/**
 * Última versión publicada y versión mínima que puede seguir usándose.
 */
public class ServerVersionReply extends BasicServerReply {
	private static final long serialVersionUID = 1L;

	public int LASTVERSION;
	public int CRITICALVERSION;
	public int ERROR;
}
