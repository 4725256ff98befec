/*
 * Declares the typed request and reply contract for the control server: each operation takes a
 * request object and a MyHandlerG parameterised with the reply class the caller will receive.
 * Every operation returns void, so results reach callers only through the handler. It extends
 * ServerInterface and also declares getServerUrl so callers can read the endpoint.
 */
package com.sylaro.controlbus.server;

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
import com.sylaro.servercomm.MyHandlerG;
import com.sylaro.servercomm.serverobjects.ServerInterface;

public interface ServerApi extends ServerInterface {

	void getConfig(GetConfig m, MyHandlerG<GetConfigReply> h);

	/**
	 * Replies with GetDataUserIDReply, carrying the user id and an association number.
	 */
	void getUser(GetUser m, MyHandlerG<GetDataUserIDReply> h);

	void getUserRoutes(GetUserRoutes m, MyHandlerG<LinesReply> h);

	void getUserBasicRoutes(GetUserBasicRoutes m,
			MyHandlerG<GetBasicRoutesReply> h);

	void getBasicStopPoints(GetBasicStopPoints m,
			MyHandlerG<GetBasicStopPointsReply> h);

	void getUserInfo(GetUserInfo m, MyHandlerG<GetUserInfoReply> h);

	/**
	 * getArrivalTime and getWarnings both reply with GetGenericWString, a single info string, so a
	 * shared handler must know which call it made.
	 */
	void getArrivalTime(GetArrivalTime m, MyHandlerG<GetGenericWString> h);

	void sendTokenDevice(SendTokenDevice m, MyHandlerG<TokenReply> h);

	void getWarnings(GetWarnings m, MyHandlerG<GetGenericWString> h);

	/**
	 * setUserAlert, deleteUserAlert and getUserAlerts all reply with AlertReply.
	 */
	void setUserAlert(SetUserAlert m, MyHandlerG<AlertReply> h);

	/**
	 * Replies with the same GetUserInfoReply type as getUserInfo.
	 */
	void setUserInfoCard(SetUserInfoCard m, MyHandlerG<GetUserInfoReply> h);

	void deleteUserAlert(DeleteUserAlert m, MyHandlerG<AlertReply> h);
	
	void getUserAlerts(GetUserAlerts m, MyHandlerG<AlertReply> h);

	String getServerUrl();
	
}
