package com.sylaro.servercomm.serverobjects;

import java.io.Serializable;

/**
 * Respuesta básica de servidor: error 0 es correcto.
 */
public class BasicServerReply implements Serializable {
	private static final long serialVersionUID = 1L;

	public int error;

	@Override
	public String toString() {
		return getClass().getSimpleName() + " error: " + error;
	}
}
