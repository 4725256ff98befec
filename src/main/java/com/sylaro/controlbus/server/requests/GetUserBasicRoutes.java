/*
 * Request that carries only the user id, held by IdUserBase.
 */
package com.sylaro.controlbus.server.requests;

public class GetUserBasicRoutes extends IdUserBase
{
    public GetUserBasicRoutes(int id) { super(id); }
}
