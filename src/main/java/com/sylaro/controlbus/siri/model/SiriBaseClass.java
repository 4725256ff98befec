package com.sylaro.controlbus.siri.model;

public class SiriBaseClass
{
    /**
    Version                 - es el mismo aroso
    StopPointsDelivery
            RequestMessageRef
            ResponseTimestamp
            AnnotatedStopPointRef           - lista de paradas

    AnnotatedStopPointRef : []
            StopPointRef                    - referencia a la parada | id en el userService
            StopName                        - nombre de la parada
            Location                        - localizacion
                    Longitude                   - longitud
                    Latitude                    - latitude
                    LocationName                - Nombre de la localizacion, lo mismo que StopName
            Lines                           - lista de lineas
                    Line                        - linea de una parada
                            LineRef                 - referencia de la linea | id en el userService
                            DirectionRef            - referencia a la dire... | id en el userService
                            Destinations            - lista de destino para la linea de una parada || linea e id en el userService
                                    Line/TransportType = bus
     */

}
