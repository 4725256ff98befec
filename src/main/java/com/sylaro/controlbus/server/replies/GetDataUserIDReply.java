/*
 * Reply for getUser holding the numeric user id and an association number, settable directly or
 * through the two setters.
 */
package com.sylaro.controlbus.server.replies;

import com.sylaro.servercomm.BaseReply;

public class GetDataUserIDReply extends BaseReply {
	

	public int idusuario;
	public int association;

	public GetDataUserIDReply() {
	}

	public void setIdUsuario(int idu) {
		idusuario=idu;
	}

	public void setAssociation(int asso) {
		this.association=asso;

	}

}
