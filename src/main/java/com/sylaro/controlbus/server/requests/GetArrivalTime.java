/*
 * Request that carries a user id and a stop reference text, both set by the constructor and
 * exposed through public fields and matching accessors.
 */
package com.sylaro.controlbus.server.requests;

import com.sylaro.servercomm.ParentRequest;

public class GetArrivalTime extends ParentRequest
{
    public int idUser;
    public String spRef;

    public GetArrivalTime(int idUser, String spRef){
        super();
        this.idUser = idUser;
        this.spRef = spRef;
    }

    public int getidUser() { return idUser; }

    public void setidUser(int idUser) { this.idUser = idUser; }

    public String getspRef() {
        return spRef;
    }

    public void setspRef(String spRef) {
        this.spRef = spRef;
    }
}
