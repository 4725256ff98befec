/*
 * Line model read from SIRI lines data: reference, name, colour text and directions. Helpers turn
 * the colour text into an Android colour and split the name around a hyphen into origin and
 * destination. Other helpers join the stops or path points of the first two directions into one
 * array.
 */
package com.sylaro.controlbus.siri.model;

import android.graphics.Color;

import com.sylaro.utils.BoxOfUtils;

public class Line extends SiriBaseClass
{
/**
<DirectionRef>any</DirectionRef>
 <LineRef>1</LineRef>
 <LineName>STADIUM OLYMPIC-BR.STATION/SPORTS</LineName>
 <StringColour>#006699</StringColour>

 <Directions>
 <Direction> [0..*]
 <DirectionName>IDA</DirectionName>
 <Stops> [0..*]
 ...
 </Stops>
 <CoordinatesPathLine>
 ...
 </CoordinatesPathLine>
 </Direction>
 [...]
 </Directions>
 **/

    public String LineRef;
    public String lineName;
    public String stringColor;
    public Direction [] directions;

    public int getColor()
    {
        // Accepts colour text with or without a leading '#', so "006699" becomes "#006699"; null
        // or empty text falls back to black, and text Color.parseColor cannot read throws
        // IllegalArgumentException.
        if (stringColor != null && !stringColor.isEmpty())
            return Color.parseColor( (stringColor.startsWith("#") ? stringColor : "#"+stringColor) );
        else
            return Color.BLACK;
    }

    private boolean hasDestinoName()
    {
        // String.split drops trailing empty pieces, so a name such as "A-" yields one piece and
        // counts as having no destination.
        return lineName.split("-").length > 1;

    }

    public String getOrigenName()
    {
        // Returns the text before the first hyphen without trimming; "STADIUM
        // OLYMPIC-BR.STATION/SPORTS" gives "STADIUM OLYMPIC", and a null lineName throws
        // NullPointerException.
        return lineName.split("-")[0];
    }

    public String getDestinoName()
    {
        String[] split = lineName.split("-");
        String destName = "";
        // Only the second piece is used, trimmed, so "A - B - C" gives "B"; a name without a
        // hyphen gives an empty string.
        if (hasDestinoName())
            destName = split[1].trim();

        return destName;
    }
    public StopPointBase[] getStopPointsLine()
    {
        // Needs at least one direction, otherwise this throws ArrayIndexOutOfBoundsException; any
        // directions after the second are ignored.
        StopPointBase[] stopPoints = directions[0].stops;
        if (directions.length > 1)
            stopPoints = BoxOfUtils.mergeArrays( stopPoints, directions[1].stops);

        return stopPoints;
    }

    public LatLng[] getPathLine()
    {
        // Same rule as the stop list: the first direction's path, joined with the second's when
        // there is one.
        LatLng[] pathLine = directions[0].coordinatesPathLine;
        if (directions.length > 1)
            pathLine = BoxOfUtils.mergeArrays( pathLine , directions[1].coordinatesPathLine);

        return pathLine;
    }
}
