/*
 * Request naming an alert by idAlert; idUser goes to IdUserBase.
 */
package com.sylaro.controlbus.server.requests;

public class DeleteUserAlert extends IdUserBase
{
    public int idAlert;

    public DeleteUserAlert(int idUser, int idAlert) {
        super(idUser);
        this.idAlert = idAlert;
    }
}
