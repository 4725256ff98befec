/*
 * Reply holding a single info string; the copy constructor copies only the info field.
 */
package com.sylaro.controlbus.server.replies;

import com.sylaro.servercomm.BaseReply;

public class GetGenericWString extends BaseReply {
	public String info;

	public GetGenericWString() {}
	
	public GetGenericWString(GetGenericWString ini) {
		this.info = ini.info;
	}
}
