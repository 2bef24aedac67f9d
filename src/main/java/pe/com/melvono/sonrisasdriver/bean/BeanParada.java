/*
 * Holds six strings: the date, latitude and longitude of the parada and of the continuar point,
 * all starting empty. Jackson can map them to JSON by field name, and writeXMLObject adds them as
 * one XML element to a document the caller is building.
 */
package pe.com.melvono.sonrisasdriver.bean;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.xmlpull.v1.XmlSerializer;

import pe.com.melvono.sonrisasdriver.util.StringUtils;

@JsonIgnoreProperties(ignoreUnknown=true)
public class BeanParada{

	@JsonProperty
	private String fechaParada;
	
	@JsonProperty
	private String fechaContinuar;
	
	@JsonProperty
	private String latitudParada;
	
	@JsonProperty
	private String longitudParada;
	
	@JsonProperty
	private String latitudContinuar;
	
	@JsonProperty
	private String longitudContinuar;
	
	public BeanParada(){
		fechaParada = "";
		fechaContinuar = "";
		latitudParada = "";
		longitudParada = "";
		latitudContinuar = "";
		longitudContinuar = "";
	}

	public String getFechaParada() {
		return fechaParada;
	}

	public void setFechaParada(String fechaParada) {
		this.fechaParada = fechaParada;
	}

	public String getFechaContinuar() {
		return fechaContinuar;
	}

	public void setFechaContinuar(String fechaContinuar) {
		this.fechaContinuar = fechaContinuar;
	}

	public String getLatitudContinuar() {
		return latitudContinuar;
	}

	public void setLatitudContinuar(String latitudContinuar) {
		this.latitudContinuar = latitudContinuar;
	}

	public String getLongitudContinuar() {
		return longitudContinuar;
	}

	public void setLongitudContinuar(String longitudContinuar) {
		this.longitudContinuar = longitudContinuar;
	}

	public String getLatitudParada() {
		return latitudParada;
	}

	public void setLatitudParada(String latitudParada) {
		this.latitudParada = latitudParada;
	}

	public String getLongitudParada() {
		return longitudParada;
	}

	public void setLongitudParada(String longitudParada) {
		this.longitudParada = longitudParada;
	}
	
	/**
	 * Writes a single dp element with the attributes fep, latp, lonp, fec, latc and lonc, in that
	 * order, each value passed first through StringUtils.stringNullToBlank. The caller must
	 * already have set the serializer's output and opened any enclosing element; this method adds
	 * one child element and closes it.
	 */
	public void writeXMLObject(XmlSerializer serializer, StringWriter writer) throws IllegalArgumentException, IllegalStateException, IOException{
		// XmlSerializer accepts attribute calls only right after startTag and before any content,
		// so all six attributes must stay between this call and endTag with nothing written in
		// between.
		serializer.startTag(null, "dp");			
		serializer.attribute(null, "fep",StringUtils.stringNullToBlank(this.getFechaParada()));
		serializer.attribute(null, "latp",StringUtils.stringNullToBlank(this.getLatitudParada()));
		serializer.attribute(null, "lonp",StringUtils.stringNullToBlank(this.getLongitudParada()));
		serializer.attribute(null, "fec",StringUtils.stringNullToBlank(this.getFechaContinuar()));
		serializer.attribute(null, "latc",StringUtils.stringNullToBlank(this.getLatitudContinuar()));
		serializer.attribute(null, "lonc",StringUtils.stringNullToBlank(this.getLongitudContinuar()));
		
		// Must name the same tag, dp, that startTag opened, so change the two strings together.
		serializer.endTag(null, "dp");
	}
	
}
