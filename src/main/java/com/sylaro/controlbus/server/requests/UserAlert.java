/*
 * Request that pairs a user id with an Alert and is filled through setters after construction.
 */
package com.sylaro.controlbus.server.requests;

import com.sylaro.controlbus.model.Alert;
import com.sylaro.servercomm.ParentRequest;

public class UserAlert extends ParentRequest
{
    public int idUser;
    public Alert alert;

    public UserAlert() { super(); }

    public int getidUser() { return idUser; }

    public void setidUser(int idUser) { this.idUser = idUser; }

    public Alert getalert() { return alert; }

    public void setalert(Alert alert) { this.alert = alert; }

    /**
     * Supplies "setUserAlert" as the method name in place of the inherited getUrlMethod result.
     */
    @Override
    public String getUrlMethod() { return "setUserAlert"; }
}
