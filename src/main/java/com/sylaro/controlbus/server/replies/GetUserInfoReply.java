/*
 * Reply for getUserInfo and setUserInfoCard holding a CardInfo array; the second constructor
 * stores the given array itself, not a copy.
 */
package com.sylaro.controlbus.server.replies;

import com.sylaro.controlbus.model.CardInfo;
import com.sylaro.servercomm.BaseReply;

public class GetUserInfoReply extends BaseReply{
	public CardInfo card[];
	
	public GetUserInfoReply() {
	}

	public GetUserInfoReply(CardInfo[] cards) {
		this();
		this.card = cards;
	}
}
