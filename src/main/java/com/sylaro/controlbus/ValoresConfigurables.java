package com.sylaro.controlbus;

public abstract class ValoresConfigurables {
	protected String server ="http://controlbus.example:12999/"; 
	private  boolean allowEditStopPoint=false;
	private  boolean allowEditAuthPeople=false;
	/** Claves de elementos configurables desde la app.**/
	public enum CONFIG_KEYS{
		/** Si es verdadero se permite editar el punto de parada*/
		allowEditStopPoint,
		/** Si es verdadero se permite editar  las autorizaciones  desde la app.*/
		allowEditAuthPeople;
	}
	/** Información propia de cada empresa*/
	public abstract int idEmpresa();
	/** Información propia de cada empresa*/
	public abstract String urlInfo();
	/** Devuelve el server configurado; la propiedad controlbus.server lo cambia (p. ej. a un servidor local)*/
	public String getServer() { return System.getProperty("controlbus.server", server);}
	
	public void setAllowEditStopPoint(boolean allowEditStopPoint) {
		this.allowEditStopPoint = allowEditStopPoint;
	}
	public boolean getAllowEditStopPoint() {
		return allowEditStopPoint;
	}
	public void setAllowEditAuthPeople(boolean allowEditAuthPeople) {
		this.allowEditAuthPeople = allowEditAuthPeople;
	}
	public boolean getAllowEditAuthPeople() {
		return allowEditAuthPeople;
	}
}
