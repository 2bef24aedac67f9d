/*
 * Carries lookup data about a conductor and vehiculo as public strings whose underscore names
 * Jackson uses unchanged as JSON keys, plus an integer idResultado and a resultado string.
 */
package pe.com.melvono.sonrisasdriver.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class BeanRptConsulta{
	
	@JsonProperty
	public String nombre_conductor;
	
	@JsonProperty
	public String dni_conductor;
	
	@JsonProperty
	public String telefono_conductor;
	
	@JsonProperty
	public String placa_vehiculo;
	
	@JsonProperty
	public String unidad_vehiculo;
	
	@JsonProperty
	public String marca_vehiculo;
	
	@JsonProperty
	public String modelo_vehiculo;
	
	@JsonProperty
	public String color_vehiculo;
	
	@JsonProperty
	public String ruta_foto_conductor;
	
	@JsonProperty
	public int idResultado;
	
	@JsonProperty
	public String resultado;
	
	/**
	 * Every string starts empty and idResultado at 0, so fields missing from a response keep these
	 * values after Jackson fills the rest.
	 */
	public BeanRptConsulta(){
		nombre_conductor = "";
		dni_conductor = "";
		telefono_conductor = "";
		placa_vehiculo = "";
		unidad_vehiculo = "";
		marca_vehiculo = "";
		modelo_vehiculo = "";
		color_vehiculo = "";
		ruta_foto_conductor = "";
		idResultado = 0;
		resultado = "";
	}
	
}
