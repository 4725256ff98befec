/*
 * Reply for sendTokenDevice, carrying back the numeric user id.
 */
package com.sylaro.controlbus.server.replies;

import com.sylaro.servercomm.BaseReply;

public class TokenReply extends BaseReply{
	public int idUser;

	public TokenReply() {
	}
}
