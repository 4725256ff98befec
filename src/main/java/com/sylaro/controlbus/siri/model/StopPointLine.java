package com.sylaro.controlbus.siri.model;

public class StopPointLine extends StopPointBase
{
/**
 * "Type": {
 "direction": "IDA",
 "t_bus": "BUS_NORMAL",
 "order": 28
 }
 */
    public String order;
}
