/*
 * Reply for setting, deleting and listing alerts; the alerts array holds the result.
 */
package com.sylaro.controlbus.server.replies;

import com.sylaro.controlbus.model.Alert;
import com.sylaro.servercomm.BaseReply;

public class AlertReply extends BaseReply{
	public Alert alerts[];
}
