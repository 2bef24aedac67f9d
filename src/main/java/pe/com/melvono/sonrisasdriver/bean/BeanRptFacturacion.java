/*
 * Wraps a list of BeanFacturacion together with idConductor, idResultado and resultado, which
 * Jackson maps to same-named JSON keys.
 */
package pe.com.melvono.sonrisasdriver.bean;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class BeanRptFacturacion{

	@JsonProperty
	public String idConductor;
		
	@JsonProperty
	public int idResultado;
	
	@JsonProperty
	public String resultado;
    
    /**
     * Starts as an empty ArrayList, so when the JSON omits lstFacturas, callers get an empty list
     * rather than null.
     */
    @JsonProperty
    public List<BeanFacturacion> lstFacturas = new ArrayList<BeanFacturacion>();
	
	public BeanRptFacturacion(){
		idConductor = "";
		idResultado = 0;
		resultado = "";
	}
}
