/*
 * Implements ServerApi by handing each typed request object and its typed handler to the inherited
 * sendAsynchronousRequest; no method here returns a value, and the reply type each caller gets is
 * fixed by the handler's generic parameter. getServerUrl builds the endpoint each time it is
 * called from the server address in MainActivity's configuration, so that configuration must be
 * available before any request goes out. getVersion does nothing and getControlKey returns null.
 */
package com.sylaro.controlbus.server;

import android.os.Handler;

import com.sylaro.controlbus.server.replies.AlertReply;
import com.sylaro.controlbus.server.replies.GetBasicRoutesReply;
import com.sylaro.controlbus.server.replies.GetBasicStopPointsReply;
import com.sylaro.controlbus.server.replies.GetConfigReply;
import com.sylaro.controlbus.server.replies.GetDataUserIDReply;
import com.sylaro.controlbus.server.replies.GetGenericWString;
import com.sylaro.controlbus.server.replies.GetUserInfoReply;
import com.sylaro.controlbus.server.replies.LinesReply;
import com.sylaro.controlbus.server.replies.TokenReply;
import com.sylaro.controlbus.server.requests.DeleteUserAlert;
import com.sylaro.controlbus.server.requests.GetArrivalTime;
import com.sylaro.controlbus.server.requests.GetBasicStopPoints;
import com.sylaro.controlbus.server.requests.GetConfig;
import com.sylaro.controlbus.server.requests.GetUser;
import com.sylaro.controlbus.server.requests.GetUserAlerts;
import com.sylaro.controlbus.server.requests.GetUserBasicRoutes;
import com.sylaro.controlbus.server.requests.GetUserInfo;
import com.sylaro.controlbus.server.requests.GetUserRoutes;
import com.sylaro.controlbus.server.requests.GetWarnings;
import com.sylaro.controlbus.server.requests.SendTokenDevice;
import com.sylaro.controlbus.server.requests.SetUserAlert;
import com.sylaro.controlbus.server.requests.SetUserInfoCard;
import com.sylaro.controlbus.view.MainActivity;
import com.sylaro.servercomm.AspApiPostServer;
import com.sylaro.servercomm.MyHandlerG;

public class AspApiPostLiceoControl extends AspApiPostServer implements
		ServerApi {

	@Override
	public String getTAG() {
		return "BUSLICEO";
	}

	@Override
	public void getVersion(Handler h) {}

	@Override
	public String getServerUrl() {
		// Appends controlViajerosPost/ with no separator, so the configured base must end in a
		// slash; a base ending in api/ yields api/controlViajerosPost/.
		return MainActivity.getCONFIGURACION().getServer()
				.concat("controlViajerosPost/");
	}

	@Override
	public String getControlKey() {
		return null;
	}


	@Override
	public void getConfig(GetConfig req, MyHandlerG<GetConfigReply> h) {
		sendAsynchronousRequest(req, h);
	}

	@Override
	public void getUser(GetUser req, MyHandlerG<GetDataUserIDReply> h) {
		sendAsynchronousRequest(req, h);
	}

	@Override
	public void getUserRoutes(GetUserRoutes req, MyHandlerG<LinesReply> h) {
		sendAsynchronousRequest(req, h);
	}

	@Override
	public void getUserBasicRoutes(GetUserBasicRoutes req,
			MyHandlerG<GetBasicRoutesReply> h) {
		sendAsynchronousRequest(req, h);
	}

	@Override
	public void getBasicStopPoints(GetBasicStopPoints req,
			MyHandlerG<GetBasicStopPointsReply> h) {
		sendAsynchronousRequest(req, h);
	}

	@Override
	public void getUserInfo(GetUserInfo req, MyHandlerG<GetUserInfoReply> h) {
		sendAsynchronousRequest(req, h);
	}

	/**
	 * Arrival times, like warnings below, come back as a GetGenericWString carrying a single info
	 * string.
	 */
	@Override
	public void getArrivalTime(GetArrivalTime req,
			MyHandlerG<GetGenericWString> h) {
		sendAsynchronousRequest(req, h);
	}

	@Override
	public void sendTokenDevice(SendTokenDevice req, MyHandlerG<TokenReply> h) {
		sendAsynchronousRequest(req, h);
	}

	@Override
	public void getWarnings(GetWarnings req, MyHandlerG<GetGenericWString> h) {
		sendAsynchronousRequest(req, h);
	}

	@Override
	public void setUserAlert(SetUserAlert req, MyHandlerG<AlertReply> h) {
		sendAsynchronousRequest(req, h);
	}

	/**
	 * Replies with GetUserInfoReply, the same type as getUserInfo, so one handler class can serve
	 * both calls.
	 */
	@Override
	public void setUserInfoCard(SetUserInfoCard req, MyHandlerG<GetUserInfoReply> h) {
		sendAsynchronousRequest(req, h);
	}

	/**
	 * Deleting, like setting and listing alerts, replies with AlertReply, whose alerts array holds
	 * the result.
	 */
	@Override
	public void deleteUserAlert(DeleteUserAlert req, MyHandlerG<AlertReply> h) {
		sendAsynchronousRequest(req, h);
	}

	@Override
	public void getUserAlerts(GetUserAlerts req, MyHandlerG<AlertReply> h) {
		sendAsynchronousRequest(req, h);
	}

}
