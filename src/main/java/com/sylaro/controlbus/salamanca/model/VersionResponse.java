package com.sylaro.controlbus.salamanca.model;

import com.sylaro.servercomm.serverobjects.BasicServerReply;

/**
 * Holds the version number the server reports.
 */
public class VersionResponse extends BasicServerReply {

    private static final long serialVersionUID = 8055883356392673256L;

    /**
     * Versión indicada por el servidor.
     */
    public int version;

    public VersionResponse() {
        this.version = 0; // Mientras no se conecte con el servidor no sabemos de versión alguna...
    }

    /**
     * Appends the version to the base reply text.
     */
    public String toString() {
        return super.toString().concat(" Version: " + this.version);
    }
}
