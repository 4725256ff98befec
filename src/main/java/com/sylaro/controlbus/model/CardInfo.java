/*
 * Serializable card record with the owner's names, the card's routes and its authorised people.
 */
package com.sylaro.controlbus.model;

import java.io.Serializable;

public class CardInfo implements Serializable{
	private static final long serialVersionUID = -416205763442491797L;
	
	public int cId;
	public String cNumber;
	public String name;
	public String surname;
	public CardRoutes[] route;
	public String[] authPeople;

	public CardInfo() {
		
	}

	/**
	 * Copy constructor; the route and authPeople arrays are shared with the source rather than
	 * duplicated, so changes to their elements show in both cards.
	 */
	public CardInfo(CardInfo card) {
		super();
		this.cId = card.cId;
		this.cNumber = card.cNumber;
		this.name = card.name;
		this.surname = card.surname;
		this.route = card.route;
		this.authPeople = card.authPeople;
	}
}
