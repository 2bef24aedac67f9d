/*
 * Holds one service record as strings and converts it between JSON, XML attributes and an XML
 * string. Jackson fills it from JSON through the field annotations. readXMLObject copies
 * attributes from the parser's current element. writeXMLObject serializes the record, plus its
 * list of BeanParada stops, as a single "d" element. The two XML methods use partly different
 * attribute names and field sets, so each mapping has to be checked on its own before either side
 * is changed.
 */
package pe.com.melvono.sonrisasdriver.bean;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import pe.com.melvono.sonrisasdriver.util.StringUtils;

/**
 * JSON properties with no matching field are skipped instead of failing the whole deserialization,
 * so the payload can carry extra keys.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class BeanServicio{
	
	@JsonProperty private String idServicio;
	/**
	 * Compared against "push" in writeXMLObject to pick the "tipo" attribute. A null here makes
	 * that comparison throw, and writeXMLObject then returns "".
	 */
	@JsonProperty private String idTipoServicio;
	@JsonProperty private String idCliente;
	@JsonProperty private String incrementoCliente;
	@JsonProperty private String montoIncremento;
	@JsonProperty private String nombreCliente;
	@JsonProperty private String direccionRecojo;
	@JsonProperty private String referencia;
	@JsonProperty private String horaServicio;	
	@JsonProperty private String latitud;
	@JsonProperty private String longitud;	
	@JsonProperty private String idEstadoServicio;
	@JsonProperty private String idUnidad;
	@JsonProperty private String nroNextel;
	@JsonProperty private String nomEstado;
	@JsonProperty private String usuario;
	@JsonProperty private String notaPedido;
	@JsonProperty private String fechaHoraConfirma;
	@JsonProperty private String latConfirma;
	@JsonProperty private String lonConfirma;
	/**
	 * Sent as "fl" by writeXMLObject and never read by readXMLObject.
	 */
	@JsonProperty private String fechaHorallego;
	@JsonProperty private String latllego;
	@JsonProperty private String lonllego;
	@JsonProperty private String fechaHoraSube;
	@JsonProperty private String latSube;
	@JsonProperty private String lonSube;
	/**
	 * This field and the location, speed, rejection, cancel and lost fields below (except
	 * velocidadllego) are not set by the constructor, so they start as null until JSON or a setter
	 * fills them.
	 */
	@JsonProperty private String fechaHoraFinaliza;
	@JsonProperty private String latFinaliza;
	@JsonProperty private String lonFinaliza;
	@JsonProperty private String velocidadllego;
	@JsonProperty private String velocidadSube;
	@JsonProperty private String velocidadFinaliza;	
	@JsonProperty private String fechaHoraRechazo;
	@JsonProperty private String fechaHoraCancela;
	@JsonProperty private String latCancela;
	@JsonProperty private String lonCancela;
	@JsonProperty private String fechaHoraPerdido;
	@JsonProperty private String latPerdido;
	@JsonProperty private String lonPerdido;
	/**
	 * Starts as "0" in the constructor and is not part of either XML mapping; only JSON and the
	 * accessors touch it.
	 */
	@JsonProperty private String enviado;	
	@JsonProperty private String esAutomatico;
	@JsonProperty private String fechaHoraRecepcion;
	/**
	 * Each element is written as nested content inside the "d" element. A null list makes
	 * writeXMLObject fail inside its try block and return "".
	 */
	@JsonProperty private List<BeanParada> listDetaParadas;
	@JsonProperty private String tipoServicio;
	@JsonProperty private String formaPago;
	@JsonProperty private String montoServicio;
	@JsonProperty private String ptoOrigen;
	@JsonProperty private String ptoDestino;
	@JsonProperty private String serieRecibo;
	@JsonProperty private String nroRecibo;	
	@JsonProperty private String montoBultos;
	@JsonProperty private String montoEspera;
	@JsonProperty private String montoDelivery;
	@JsonProperty private String montoCompra;
	@JsonProperty private String modoServicioEmp;
	@JsonProperty private String servicioXHoras;
	@JsonProperty private String montoTicket;
		
	/**
	 * Jackson builds instances through this no-argument constructor before setting properties, so
	 * these defaults remain for any field absent from the JSON.
	 */
	public BeanServicio(){
		setIdServicio("");
		setIdTipoServicio("");
		setIdCliente("");
		setIncrementoCliente("");
		setMontoIncremento("");
		setNombreCliente("");
		setDireccionRecojo("");
		setReferencia("");
		setHoraServicio("");
		setLatitud("");
		setLongitud("");
		setIdEstadoServicio("");
		setIdUnidad("");
		setNroNextel("");
		setNomEstado("");
		setUsuario("");
		setNotaPedido("");
		setFechaHoraConfirma("");
		setLatConfirma("");
		setLonConfirma("");
		setFechaHorallego("");
		setLatllego("");
		setLonllego("");
		setVelocidadllego("");
		setFechaHoraSube("");
		setLatSube("");
		setLonSube("");
		// Non-empty default; the "0" value is kept until JSON or setEnviado replaces it.
		setEnviado("0");		
		// Default "N"; readXMLObject overwrites it with the "esa" attribute, which is null when
		// that attribute is missing.
		setEsAutomatico("N");
		setFechaHoraRecepcion("");
		setTipoServicio("");
		setModoServicioEmp("");
		setServicioXHoras("");
		setFormaPago("");
		setMontoServicio("");
		setMontoBultos("");
		setMontoTicket("");
		setMontoCompra("");
		setMontoDelivery("");
		setMontoEspera("");
		setPtoOrigen("");
		setPtoDestino("");
		setSerieRecibo("");
		setNroRecibo("");
		// An empty list makes the stop loop in writeXMLObject run zero times, so a fresh record
		// serializes as a "d" element with attributes only.
		setListDetaParadas(new ArrayList<BeanParada>());
		
	}
	
	/**
	 * Creates a new serializer and StringWriter on every call, so calls do not share output. No
	 * startDocument is issued, so the result has no XML declaration, only the element. Any
	 * exception raised inside the try block, including IOException from the serializer, is caught.
	 * In that case the method returns "", so callers must treat an empty string as a failed
	 * serialization.
	 */
	public String writeXMLObject() throws IOException {
		Log.v("XML", "BeanServicio-writeXMLObject");
		XmlSerializer serializer= Xml.newSerializer();
		StringWriter writer=new StringWriter();
		
		
		try
		{
			
			serializer.setOutput(writer);
			
			// All attributes must be added right after this start tag and before any child
			// content, which is why the stop loop comes after the last attribute call.
			serializer.startTag(null, "d");
			
			
			// Attributes appear in the output in call order; every value passes through
			// StringUtils.stringNullToBlank, including fields the constructor leaves null.
			serializer.attribute(null, "is", StringUtils.stringNullToBlank(getIdServicio()));
			serializer.attribute(null, "im", StringUtils.stringNullToBlank(getIdUnidad()));
			// The "x" attribute carries the user field; readXMLObject does not read it back.
			serializer.attribute(null, "x", StringUtils.stringNullToBlank(getUsuario()));
			serializer.attribute(null, "pic", StringUtils.stringNullToBlank(getIncrementoCliente()));
			serializer.attribute(null, "moi", StringUtils.stringNullToBlank(getMontoIncremento()));
			serializer.attribute(null, "n", StringUtils.stringNullToBlank(getNombreCliente()));
			serializer.attribute(null, "r", StringUtils.stringNullToBlank(getReferencia()));
			serializer.attribute(null, "d", StringUtils.stringNullToBlank(getDireccionRecojo()));
			serializer.attribute(null, "ie", StringUtils.stringNullToBlank(getIdEstadoServicio()));
			// Always sends an empty "hr", whatever horaServicio holds, even though readXMLObject
			// fills horaServicio from "hr".
			serializer.attribute(null, "hr", StringUtils.stringNullToBlank(""));
			serializer.attribute(null, "fa", StringUtils.stringNullToBlank(getFechaHoraSube()));
			serializer.attribute(null, "fp", StringUtils.stringNullToBlank(getFechaHoraPerdido()));
			// On output "fc" carries the confirmation timestamp, while readXMLObject stores "fc"
			// into fechaHoraCancela.
			serializer.attribute(null, "fc", StringUtils.stringNullToBlank(getFechaHoraConfirma()));
			serializer.attribute(null, "fr", StringUtils.stringNullToBlank(getFechaHoraRechazo()));
			serializer.attribute(null, "ff", StringUtils.stringNullToBlank(getFechaHoraFinaliza()));
			serializer.attribute(null, "fl", StringUtils.stringNullToBlank(getFechaHorallego()));
			serializer.attribute(null, "fre", StringUtils.stringNullToBlank(getFechaHoraRecepcion()));
			serializer.attribute(null, "la_l", StringUtils.stringNullToBlank(getLatllego()));
			serializer.attribute(null, "lo_l", StringUtils.stringNullToBlank(getLonllego()));
			serializer.attribute(null, "v_l", StringUtils.stringNullToBlank(getVelocidadllego()));
			serializer.attribute(null, "la_a", StringUtils.stringNullToBlank(getLatSube()));
			serializer.attribute(null, "lo_a", StringUtils.stringNullToBlank(getLonSube()));
			// velocidadSube is not initialized by the constructor, so it is null unless set
			// elsewhere.
			serializer.attribute(null, "v_a", StringUtils.stringNullToBlank(getVelocidadSube()));			
			serializer.attribute(null, "la_f", StringUtils.stringNullToBlank(getLatFinaliza()));
			serializer.attribute(null, "lo_f", StringUtils.stringNullToBlank(getLonFinaliza()));
			// The finish speed is sent as the constant "0"; velocidadFinaliza is not used here.
			serializer.attribute(null, "v_f", StringUtils.stringNullToBlank("0"));
			serializer.attribute(null, "la_c", StringUtils.stringNullToBlank(getLatConfirma()));
			serializer.attribute(null, "lo_c", StringUtils.stringNullToBlank(getLonConfirma()));
			serializer.attribute(null, "la_p", StringUtils.stringNullToBlank(getLatPerdido()));
			serializer.attribute(null, "lo_p", StringUtils.stringNullToBlank(getLonPerdido()));
			serializer.attribute(null, "la_ca", StringUtils.stringNullToBlank(getLatCancela()));
			serializer.attribute(null, "lo_ca", StringUtils.stringNullToBlank(getLonCancela()));
			// Case-sensitive exact match: "push" gives tipo "1", and anything else, including the
			// constructor's "", gives "2". For example, "Push" yields "2".
			if(getIdTipoServicio().equals("push")){
				serializer.attribute(null, "tipo", "1");
			}else{
				serializer.attribute(null, "tipo", "2");
			}
			// Output names differ from the input side: "t_serv", "m_serv" and "s_hora" here versus
			// "ts", "mse" and "sph" in readXMLObject.
			serializer.attribute(null, "t_serv", StringUtils.stringNullToBlank(getTipoServicio()));
			serializer.attribute(null, "m_serv", StringUtils.stringNullToBlank(getModoServicioEmp()));
			serializer.attribute(null, "s_hora", StringUtils.stringNullToBlank(getServicioXHoras()));
			// The amount, payment, origin, destination and receipt attributes from here on are
			// written only and never read back by readXMLObject.
			serializer.attribute(null, "mto_bu", StringUtils.stringNullToBlank(getMontoBultos()));
			serializer.attribute(null, "mto_tk", StringUtils.stringNullToBlank(getMontoTicket()));
			serializer.attribute(null, "mto_es", StringUtils.stringNullToBlank(getMontoEspera()));
			serializer.attribute(null, "mto_de", StringUtils.stringNullToBlank(getMontoDelivery()));
			serializer.attribute(null, "mto_co", StringUtils.stringNullToBlank(getMontoCompra()));
			serializer.attribute(null, "frm_pa", StringUtils.stringNullToBlank(getFormaPago()));
			serializer.attribute(null, "mto_se", StringUtils.stringNullToBlank(getMontoServicio()));
			serializer.attribute(null, "pto_or", StringUtils.stringNullToBlank(getPtoOrigen()));
			serializer.attribute(null, "pto_de", StringUtils.stringNullToBlank(getPtoDestino()));
			serializer.attribute(null, "ser_re", StringUtils.stringNullToBlank(getSerieRecibo()));
			serializer.attribute(null, "nro_re", StringUtils.stringNullToBlank(getNroRecibo()));
			
			BeanParada bean;
			
			// Each stop writes itself into the same serializer while "d" is still open, so its
			// output becomes a child of "d". Two stops give two child elements in list order.
			for(int i=0; i<getListDetaParadas().size(); i++){
				bean=getListDetaParadas().get(i);
				bean.writeXMLObject(serializer, writer);
			}
			
			serializer.endTag(null, "d");
			
			// Closes any open tags and flushes the serializer into the StringWriter, so the buffer
			// is only complete after this call.
			serializer.endDocument();

			String xml=writer.toString();
			 
			return xml;
			 
		} catch (Exception e) {			 
			// The failure is only logged at verbose level, and control falls through to the ""
			// return below.
			Log.v("BeanServicio-writeXMLObject","Error: "+e.getMessage());			 
		}
		
		return "";
		
	}
	
	/**
	 * Reads attributes of the element the parser is positioned on and does not advance the parser
	 * or read stop children, so the caller owns positioning and iteration. XmlPullParser returns
	 * null for a missing attribute, so any absent name replaces the constructor's "" default with
	 * null.
	 */
	public void readXMLObject(XmlPullParser parser) {
		Log.w("BeanServicio", "readXMLObject");
		
		setIdServicio(parser.getAttributeValue(null, "is"));
		setIdUnidad(parser.getAttributeValue(null, "im"));
		// The "ic" attribute is read into idCliente but writeXMLObject never emits it.
		setIdCliente(parser.getAttributeValue(null, "ic"));
		setIncrementoCliente(parser.getAttributeValue(null, "pic"));
		setMontoIncremento(parser.getAttributeValue(null, "moi"));
		setNombreCliente(parser.getAttributeValue(null, "n"));
		setDireccionRecojo(parser.getAttributeValue(null, "d"));
		setReferencia(parser.getAttributeValue(null, "r"));
		setEsAutomatico(parser.getAttributeValue(null, "esa"));
		setIdEstadoServicio(parser.getAttributeValue(null, "ie"));
		// Copied into horaServicio, which writeXMLObject does not send back.
		setHoraServicio(parser.getAttributeValue(null, "hr"));
		setFechaHoraSube(parser.getAttributeValue(null, "fa"));
		setFechaHoraPerdido(parser.getAttributeValue(null, "fp"));
		// Reading "fc" fills the cancel timestamp; see the opposite use of "fc" in writeXMLObject.
		setFechaHoraCancela(parser.getAttributeValue(null, "fc"));
		setFechaHoraRechazo(parser.getAttributeValue(null, "fr"));
		setFechaHoraFinaliza(parser.getAttributeValue(null, "ff"));		
		setFechaHoraRecepcion(parser.getAttributeValue(null, "fre"));
		// The "lac" and "loc" attributes fill latitud and longitud, which writeXMLObject does not
		// emit.
		setLatitud(parser.getAttributeValue(null, "lac"));
		setLongitud(parser.getAttributeValue(null, "loc"));	
		// Only these three service fields are read; the amount, payment and receipt fields keep
		// their prior values.
		setTipoServicio(parser.getAttributeValue(null, "ts"));
		setModoServicioEmp(parser.getAttributeValue(null, "mse"));
		setServicioXHoras(parser.getAttributeValue(null, "sph"));
	}

	/**
	 * Serialized as "pic" by writeXMLObject and read from the same name by readXMLObject.
	 */
	public String getIncrementoCliente() {
		return incrementoCliente;
	}

	public void setIncrementoCliente(String incrementoCliente) {
		this.incrementoCliente = incrementoCliente;
	}

	public String getEnviado() {
		return enviado;
	}

	/**
	 * The stored value is kept as given, and no XML method reads or writes it.
	 */
	public void setEnviado(String enviado) {
		this.enviado = enviado;
	}

	public String getIdServicio() {
		return idServicio;
	}

	public void setIdServicio(String idServicio) {
		this.idServicio = idServicio;
	}

	public String getNombreCliente() {
		return nombreCliente;
	}

	public void setNombreCliente(String nombreCliente) {
		this.nombreCliente = nombreCliente;
	}

	public String getDireccionRecojo() {
		return direccionRecojo;
	}

	public void setDireccionRecojo(String direccionRecojo) {
		this.direccionRecojo = direccionRecojo;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public String getIdEstadoServicio() {
		return idEstadoServicio;
	}

	public void setIdEstadoServicio(String idEstadoServicio) {
		this.idEstadoServicio = idEstadoServicio;
	}

	public String getIdUnidad() {
		return idUnidad;
	}

	public void setIdUnidad(String idUnidad) {
		this.idUnidad = idUnidad;
	}

	public String getNomEstado() {
		return nomEstado;
	}

	public void setNomEstado(String nomEstado) {
		this.nomEstado = nomEstado;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getNotaPedido() {
		return notaPedido;
	}

	public void setNotaPedido(String notaPedido) {
		this.notaPedido = notaPedido;
	}

	public String getFechaHoraConfirma() {
		return fechaHoraConfirma;
	}

	public void setFechaHoraConfirma(String fechaHoraConfirma) {
		this.fechaHoraConfirma = fechaHoraConfirma;
	}

	public String getLatConfirma() {
		return latConfirma;
	}

	public void setLatConfirma(String latConfirma) {
		this.latConfirma = latConfirma;
	}

	public String getLonConfirma() {
		return lonConfirma;
	}

	public void setLonConfirma(String lonConfirma) {
		this.lonConfirma = lonConfirma;
	}

	public String getFechaHorallego() {
		return fechaHorallego;
	}

	public void setFechaHorallego(String fechaHorallego) {
		this.fechaHorallego = fechaHorallego;
	}

	public String getLatllego() {
		return latllego;
	}

	public void setLatllego(String latllego) {
		this.latllego = latllego;
	}

	public String getLonllego() {
		return lonllego;
	}

	public void setLonllego(String lonllego) {
		this.lonllego = lonllego;
	}

	public String getFechaHoraSube() {
		return fechaHoraSube;
	}

	public void setFechaHoraSube(String fechaHoraSube) {
		this.fechaHoraSube = fechaHoraSube;
	}

	public String getLatSube() {
		return latSube;
	}

	public void setLatSube(String latSube) {
		this.latSube = latSube;
	}

	public String getLonSube() {
		return lonSube;
	}

	public void setLonSube(String lonSube) {
		this.lonSube = lonSube;
	}
	
	public String getFechaHoraRechazo() {
		return fechaHoraRechazo;
	}

	public void setFechaHoraRechazo(String fechaHoraRechazo) {
		this.fechaHoraRechazo = fechaHoraRechazo;
	}

	public String getFechaHoraCancela() {
		return fechaHoraCancela;
	}

	public void setFechaHoraCancela(String fechaHoraCancela) {
		this.fechaHoraCancela = fechaHoraCancela;
	}

	public String getFechaHoraPerdido() {
		return fechaHoraPerdido;
	}

	public void setFechaHoraPerdido(String fechaHoraPerdido) {
		this.fechaHoraPerdido = fechaHoraPerdido;
	}
	
	public String getFechaHoraFinaliza() {
		return fechaHoraFinaliza;
	}

	public void setFechaHoraFinaliza(String fechaHoraFinaliza) {
		this.fechaHoraFinaliza = fechaHoraFinaliza;
	}
	
	public String getLatFinaliza() {
		return latFinaliza;
	}

	public void setLatFinaliza(String latFinaliza) {
		this.latFinaliza = latFinaliza;
	}

	public String getLonFinaliza() {
		return lonFinaliza;
	}

	public void setLonFinaliza(String lonFinaliza) {
		this.lonFinaliza = lonFinaliza;
	}

	public String getVelocidadllego() {
		return velocidadllego;
	}

	public void setVelocidadllego(String velocidadllego) {
		this.velocidadllego = velocidadllego;
	}

	public String getVelocidadSube() {
		return velocidadSube;
	}

	public void setVelocidadSube(String velocidadSube) {
		this.velocidadSube = velocidadSube;
	}

	public String getLatCancela() {
		return latCancela;
	}

	public void setLatCancela(String latCancela) {
		this.latCancela = latCancela;
	}

	public String getLonCancela() {
		return lonCancela;
	}

	public void setLonCancela(String lonCancela) {
		this.lonCancela = lonCancela;
	}

	public String getLatPerdido() {
		return latPerdido;
	}

	public void setLatPerdido(String latPerdido) {
		this.latPerdido = latPerdido;
	}

	public String getLonPerdido() {
		return lonPerdido;
	}

	public void setLonPerdido(String lonPerdido) {
		this.lonPerdido = lonPerdido;
	}
	
	public String getIdTipoServicio() {
		return idTipoServicio;
	}

	/**
	 * Setting null here makes writeXMLObject fail on its "push" comparison and return "".
	 */
	public void setIdTipoServicio(String idTipoServicio) {
		this.idTipoServicio = idTipoServicio;
	}

	public String getVelocidadFinaliza() {
		return velocidadFinaliza;
	}

	public void setVelocidadFinaliza(String velocidadFinaliza) {
		this.velocidadFinaliza = velocidadFinaliza;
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

	public String getHoraServicio() {
		return horaServicio;
	}

	public void setHoraServicio(String horaServicio) {
		this.horaServicio = horaServicio;
	}

	public String getNroNextel() {
		return nroNextel;
	}

	public void setNroNextel(String nroNextel) {
		this.nroNextel = nroNextel;
	}

	/**
	 * Returns "N" on a fresh instance, or null if readXMLObject ran on an element without "esa".
	 */
	public String getEsAutomatico() {
		return esAutomatico;
	}

	public void setEsAutomatico(String esAutomatico) {
		this.esAutomatico = esAutomatico;
	}

	public String getIdCliente() {
		return idCliente;
	}

	public void setIdCliente(String idCliente) {
		this.idCliente = idCliente;
	}

	public String getFechaHoraRecepcion() {
		return fechaHoraRecepcion;
	}

	public void setFechaHoraRecepcion(String fechaHoraRecepcion) {
		this.fechaHoraRecepcion = fechaHoraRecepcion;
	}

	/**
	 * Returns the stored list itself, so adding stops through this reference changes what
	 * writeXMLObject emits.
	 */
	public List<BeanParada> getListDetaParadas() {
		return listDetaParadas;
	}

	/**
	 * Keeps the given reference rather than a copy, and a null argument makes later serialization
	 * return "".
	 */
	public void setListDetaParadas(List<BeanParada> listDetaParadas) {
		this.listDetaParadas = listDetaParadas;
	}

	/**
	 * Sent as "t_serv" and read from "ts".
	 */
	public String getTipoServicio() {
		return tipoServicio;
	}

	public void setTipoServicio(String tipoServicio) {
		this.tipoServicio = tipoServicio;
	}

	/**
	 * Sent as "frm_pa" and not read by readXMLObject.
	 */
	public String getFormaPago() {
		return formaPago;
	}

	public void setFormaPago(String formaPago) {
		this.formaPago = formaPago;
	}

	public String getMontoServicio() {
		return montoServicio;
	}

	public void setMontoServicio(String montoServicio) {
		this.montoServicio = montoServicio;
	}

	public String getPtoOrigen() {
		return ptoOrigen;
	}

	public void setPtoOrigen(String ptoOrigen) {
		this.ptoOrigen = ptoOrigen;
	}

	public String getPtoDestino() {
		return ptoDestino;
	}

	public void setPtoDestino(String ptoDestino) {
		this.ptoDestino = ptoDestino;
	}

	public String getSerieRecibo() {
		return serieRecibo;
	}

	public void setSerieRecibo(String serieRecibo) {
		this.serieRecibo = serieRecibo;
	}

	public String getNroRecibo() {
		return nroRecibo;
	}

	public void setNroRecibo(String nroRecibo) {
		this.nroRecibo = nroRecibo;
	}

	public String getMontoBultos() {
		return montoBultos;
	}

	public void setMontoBultos(String montoBultos) {
		this.montoBultos = montoBultos;
	}

	public String getMontoEspera() {
		return montoEspera;
	}

	public void setMontoEspera(String montoEspera) {
		this.montoEspera = montoEspera;
	}

	public String getMontoDelivery() {
		return montoDelivery;
	}

	public void setMontoDelivery(String montoDelivery) {
		this.montoDelivery = montoDelivery;
	}

	public String getMontoCompra() {
		return montoCompra;
	}

	public void setMontoCompra(String montoCompra) {
		this.montoCompra = montoCompra;
	}

	public String getModoServicioEmp() {
		return modoServicioEmp;
	}

	public void setModoServicioEmp(String modoServicioEmp) {
		this.modoServicioEmp = modoServicioEmp;
	}

	public String getServicioXHoras() {
		return servicioXHoras;
	}

	public void setServicioXHoras(String servicioXHoras) {
		this.servicioXHoras = servicioXHoras;
	}

	/**
	 * Sent as "mto_tk" by writeXMLObject and initialized to "" by the constructor.
	 */
	public String getMontoTicket() {
		return montoTicket;
	}

	public void setMontoTicket(String montoTicket) {
		this.montoTicket = montoTicket;
	}

	public String getMontoIncremento() {
		return montoIncremento;
	}

	/**
	 * Paired with incrementoCliente on both XML paths under the name "moi".
	 */
	public void setMontoIncremento(String montoIncremento) {
		this.montoIncremento = montoIncremento;
	}
	
}
