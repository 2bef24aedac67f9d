/*
 * Carries one document's data as public string fields, plus an integer idResultado and a text
 * resultado, which Jackson maps to JSON keys equal to the field names. Unknown incoming properties
 * are skipped, so extra keys in a response do not make deserialization fail.
 */
package pe.com.melvono.sonrisasdriver.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class BeanFacturacion{
	
	@JsonProperty
	public String idServicio;
	
	@JsonProperty
	public String tipoServicio;
	
	@JsonProperty
	public String idCliente;
	
	@JsonProperty
	public String rucCliente;
	
	@JsonProperty
	public String nroDocumento;
	
	@JsonProperty
	public String idConductor;
	
	@JsonProperty
	public String idMovil;
	
	@JsonProperty
	public String fechaDocumento;
	
	@JsonProperty
	public String razonSocial;
	
	@JsonProperty
	public String direccionCliente;
	
	@JsonProperty
	public String glosaDocumento;
	
	@JsonProperty
	public String correoCliente;
	
	@JsonProperty
	public String importeDocumento;
	
	@JsonProperty
	public int idResultado;
	
	@JsonProperty
	public String resultado;
	
	/**
	 * Starts every string as empty and idResultado at 0, so a fresh bean serializes with no nulls,
	 * and keys missing from a response keep these values.
	 */
	public BeanFacturacion(){		
		idServicio = "";
		tipoServicio = "";
		idCliente = "";
		rucCliente = "";
		nroDocumento = "";
		idConductor = "";
		idMovil = "";
		fechaDocumento = "";
		razonSocial = "";
		direccionCliente = "";
		glosaDocumento = "";
		correoCliente = "";
		importeDocumento = "";
		idResultado = 0;
		resultado = "";
	}
	
}
