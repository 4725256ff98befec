/*
 * Reply for getUserRoutes holding an array of Line; it is Serializable with a fixed
 * serialVersionUID, so serialized forms stay readable across builds while fields remain
 * compatible.
 */
package com.sylaro.controlbus.server.replies;

import com.sylaro.controlbus.model.Line;
import com.sylaro.servercomm.BaseReply;

import java.io.Serializable;

public class LinesReply extends BaseReply implements Serializable{
	
	private static final long serialVersionUID = -5217386560660699158L;

	public Line line[];

	public LinesReply() {
	}
}
