package com.sylaro.controlbus.siri.model;

/**
 * Punto de un recorrido SIRI. Nadie lee sus valores todavía, así que no los guarda.
 */
public class LatLng
{
}
