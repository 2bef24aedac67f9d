/*
 * Holds nine string fields for one service record, filled from an XML element's attributes by
 * readXMLObject and read back through the getters; Jackson can also map the private fields to
 * same-named JSON keys. The constructor sets nothing, so any field not yet assigned is null.
 */
package pe.com.melvono.sonrisasdriver.bean;

import android.util.Log;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.xmlpull.v1.XmlPullParser;

@JsonIgnoreProperties(ignoreUnknown=true)
public class BeanPagoServ {
	
	@JsonProperty
	private String idServicio;
	
	@JsonProperty
	private String direccionServicio;
	
	@JsonProperty
	private String tiempoServicio;
	
	@JsonProperty
	private String fechaSubePasajero;
	
	@JsonProperty
	private String montoServicio;
	
	@JsonProperty
	private String montoLiquidar;
	
	@JsonProperty
	private String tipoServicio;
	
	@JsonProperty
	private String clienteServicio;

	/**
	 * Like the other amounts, montoFacturar is kept as text, so no numeric parsing or rounding
	 * happens in this class.
	 */
	@JsonProperty
	private String montoFacturar;
	
	public BeanPagoServ(){			
	}
		
	/**
	 * Copies the attributes is, cl, di, ti, fs, ms, ml, mf and tp from the current start tag, with
	 * no namespace, into the matching setters. Values are stored untrimmed, and nothing is called
	 * on a returned value, so an absent attribute stores null instead of throwing.
	 */
	public void readXMLObject(XmlPullParser myParser){
		// Logs at warning level under the tag BeanServicioPago, not the class name, so filter
		// logcat by that tag.
		Log.w("BeanServicioPago", "readXMLObject");		
		setIdServicio(myParser.getAttributeValue(null,"is"));
		setClienteServicio(myParser.getAttributeValue(null,"cl"));
		setDireccionServicio(myParser.getAttributeValue(null,"di"));
		setTiempoServicio(myParser.getAttributeValue(null,"ti"));
		setFechaSubePasajero(myParser.getAttributeValue(null,"fs"));
		setMontoServicio(myParser.getAttributeValue(null,"ms"));
		setMontoLiquidar(myParser.getAttributeValue(null,"ml"));
		setMontoFacturar(myParser.getAttributeValue(null,"mf"));
		setTipoServicio(myParser.getAttributeValue(null,"tp"));
	}	
	
	public String getIdServicio() {
		return idServicio;
	}

	public void setIdServicio(String idServicio) {
		this.idServicio = idServicio;
	}

	public String getDireccionServicio() {
		return direccionServicio;
	}

	public void setDireccionServicio(String direccionServicio) {
		this.direccionServicio = direccionServicio;
	}

	public String getTiempoServicio() {
		return tiempoServicio;
	}

	public void setTiempoServicio(String tiempoServicio) {
		this.tiempoServicio = tiempoServicio;
	}

	public String getFechaSubePasajero() {
		return fechaSubePasajero;
	}

	public void setFechaSubePasajero(String fechaSubePasajero) {
		this.fechaSubePasajero = fechaSubePasajero;
	}

	public String getMontoServicio() {
		return montoServicio;
	}

	public void setMontoServicio(String montoServicio) {
		this.montoServicio = montoServicio;
	}

	public String getMontoLiquidar() {
		return montoLiquidar;
	}

	public void setMontoLiquidar(String montoLiquidar) {
		this.montoLiquidar = montoLiquidar;
	}

	public String getTipoServicio() {
		return tipoServicio;
	}

	public void setTipoServicio(String tipoServicio) {
		this.tipoServicio = tipoServicio;
	}

	public String getClienteServicio() {
		return clienteServicio;
	}

	public void setClienteServicio(String clienteServicio) {
		this.clienteServicio = clienteServicio;
	}

	public String getMontoFacturar() {
		return montoFacturar;
	}

	public void setMontoFacturar(String montoFacturar) {
		this.montoFacturar = montoFacturar;
	}
	
}
