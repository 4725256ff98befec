/*
 * Request that pairs a user id with an Alert, using either an empty constructor plus setters or
 * the two-argument constructor.
 */
package com.sylaro.controlbus.server.requests;

import com.sylaro.controlbus.model.Alert;
import com.sylaro.servercomm.ParentRequest;

public class SetUserAlert extends ParentRequest
{
    public int idUser;
    public Alert alert;

    public SetUserAlert() { super(); }

    /**
     * Java calls the no-argument parent constructor implicitly here, just as the explicit super()
     * does above.
     */
    public SetUserAlert(int idUser, Alert alert){
        this.idUser = idUser;
        this.alert = alert;
    }

    public int getidUser() { return idUser; }

    public void setidUser(int idUser) { this.idUser = idUser; }

    public Alert getalert() { return alert; }

    public void setalert(Alert alert) { this.alert = alert; }
}
