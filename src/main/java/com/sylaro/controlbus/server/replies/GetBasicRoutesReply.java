/*
 * Reply for getUserBasicRoutes, holding the routes as an array of Tuple entries.
 */
package com.sylaro.controlbus.server.replies;

import com.sylaro.controlbus.model.Tuple;
import com.sylaro.servercomm.BaseReply;

public class GetBasicRoutesReply extends BaseReply{
	public Tuple routes[];

	
}
