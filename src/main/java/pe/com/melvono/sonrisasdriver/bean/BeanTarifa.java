package pe.com.melvono.sonrisasdriver.bean;

import org.xmlpull.v1.XmlPullParser;

/**
 * Fila de GRTarifa: la tarifa (fila 0 de dia, fila 1 de noche) y su precio; llega en los tags t de la consulta de tarifas.
 */
public class BeanTarifa {

	private String tarifa = "";
	private String precio = "";

	/** Lee los atributos del tag actual del parser: ta pr */
	public void readXMLObject(XmlPullParser myParser) {
		// An absent ta or pr attribute sets that field to null instead of "".
		setTarifa(myParser.getAttributeValue(null, "ta"));
		setPrecio(myParser.getAttributeValue(null, "pr"));
	}

	public String getTarifa() {
		return tarifa;
	}

	public void setTarifa(String tarifa) {
		this.tarifa = tarifa;
	}

	public String getPrecio() {
		return precio;
	}

	public void setPrecio(String precio) {
		this.precio = precio;
	}

}
