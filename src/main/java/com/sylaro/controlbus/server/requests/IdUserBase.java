/*
 * Base for requests whose only payload is a user id, which the constructor sets and which has no
 * setter besides the public field.
 */
package com.sylaro.controlbus.server.requests;

import com.sylaro.servercomm.ParentRequest;

public abstract class IdUserBase extends ParentRequest
{
    public int idUser;

    public IdUserBase(int idUser) {
        super();
        this.idUser = idUser;
    }

    public int getIdUser() {
        return idUser;
    }
}
