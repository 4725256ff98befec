/*
 * Request that sends a device token for a user, tagged with an OS value.
 */
package com.sylaro.controlbus.server.requests;

import com.sylaro.servercomm.ParentRequest;

public class SendTokenDevice extends ParentRequest
{
    public int idUser;
    public String tokenDevice;
    public String OS;

    public SendTokenDevice() {
        super();
        // Both constructors set OS to "Android"; there is no setter for it, so only the public
        // field can change it.
        OS = "Android";
    }
    
    public SendTokenDevice(int idUser, String tokenDevice){
    	super();
    	OS = "Android";
    	this.idUser = idUser;
    	this.tokenDevice = tokenDevice;
    }

    public int getidUser() {
        return idUser;
    }

    public void setidUser(int idUser) {
        this.idUser = idUser;
    }

    public String gettokenDevice() {
        return tokenDevice;
    }

    public void settokenDevice(String tokenDevice) {
        this.tokenDevice = tokenDevice;
    }
}
