/*
 * Carries a user record for exchange with a server: identifiers, last position and state, device
 * details, and fare settings. Jackson maps it to and from JSON through the annotated private
 * fields, and XML is written and read by hand. writeXMLObject sends identity, position, state and
 * phone details as attributes of a u element. readXMLObject fills identity, state and fare
 * settings from the attributes of a parsed start tag. writeXMLTarifa and writeXMLTarifaCorp ignore
 * the bean's fields and only wrap their arguments, so the read and write attribute sets differ and
 * only some fields make a round trip.
 */
package pe.com.melvono.sonrisasdriver.bean;

import android.util.Log;
import android.util.Xml;

import java.io.StringWriter;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import pe.com.melvono.sonrisasdriver.util.DateUtils;
import pe.com.melvono.sonrisasdriver.util.StringUtils;

/**
 * Unknown JSON keys are ignored during deserialization, so the payload may carry keys that have no
 * field here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BeanUsuario {

    /**
     * Only JSON mapping and the accessors touch idResultado and resultado; no XML method reads or
     * writes them.
     */
    @JsonProperty
    private int idResultado;

    @JsonProperty
    private String idMovil= "";

    @JsonProperty
    private String idNextel= "";

    @JsonProperty
    private String dni= "";

    @JsonProperty
    private String nombreConductor= "";

    @JsonProperty
    private String idConductor= "";

    @JsonProperty
    private String idServicio= "";

    @JsonProperty
    private String idUnidad= "";

    @JsonProperty
    private String idRegPush= "";

    @JsonProperty
    private String flagActivo= "";

    @JsonProperty
    private String ultimoEstado= "";

    /**
     * ultLatitud and ultLongitud are written by writeXMLObject as la and lo, but readXMLObject
     * does not set them, so they keep whatever value a setter or JSON gave them.
     */
    @JsonProperty
    private String ultLatitud= "";

    @JsonProperty
    private String ultLongitud= "";

    @JsonProperty
    private String versionApp= "";

    /**
     * numCores through apps are outbound only: writeXMLObject emits them, and readXMLObject leaves
     * them untouched.
     */
    @JsonProperty
    private String numCores= "";

    @JsonProperty
    private String marcaPhone= "";

    @JsonProperty
    private String modelPhone= "";

    @JsonProperty
    private String operatorPhone= "";

    @JsonProperty
    private String imeiPhone= "";

    @JsonProperty
    private String apps= "";

    /**
     * tiempoLimite and the fare fields below it, through porcentajeNoche, are filled only by
     * readXMLObject, JSON or setters. No XML method in this class writes them out.
     */
    @JsonProperty
    private String tiempoLimite= "";

    @JsonProperty
    private String incrementoTEspera= "";

    @JsonProperty
    private String incrementoDelivery= "";

    @JsonProperty
    private String incrementoCompra= "";

    @JsonProperty
    private String initurnoNoche= "";

    @JsonProperty
    private String finturnoNoche= "";

    @JsonProperty
    private String costoXHora= "";

    @JsonProperty
    private String porcentajeNoche= "";

    @JsonProperty
    private String resultado= "";

    /**
     * Builds a declaration and then one u element with sixteen attributes, in call order. Fifteen
     * come from bean fields through StringUtils.stringNullToBlank, and fe is computed at call
     * time. Fields such as nombreConductor, idServicio, idUnidad and flagActivo are not included.
     * Any exception inside the try is logged and yields an empty string, so callers must test for
     * "" rather than catch.
     */
    public String writeXMLObject(){
        Log.v("XML", "Usuario");
        String xmlreturn="";
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // The true argument adds standalone to the declaration. The encoding is only declared
            // here, because the text is collected in a StringWriter as Java characters and any
            // later conversion to bytes must match ISO-8859-1.
            serializer.startDocument("ISO-8859-1", true);

            serializer.startTag(null, "u");
            serializer.attribute(null, "in", StringUtils.stringNullToBlank(this.getIdNextel()));
            serializer.attribute(null, "dni", StringUtils.stringNullToBlank(this.getDNI()));
            serializer.attribute(null, "im", StringUtils.stringNullToBlank(this.getIdMovil()));
            serializer.attribute(null, "ic", StringUtils.stringNullToBlank(this.getIdConductor()));
            serializer.attribute(null, "ir", StringUtils.stringNullToBlank(this.getIdRegPush()));
            serializer.attribute(null, "la", StringUtils.stringNullToBlank(this.getUltLatitud()));
            serializer.attribute(null, "lo", StringUtils.stringNullToBlank(this.getUltLongitud()));
            serializer.attribute(null, "es", StringUtils.stringNullToBlank(this.getUltimoEstado()));
            serializer.attribute(null, "va", StringUtils.stringNullToBlank(this.getVersionApp()));
            serializer.attribute(null, "mo", StringUtils.stringNullToBlank(this.getModelPhone()));
            serializer.attribute(null, "ma", StringUtils.stringNullToBlank(this.getMarcaPhone()));
            serializer.attribute(null, "op", StringUtils.stringNullToBlank(this.getOperatorPhone()));
            serializer.attribute(null, "nu", StringUtils.stringNullToBlank(this.getNumCores()));
            serializer.attribute(null, "imei", StringUtils.stringNullToBlank(this.getImeiPhone()));
            // Not a bean field: DateUtils.getFechaActualCompleta is called on each serialization,
            // so two calls for the same bean can give different fe values.
            serializer.attribute(null, "fe", StringUtils.stringNullToBlank(DateUtils.getFechaActualCompleta()));
            serializer.attribute(null, "apps", StringUtils.stringNullToBlank(this.getApps()));
            serializer.endTag(null, "u");
            serializer.endDocument();
            // The whole document is logged at verbose level before it is returned, so the logged
            // text and the return value are identical.
            Log.v("XML-Usuario", writer.toString());
            xmlreturn = writer.toString();
        } catch (Exception e) {
            Log.v("Usuario-writeXml", "Error: "+ e.getMessage());
            xmlreturn="";
        }

        return xmlreturn;
    }

    public String getIdConductor() {
        return idConductor;
    }

    public void setIdConductor(String idConductor) {
        this.idConductor = idConductor;
    }

    public String getTiempoLimite() {
        return tiempoLimite;
    }

    public void setTiempoLimite(String tiempoLimite) {
        this.tiempoLimite = tiempoLimite;
    }

    /**
     * Uses no bean state. Writes the same ISO-8859-1 declaration and a u element whose only
     * attributes are or and de, taken from origen and destino through
     * StringUtils.stringNullToBlank. On any exception it logs and returns an empty string.
     */
    public String writeXMLTarifa(String origen, String destino){
        Log.v("XML", "Taria");
        String xmlreturn="";
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("ISO-8859-1", true);

            serializer.startTag(null, "u");

            serializer.attribute(null, "or", StringUtils.stringNullToBlank(origen));
            serializer.attribute(null, "de", StringUtils.stringNullToBlank(destino));

            serializer.endTag(null, "u");
            serializer.endDocument();
            Log.v("XML-Tarifa", writer.toString());
            xmlreturn = writer.toString();
        } catch (Exception e) {
            Log.v("Tarifa-writeXml", "Error: "+ e.getMessage());
            xmlreturn="";
        }

        return xmlreturn;
    }

    /**
     * Same layout as writeXMLTarifa with a third attribute, cl, taken from servicio. The output
     * order is or, de, cl, following the call order.
     */
    public String writeXMLTarifaCorp(String origen, String destino, String servicio){
        Log.v("XML", "Taria");
        String xmlreturn="";
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("ISO-8859-1", true);

            serializer.startTag(null, "u");

            serializer.attribute(null, "or", StringUtils.stringNullToBlank(origen));
            serializer.attribute(null, "de", StringUtils.stringNullToBlank(destino));
            serializer.attribute(null, "cl", StringUtils.stringNullToBlank(servicio));

            serializer.endTag(null, "u");
            serializer.endDocument();
            Log.v("XML-Tarifa", writer.toString());
            xmlreturn = writer.toString();
        } catch (Exception e) {
            Log.v("Tarifa-writeXml", "Error: "+ e.getMessage());
            xmlreturn="";
        }

        return xmlreturn;
    }

    /**
     * Must be called while the parser sits on the start tag that carries the attributes. It only
     * reads them and never advances the parser, so the caller keeps control of the event loop. The
     * null namespace argument matches attributes that have no namespace. XmlPullParser returns
     * null for an absent attribute, so a missing key replaces the field's empty-string default
     * with null, and the getter then returns null.
     */
    public void readXMLObject(XmlPullParser myParser) {
        Log.v("BeanUsuario", "readXMLObject");
        this.setIdMovil(myParser.getAttributeValue(null, "im"));
        this.setIdNextel(myParser.getAttributeValue(null, "in"));
        this.setDNI(myParser.getAttributeValue(null, "dni"));
        this.setNombreConductor(myParser.getAttributeValue(null, "n"));
        this.setIdConductor(myParser.getAttributeValue(null, "ic"));
        this.setIdServicio(myParser.getAttributeValue(null, "is"));
        this.setIdUnidad(myParser.getAttributeValue(null, "iu"));
        this.setFlagActivo(myParser.getAttributeValue(null, "fl"));
        this.setUltimoEstado(myParser.getAttributeValue(null, "es"));
        // The app version is read from ve, while writeXMLObject writes it as va, so the two
        // methods do not share this attribute name.
        this.setVersionApp(myParser.getAttributeValue(null, "ve"));
        this.setTiempoLimite(myParser.getAttributeValue(null, "tli"));

        // These keys feed the fare settings: mte, mde and mco the three increments; itn and ftn
        // the night-shift bounds; cph the hourly cost; ptn the night percentage. All stay as
        // unparsed strings.
        this.setIncrementoTEspera(myParser.getAttributeValue(null, "mte"));
        this.setIncrementoDelivery(myParser.getAttributeValue(null, "mde"));
        this.setIncrementoCompra(myParser.getAttributeValue(null, "mco"));

        this.setIniturnoNoche(myParser.getAttributeValue(null, "itn"));
        this.setFinturnoNoche(myParser.getAttributeValue(null, "ftn"));
        this.setCostoXHora(myParser.getAttributeValue(null, "cph"));
        this.setPorcentajeNoche(myParser.getAttributeValue(null, "ptn"));

    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

    /**
     * Not filled by readXMLObject; it is only set through this setter or through JSON mapping.
     */
    public int getIdResultado() {
        return idResultado;
    }

    public void setIdResultado(int idResultado) {
        this.idResultado = idResultado;
    }

    public String getIdMovil() {
        return idMovil;
    }

    public void setIdMovil(String idMovil) {
        this.idMovil = idMovil;
    }

    public String getIdNextel() {
        return idNextel;
    }

    public void setIdNextel(String idNextel) {
        this.idNextel = idNextel;
    }

    /**
     * These accessors spell DNI in capitals while the field is dni; both XML methods go through
     * them.
     */
    public String getDNI() {
        return dni;
    }

    public void setDNI(String dni) {
        this.dni = dni;
    }

    public String getNombreConductor() {
        return nombreConductor;
    }

    public void setNombreConductor(String nombreConductor) {
        this.nombreConductor = nombreConductor;
    }

    public String getIdServicio() {
        return idServicio;
    }

    public void setIdServicio(String idServicio) {
        this.idServicio = idServicio;
    }

    public String getIdUnidad() {
        return idUnidad;
    }

    public void setIdUnidad(String idUnidad) {
        this.idUnidad = idUnidad;
    }

    public String getFlagActivo() {
        return flagActivo;
    }

    public void setFlagActivo(String flagActivo) {
        this.flagActivo = flagActivo;
    }

    public String getUltimoEstado() {
        return ultimoEstado;
    }

    public void setUltimoEstado(String ultimoEstado) {
        this.ultimoEstado = ultimoEstado;
    }

    public String getIdRegPush() {
        return idRegPush;
    }

    public void setIdRegPush(String idRegPush) {
        this.idRegPush = idRegPush;
    }

    public String getUltLatitud() {
        return ultLatitud;
    }

    public void setUltLatitud(String ultLatitud) {
        this.ultLatitud = ultLatitud;
    }

    public String getUltLongitud() {
        return ultLongitud;
    }

    public void setUltLongitud(String ultLongitud) {
        this.ultLongitud = ultLongitud;
    }

    public String getVersionApp() {
        return versionApp;
    }

    public void setVersionApp(String versionApp) {
        this.versionApp = versionApp;
    }

    public String getNumCores() {
        return numCores;
    }

    public void setNumCores(String numCores) {
        this.numCores = numCores;
    }

    public String getMarcaPhone() {
        return marcaPhone;
    }

    public void setMarcaPhone(String marcaPhone) {
        this.marcaPhone = marcaPhone;
    }

    public String getModelPhone() {
        return modelPhone;
    }

    public void setModelPhone(String modelPhone) {
        this.modelPhone = modelPhone;
    }

    public String getOperatorPhone() {
        return operatorPhone;
    }

    public void setOperatorPhone(String operatorPhone) {
        this.operatorPhone = operatorPhone;
    }

    public String getImeiPhone() {
        return imeiPhone;
    }

    public void setImeiPhone(String imeiPhone) {
        this.imeiPhone = imeiPhone;
    }

    public String getApps() {
        return apps;
    }

    public void setApps(String apps) {
        this.apps = apps;
    }

    public String getIncrementoTEspera() {
        return incrementoTEspera;
    }

    public void setIncrementoTEspera(String incrementoTEspera) {
        this.incrementoTEspera = incrementoTEspera;
    }

    public String getIncrementoDelivery() {
        return incrementoDelivery;
    }

    public void setIncrementoDelivery(String incrementoDelivery) {
        this.incrementoDelivery = incrementoDelivery;
    }

    public String getIncrementoCompra() {
        return incrementoCompra;
    }

    public void setIncrementoCompra(String incrementoCompra) {
        this.incrementoCompra = incrementoCompra;
    }

    public String getIniturnoNoche() {
        return initurnoNoche;
    }

    public void setIniturnoNoche(String initurnoNoche) {
        this.initurnoNoche = initurnoNoche;
    }

    public String getFinturnoNoche() {
        return finturnoNoche;
    }

    public void setFinturnoNoche(String finturnoNoche) {
        this.finturnoNoche = finturnoNoche;
    }

    public String getCostoXHora() {
        return costoXHora;
    }

    public void setCostoXHora(String costoXHora) {
        this.costoXHora = costoXHora;
    }

    public String getPorcentajeNoche() {
        return porcentajeNoche;
    }

    public void setPorcentajeNoche(String porcentajeNoche) {
        this.porcentajeNoche = porcentajeNoche;
    }
}
