/*
 * Request that carries one int association value, set by the constructor and exposed through a
 * public field and accessors.
 */
package com.sylaro.controlbus.server.requests;

import com.sylaro.servercomm.ParentRequest;

public class GetConfig extends ParentRequest
{
    public int association;

    public GetConfig(int association)
    {
        super();
        this.association = association;
    }

    public int getAssociation() {
        return association;
    }

    public void setAssociation(int association) {
        this.association = association;
    }
}
