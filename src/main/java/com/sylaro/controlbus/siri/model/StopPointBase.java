/*
 * Stop model holding a reference, a name and coordinates as text, with title and subtitle strings
 * for display.
 */
package com.sylaro.controlbus.siri.model;

public class StopPointBase extends SiriBaseClass
{
/**
    StopName: "ROMA",
    StopPointRef: "186829",
    Longitude: "-15.269937",
    Latitude: "28.15486"
}
 */
    public String stopPointRef;
    public String stopName;
    public String longitude;
    public String latitude;

    public String getTitle() {
        // For reference "186829" this gives "Parada 186829".
        return "Parada " + stopPointRef;
    }

    public String getSubtitle() {
       return stopName;
    }

    public LatLng getCoordinate()
    {
        return new LatLng();
    }
}
