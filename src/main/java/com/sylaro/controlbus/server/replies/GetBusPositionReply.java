/*
 * Reply holding bus positions; the list starts as an empty ArrayList rather than null, so code
 * building a reply can add to it directly.
 */
package com.sylaro.controlbus.server.replies;

import com.sylaro.controlbus.model.BusPosition;
import com.sylaro.servercomm.BaseReply;

import java.util.ArrayList;
import java.util.List;

public class GetBusPositionReply extends BaseReply {
	public List<BusPosition> bus = new ArrayList<BusPosition>();
}
