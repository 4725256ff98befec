package com.sylaro.controlbus.server;

public class ErrorCodes {
	// Lista de códigos de error. LA LISTA DEBE SER ÚNICA, NO PUEDE HABER DOS MENSAJES CON EL MISMO CODIGO, AUN ESTANDO EN DISTINTAS PETICIONES
	public enum Errores {
		OK (0,"Sin error"),
		Generic (1,"Error genérico/no controlado"),
		BadUser (2,"Error de usuario incorrecto (getUser)"),
		Warnings (3,"Error al obtener los avisos (getWarnings)"),
		ArrivalTime (4,"Error al obtener los tiempos a parada (getArrivalTime)"),
		UserCards (5,"Usuario sin líneas o tarjetas asociadas (getUserInfo)"),
		BasicRoutes (6,"Usuario sin líneas o tarjetas asociadas (getBasicRoutes)"),
		BasicStopPoints (7,"Usuario sin líneas o tarjetas asociadas (getBasicRoutes)"),
		Alerts (8,"Error al obtener las alertas del Usuario (getAlerts, setUserAlert,deleteUserAlert)"),
		SetAlert (9,"Error al crear/modificar la alerta (setUserAlert)"),
		DeleteAlert (10,"Error al eliminar la alerta (deleteUserAlert)"),
		UserRoutes (11,"Error al obtener las líneas de este usuario (GetUserRoutes)"),
		UserRoutesNoRoutes (12,""),
		UserRoutesNoRoutesByCard (13,"Tarjeta del usuario sin rutas asociadas (GetUserRoutes)");
		
		Errores(int code,String desc) {
			this.desc=desc;
			this.code=code;
		}
		int code;
		String desc;
	}
}
