/*
 * Holds one stored position as four text fields. Each field starts as "" so that a value never set
 * reads as an empty string rather than null.
 */
package pe.com.melvono.sonrisasdriver.bean;

/**
 * Ultima posicion de la unidad, leida de GRUbicacion.
 */
public class BeanCoordenada {

	private String fecha = "";
	private String latitud = "";
	private String longitud = "";
	private String velocidad = "";

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public String getVelocidad() {
		return velocidad;
	}

	public void setVelocidad(String velocidad) {
		this.velocidad = velocidad;
	}

}
