/*
 * Holds idMensaje, contenido and flagVisto as strings, filled either by Jackson through the
 * annotated private fields or from one XML element's attributes by readXMLObject.
 */
package pe.com.melvono.sonrisasdriver.bean;

import android.util.Log;

import java.io.IOException;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.xmlpull.v1.XmlPullParser;

@JsonIgnoreProperties(ignoreUnknown=true)
public class BeanMensaje{
	
	@JsonProperty
	private String idMensaje;
	
	@JsonProperty
	private String contenido;
	
	@JsonProperty
	private String flagVisto;
	
	public BeanMensaje(){
		setIdMensaje("");
		setContenido("");
		setFlagVisto("");
	}
	
	/**
	 * Must be called while the parser sits on the element's start tag. It reads attributes id, co
	 * and fl with no namespace and trims each; an absent attribute returns null, so its trim
	 * throws NullPointerException and the fields after it keep their earlier values.
	 */
	public void readXMLObject(XmlPullParser myParser) throws IOException {
		Log.v("BeanMensaje", "readXMLObject");
		
		setIdMensaje(myParser.getAttributeValue(null, "id").trim());
		setContenido(myParser.getAttributeValue(null, "co").trim());
		setFlagVisto(myParser.getAttributeValue(null, "fl").trim());
		
	}
	
	public String getIdMensaje() {
		return idMensaje;
	}

	public void setIdMensaje(String idMensaje) {
		this.idMensaje = idMensaje;
	}

	public String getContenido() {
		return contenido;
	}

	public void setContenido(String contenido) {
		this.contenido = contenido;
	}

	public String getFlagVisto() {
		return flagVisto;
	}

	public void setFlagVisto(String flagVisto) {
		this.flagVisto = flagVisto;
	}	
	
	
}
