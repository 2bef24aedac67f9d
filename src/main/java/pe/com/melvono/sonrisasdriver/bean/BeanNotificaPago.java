/*
 * Three public strings, idServicio, nroCelular and montoServicio, that Jackson maps to same-named
 * JSON keys; all start empty and unknown keys are ignored.
 */
package pe.com.melvono.sonrisasdriver.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class BeanNotificaPago{
	
	@JsonProperty
	public String idServicio;
	
	@JsonProperty
	public String nroCelular;
	
	@JsonProperty
	public String montoServicio;
	
	public BeanNotificaPago(){
		idServicio = "";
		nroCelular = "";
		montoServicio = "";
	}
}
