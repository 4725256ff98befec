/*
 * Request that carries only the user id, held by IdUserBase.
 */
package com.sylaro.controlbus.server.requests;

public class GetWarnings extends IdUserBase
{
    public GetWarnings(int idUser) { super(idUser); }
}
