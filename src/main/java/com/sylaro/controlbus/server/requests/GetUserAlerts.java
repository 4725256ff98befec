/*
 * Request whose only data is the user id passed to IdUserBase.
 */
package com.sylaro.controlbus.server.requests;

public class GetUserAlerts extends IdUserBase
{
    public GetUserAlerts(int idUser) { super(idUser); }
}
