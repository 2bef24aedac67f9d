/*
 * Holds one summary row of three strings: a title, a service count and an amount, all as text. The
 * only constructor takes all three values, and the getters and setters read and replace them;
 * Jackson maps the private fields to same-named keys.
 */
package pe.com.melvono.sonrisasdriver.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class BeanResumenPagoServ {
	
	@JsonProperty
	private String tituloResumen;
	
	@JsonProperty
	private String cantidadServicio;
	
	@JsonProperty
	private String montoServicios;
	
	/**
	 * Stores the arguments exactly as given, with no null check, trimming or formatting.
	 */
	public BeanResumenPagoServ(String titulo,String cantidad,String monto){
		this.tituloResumen = titulo;
		this.cantidadServicio = cantidad;
		this.montoServicios = monto;
	}
		
	public String getTituloResumen() {
		return tituloResumen;
	}

	public void setTituloResumen(String tituloResumen) {
		this.tituloResumen = tituloResumen;
	}

	public String getCantidadServicio() {
		return cantidadServicio;
	}

	public void setCantidadServicio(String cantidadServicio) {
		this.cantidadServicio = cantidadServicio;
	}

	public String getMontoServicios() {
		return montoServicios;
	}

	public void setMontoServicios(String montoServicios) {
		this.montoServicios = montoServicios;
	}

}
