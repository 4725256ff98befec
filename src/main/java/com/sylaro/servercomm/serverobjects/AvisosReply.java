package com.sylaro.servercomm.serverobjects;

/**
 * Aviso a mostrar al arrancar; vacío si no hay.
 */
public class AvisosReply extends BasicServerReply {
	private static final long serialVersionUID = 1L;

	public String GETAVISOSREPLY;
	public int ERROR;
}
