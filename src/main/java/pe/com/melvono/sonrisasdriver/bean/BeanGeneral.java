package pe.com.melvono.sonrisasdriver.bean;

import org.xmlpull.v1.XmlPullParser;

/**
 * Fila de GRGeneral (grupo 2: los puntos del tarifario); llega en los tags dgen de la sincronizacion.
 */
public class BeanGeneral {

	private String grupo = "";
	private String codigo = "";
	private String descripcion = "";
	private String tipo = "";

	/** Lee los atributos del tag actual del parser: g c d t */
	public void readXMLObject(XmlPullParser myParser) {
		// getAttributeValue gives null for an absent attribute, so a missing g, c, d or t sets
		// that field to null instead of "".
		setGrupo(myParser.getAttributeValue(null, "g"));
		setCodigo(myParser.getAttributeValue(null, "c"));
		setDescripcion(myParser.getAttributeValue(null, "d"));
		setTipo(myParser.getAttributeValue(null, "t"));
	}

	public String getGrupo() {
		return grupo;
	}

	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

}
