/*
 * Reply for getConfig carrying parameters as a name-to-value map; values are plain Objects, so
 * readers must cast, and the map is null until set.
 */
package com.sylaro.controlbus.server.replies;

import com.sylaro.servercomm.BaseReply;

import java.util.HashMap;

public class GetConfigReply extends BaseReply {
	public HashMap<String, Object> configParams;
	
	public GetConfigReply() {
	}

	public HashMap<String, Object> getConfigParams() {
		return configParams;
	}
	
}
