/*
 * Holds three query strings that Jackson maps to JSON by field name, ignoring unknown properties;
 * each starts empty rather than null.
 */
package pe.com.melvono.sonrisasdriver.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class BeanConsulta{
	
	@JsonProperty
	public String datoconsulta;
	
	@JsonProperty
	public String tipoconsulta;

    @JsonProperty
    public String tipoconsulta2;

	public BeanConsulta() {
		datoconsulta = "";
		tipoconsulta = "";
        tipoconsulta2 = "";
	}
}
