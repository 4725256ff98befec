/*
 * Request for a user's routes, carrying a one-byte current value and at most one filter among the
 * line, direction and card references. Each filter setter clears the other two and returns the
 * request, so calls can be chained and the last setter called decides the filter.
 */
package com.sylaro.controlbus.server.requests;

import com.sylaro.servercomm.ParentRequest;

public class GetUserRoutes extends ParentRequest
{
    public int idUser;
    public byte current;
    public Integer bRef;
    public String lRef;
    public String dRef;
    public Integer cardRef;

    public GetUserRoutes(){
    	super();
    }
    
    public GetUserRoutes(int idUser){
    	// Delegates with current set to 0, leaving every filter null.
    	this(idUser, 0);
    }

    public GetUserRoutes(int idUser, int current) {
        super();
        this.idUser = idUser;
        // The int is narrowed to a byte, so values outside -128..127 wrap; 200 becomes -56.
        this.current = (byte) current;
    }
    
    /**
     * Sets the card filter directly, leaving the line and direction references null.
     */
    public GetUserRoutes(int idUser, int current, int cardRef){
    	super();
    	this.idUser = idUser;
    	this.current = (byte) current;
    	this.cardRef = cardRef;
    }

    /**
     * Choosing a line drops any direction or card filter; calling setServicio afterwards replaces
     * the line with the direction.
     */
    public GetUserRoutes setLinea(String lineRef){
    	this.lRef = lineRef;
    	this.dRef = null;
        this.cardRef = null;
    	return this;
    }
    
    public GetUserRoutes setServicio(String dirRef){
    	this.lRef = null;
    	this.dRef = dirRef;
        this.cardRef = null;
    	return this;
    }

    public GetUserRoutes setCard(int cardRef){
        this.lRef = null;
        this.dRef = null;
        this.cardRef = cardRef;
        return this;
    }

    public int getidUser() { return idUser; }

    public byte getcurrent() { return current; }

    public Integer getBRef() { return bRef; }

    public String getlRef() {
        return lRef;
    }

    public String getdRef() {
        return dRef;
    }

    public Integer getCardRef() { return cardRef; }
}
