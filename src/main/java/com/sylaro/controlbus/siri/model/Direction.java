/*
 * Direction of a line as read from SIRI data: its name, reference, the stops along it and the
 * coordinate path drawn for it.
 */
package com.sylaro.controlbus.siri.model;

public class Direction extends SiriBaseClass
{
/**
   <DirectionName>IDA</DirectionName>
   <Stops> [0..*]
         ...
   </Stops>
   <CoordinatesPathLine>
            ...
   </CoordinatesPathLine>

*/
    public String directionName;
    public StopPointBase [] stops;
    public LatLng [] coordinatesPathLine;
    public String directionRef;
}
