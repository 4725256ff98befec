/*
 * Request holding a card's id, number, holder name, surname, routes and authorised people, filled
 * by copying them from another SetUserInfoCard or from a CardInfo.
 */
package com.sylaro.controlbus.server.requests;

import com.sylaro.controlbus.model.CardInfo;
import com.sylaro.controlbus.model.CardRoutes;
import com.sylaro.servercomm.ParentRequest;

public class SetUserInfoCard extends ParentRequest
{
    public int cId;
    public String cNumber;
    public String name;
    public String surname;
    public CardRoutes[] route;
    public String[] authPeople;

    public SetUserInfoCard(SetUserInfoCard c)
    {
        this.cId = c.cId;
        this.cNumber = c.cNumber;
        this.name = c.name;
        this.surname = c.surname;
        // Arrays are assigned by reference, so this request and its source share the same route
        // and authPeople arrays; a null source throws NullPointerException.
        this.route = c.route;
        this.authPeople = c.authPeople;
    }
    
    public SetUserInfoCard(CardInfo c){
        this.cId = c.cId;
        this.cNumber = c.cNumber;
        this.name = c.name;
        this.surname = c.surname;
        this.route = c.route;
        this.authPeople = c.authPeople;
    }
}
