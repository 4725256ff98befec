/*
 * Stop model extended with the lines that serve the stop.
 */
package com.sylaro.controlbus.siri.model;

public class StopPoint extends SiriBaseClass
{

    public Line[] linesInStopPoint;
}
