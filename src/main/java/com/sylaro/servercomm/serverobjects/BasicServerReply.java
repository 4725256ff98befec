package com.sylaro.servercomm.serverobjects;

import java.io.Serializable;

/**
 * Respuesta básica de servidor: ERROR 0 es correcto.
 */
public class BasicServerReply implements Serializable {
	private static final long serialVersionUID = 1L;

	public int ERROR;

	@Override
	public String toString() {
		return getClass().getSimpleName() + " ERROR: " + ERROR;
	}
}
