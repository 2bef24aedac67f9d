/*
 * Holds four strings, fecha, efectiva, descripcion and observacion, all starting empty. It carries
 * no Jackson annotations and is filled from one XML element by readXMLObject or through its
 * setters.
 */
package pe.com.melvono.sonrisasdriver.bean;

import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

public class BeanSancion{
	
	private String fecha;
	private String efectiva; 
	private String descripcion;
	private String observacion;

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}


	public BeanSancion(){
		fecha = "";
		descripcion = "";
		efectiva = "";
		observacion = "";
	}
	
	/**
	 * Reads the attributes f, d, e and o, with no namespace, from the parser's current start tag
	 * into fecha, descripcion, efectiva and observacion, trimming each one. An absent attribute
	 * returns null, so its trim throws NullPointerException and the fields after it stay
	 * unchanged.
	 */
	public void readXMLObject(XmlPullParser myParser) throws IOException {
		Log.v("BeanSancion", "readXMLObject");
		
		setFecha(myParser.getAttributeValue(null, "f").trim());
		setDescripcion(myParser.getAttributeValue(null, "d").trim());
		setEfectiva(myParser.getAttributeValue(null, "e").trim());
		setObservacion(myParser.getAttributeValue(null, "o").trim());
		
	}
	
	
	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getEfectiva() {
		return efectiva;
	}

	public void setEfectiva(String efectiva) {
		this.efectiva = efectiva;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}
	
}
