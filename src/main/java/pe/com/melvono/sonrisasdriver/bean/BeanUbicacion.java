/*
 * Holds one position sample as strings (latitude, longitude, timestamp, speed, unit id) plus an
 * integer sent marker, and turns the sample into a one-element XML fragment. Jackson maps every
 * field through the annotated private fields, including enviado. writeXMLObject emits only the
 * five string values, as short attributes on a d element. Callers fill the bean through setters
 * and then call writeXMLObject; no other state is shared between members.
 */
package pe.com.melvono.sonrisasdriver.bean;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.xmlpull.v1.XmlSerializer;

import pe.com.melvono.sonrisasdriver.util.StringUtils;

/**
 * Unknown JSON keys are skipped during deserialization instead of raising an error, so extra keys
 * in the payload do not stop mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BeanUbicacion {

    @JsonProperty
    private String latitud= "";

    @JsonProperty
    private String longitud= "";

    @JsonProperty
    private String fechaHora= "";

    @JsonProperty
    private String velocidad= "";

    @JsonProperty
    private String idUnidad= "";

    /**
     * Kept only for JSON and the accessors; writeXMLObject never writes it.
     */
    @JsonProperty
    private int enviado= 0;

    /**
     * The coordinates start as "0" rather than the empty string from the field initializers, so a
     * bean serialized before any setter call sends la and lo as "0".
     */
    public BeanUbicacion(){
        this.setLatitud("0");
        this.setLongitud("0");
        this.setFechaHora("");
        this.setVelocidad("");
        this.setIdUnidad("");
        this.setEnviado(0);
    }

    /**
     * No startDocument call comes before the tag, so the result is a bare d element with no XML
     * declaration. Each value passes through StringUtils.stringNullToBlank before it becomes an
     * attribute. Any exception raised inside the try is logged and turns into an empty string
     * rather than propagating, so callers must check for "" to detect failure.
     */
    public String writeXMLObject() throws IOException {
        Log.v("XML", "BeanUbicacion-writeXMLObject");
        String xmlreturn="";
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "d");
            serializer.attribute(null, "la", StringUtils.stringNullToBlank(this.getLatitud()));
            serializer.attribute(null, "lo", StringUtils.stringNullToBlank(this.getLongitud()));
            serializer.attribute(null, "fh", StringUtils.stringNullToBlank(this.getFechaHora()));
            serializer.attribute(null, "ve", StringUtils.stringNullToBlank(this.getVelocidad()));
            serializer.attribute(null, "un", StringUtils.stringNullToBlank(this.getIdUnidad()));
            serializer.endTag(null, "d");
            serializer.endDocument();
            xmlreturn = writer.toString();
        } catch (Exception e) {
            Log.v("BeanRegistro-writeXMLObject", "Error: "+e.getMessage());
            xmlreturn="";
        }
        return xmlreturn;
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

    public String getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(String fechaHora) {
        this.fechaHora = fechaHora;
    }

    public String getVelocidad() {
        return velocidad;
    }

    public void setVelocidad(String velocidad) {
        this.velocidad = velocidad;
    }

    public String getIdUnidad() {
        return idUnidad;
    }

    public void setIdUnidad(String idUnidad) {
        this.idUnidad = idUnidad;
    }

    public int getEnviado() {
        return enviado;
    }

    public void setEnviado(int enviado) {
        this.enviado = enviado;
    }
}
