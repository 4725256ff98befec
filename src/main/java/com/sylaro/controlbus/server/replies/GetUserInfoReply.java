package com.sylaro.controlbus.server.replies;

import com.sylaro.controlbus.model.CardInfo;
import com.sylaro.servercomm.BaseReply;

public class GetUserInfoReply extends BaseReply{
	public CardInfo card[];
	
	public GetUserInfoReply() {
	}

	public GetUserInfoReply(CardInfo[] seleccionado2) {
		this();
		this.card = seleccionado2;
	}
}
