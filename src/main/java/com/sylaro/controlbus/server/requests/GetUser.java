/*
 * Request for the server method getUser, whose JSON body carries the user and pwd fields.
 */
package com.sylaro.controlbus.server.requests;

import com.sylaro.servercomm.ParentRequest;

public class GetUser extends ParentRequest
{
    public String user;
    public String pwd;

    public GetUser(String user, String pwd) {
        super();
        this.user = user;
        this.pwd = pwd;
    }
}
