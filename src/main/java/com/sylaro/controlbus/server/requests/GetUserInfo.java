/*
 * Request that carries only the user id, held by IdUserBase.
 */
package com.sylaro.controlbus.server.requests;

public class GetUserInfo extends IdUserBase
{
    public GetUserInfo(int idUser) { super(idUser); }
}
