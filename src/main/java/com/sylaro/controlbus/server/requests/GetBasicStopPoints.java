/*
 * Request that carries a single int reference, set by the constructor and readable or replaceable
 * through the accessors.
 */
package com.sylaro.controlbus.server.requests;

import com.sylaro.servercomm.ParentRequest;

public class GetBasicStopPoints extends ParentRequest
{
    public int dRef;

    public GetBasicStopPoints(int dRef) {
        super();
        this.dRef = dRef;
    }

    public int getdRef() {
        return dRef;
    }

    public void setdRef(int dRef) {
        this.dRef = dRef;
    }
}
