/*
 * Converts server XML into beans and local database rows, and builds the XML sent back for service
 * lists. The string-based entry points parse a whole response with a fresh pull parser and return
 * a bean, text or flag. The stream-based loaders first clear their target tables, then look for a
 * "DATOS" start tag and hand that same parser to a private section reader, which inserts one row
 * per matching element. Section readers share a forward-only parser, so each one starts where the
 * previous one stopped and the caller fixes their order. All synchronized static methods lock the
 * class, so loads from different threads run one at a time.
 */
package pe.com.melvono.sonrisasdriver.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pe.com.melvono.sonrisasdriver.bean.BeanGeneral;
import pe.com.melvono.sonrisasdriver.bean.BeanMensaje;
import pe.com.melvono.sonrisasdriver.bean.BeanPagoServ;
import pe.com.melvono.sonrisasdriver.bean.BeanSancion;
import pe.com.melvono.sonrisasdriver.bean.BeanServicio;
import pe.com.melvono.sonrisasdriver.bean.BeanTarifa;
import pe.com.melvono.sonrisasdriver.bean.BeanUbicacion;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.dal.DALDataMaestra;
import pe.com.melvono.sonrisasdriver.dal.DalRegistro;
import pe.com.torlalin.android.dal.DALGestor;

/**
 * Has only static methods and no fields, so every call builds its own parser and DAL objects.
 */
public class XMLDAO {

	/**
	 * Any exception is swallowed, so null can mean an unsupported bean class, a parse failure, or
	 * XML with no matching tag; this overload handles only BeanUsuario.
	 */
	public static <T> Object fromXML(String xmlAsString, Class<T> BeanClass) {
		Object oResult = null;
		try {
			oResult = readValuesXml(xmlAsString, BeanClass);
		} catch (Exception e) {
		}
		return oResult;

	}

	/**
	 * Keeps the same null-on-failure contract as the two-argument overload, but recognizes only
	 * BeanServicio; it needs the context because parsing may write messages to the local database.
	 */
	public static <T> Object fromXML(String xmlAsString, Class<T> BeanClass,
			Context ioContext) {
		Object oResult = null;
		try {
			oResult = readValuesXml(xmlAsString, BeanClass, ioContext);
		} catch (Exception e) {
		}
		return oResult;

	}

	private static <T> Object readValuesXml(String xmlAsString,
			Class<T> BeanClass) throws Exception {

		BeanUsuario objBeanUsuario = new BeanUsuario();

		// The class is matched exactly with equals, so a subclass of BeanUsuario yields null and
		// is not parsed.
		if (BeanClass != null && BeanClass.equals(objBeanUsuario.getClass())) {

			// The returned bean may itself be null when the XML holds neither a "u" nor an "e"
			// element.
			objBeanUsuario = parseXMLUsuario(xmlAsString, objBeanUsuario);

			return objBeanUsuario;
		} else {
			return null;
		}

	}

	private static <T> Object readValuesXml(String xmlAsString,
			Class<T> BeanClass, Context ioContext) throws Exception {

		BeanServicio objBeanServicio = new BeanServicio();

		// As in the other overload, an exact class match is needed; any other class returns null
		// without parsing.
		if (BeanClass != null && BeanClass.equals(objBeanServicio.getClass())) {

			Log.w("ingresa a parsear", "servicio");
			objBeanServicio = parseXMLServicio(xmlAsString,
					objBeanServicio, ioContext);

			return objBeanServicio;
		} else {
			return null;
		}

	}

	private static BeanServicio parseXMLServicio(String xmlAsString,
			BeanServicio objServicio, Context ioContext) throws Exception {

		// Stays null when no "s" element with attributes appears; when several appear, each
		// replaces the previous one, so the last wins.
		BeanServicio objBeanServicio = null;
		// The text is encoded and decoded with the same charset, so non-ASCII characters keep
		// their value.
		InputStream objInputStream = new ByteArrayInputStream(
				xmlAsString.getBytes("UTF-8"));
		XmlPullParser objXmlPullParser = Xml.newPullParser();
		objXmlPullParser.setInput(objInputStream, "UTF-8");
		int intEventType = objXmlPullParser.getEventType();

		// Only START_TAG events are inspected; text, end tags and other events just advance the
		// parser.
		while (intEventType != XmlPullParser.END_DOCUMENT) {
			switch (intEventType) {
			case XmlPullParser.START_TAG:

				// Elements without attributes are ignored, so an empty "s" element does not create
				// a bean.
				if (objXmlPullParser.getName().equals("s")
						&& objXmlPullParser.getAttributeCount() > 0) {
					Log.w("ingresa a parsear", "servicio1");
					objBeanServicio = new BeanServicio();
					objBeanServicio.readXMLObject(objXmlPullParser);
					Log.w("ingresa a parsear", "servicio11");
				}

				// The table clear runs before every "mensajes" element with attributes, not once
				// per document, and is followed by a single insert.
				if (objXmlPullParser.getName().equals("mensajes")
						&& objXmlPullParser.getAttributeCount() > 0) {
					Log.w("ingresa a parsear", "servicio2");
					BeanMensaje objMensaje = new BeanMensaje();

					DALDataMaestra objDALDataMaestra = new DALDataMaestra(
							ioContext);
					objDALDataMaestra
							.fnEliminarDatosTable(BeanMensaje.class);
					// Message text comes from attribute "t" and its id from "c"; getAttributeValue
					// gives null for a missing attribute.
					objMensaje.setContenido(objXmlPullParser.getAttributeValue(
							null, "t"));
					objMensaje.setIdMensaje(objXmlPullParser.getAttributeValue(
							null, "c"));
					// New messages are stored with the seen flag "0".
					objMensaje.setFlagVisto("0");
					Log.w("ingresa a parsear", "servicio3");
					new DALDataMaestra(ioContext).fnMapearDatosGRMensaje(objMensaje);

				}

				break;

			default:
				break;
			}
			intEventType = objXmlPullParser.next();
		}

		System.out.println("XMLDAO.parseXMLServicio");
		return objBeanServicio;

	}

	private static BeanUsuario parseXMLUsuario(String xmlAsString,
			BeanUsuario objUsuario) throws Exception {

		// Starts null, so a response with neither tag returns null; both tags replace the bean, so
		// the last "u" or "e" in document order decides. Example: a "u" element followed by an "e"
		// with m="x" gives code -1 and result "x".
		BeanUsuario objBeanUsuario = null;
		InputStream objInputStream = new ByteArrayInputStream(
				xmlAsString.getBytes("UTF-8"));
		XmlPullParser objXmlPullParser = Xml.newPullParser();
		objXmlPullParser.setInput(objInputStream, "UTF-8");
		int intEventType = objXmlPullParser.getEventType();

		while (intEventType != XmlPullParser.END_DOCUMENT) {
			switch (intEventType) {
			case XmlPullParser.START_TAG:

				// A "u" element with attributes is a success: fields come from readXMLObject, the
				// code is 1 and the result text greets with getNombreConductor's value.
				if (objXmlPullParser.getName().equals("u")
						&& objXmlPullParser.getAttributeCount() > 0) {

					objBeanUsuario = new BeanUsuario();
					objBeanUsuario.readXMLObject(objXmlPullParser);
					objBeanUsuario.setIdResultado(1);
					objBeanUsuario.setResultado("Bienvenido: "
							+ objBeanUsuario.getNombreConductor());

				}

				// An "e" element carries code -1 and only the text of its "m" attribute; no other
				// fields are read from it.
				if (objXmlPullParser.getName().equals("e")
						&& objXmlPullParser.getAttributeCount() > 0) {

					objBeanUsuario = new BeanUsuario();
					objBeanUsuario.setIdResultado(-1);
					objBeanUsuario.setResultado(objXmlPullParser
							.getAttributeValue(null, "m"));

				}

				break;

			default:
				break;
			}
			intEventType = objXmlPullParser.next();
		}

		System.out.println("XMLDAO.parseXMLUsuario");
		return objBeanUsuario;

	}

	/**
	 * Five tables are cleared before anything is read, so a failed or empty stream leaves them
	 * empty or partly filled; the BeanUbicacion and BeanServicio tables are cleared and no rows
	 * for them are read here.
	 */
	public static synchronized void parseXMLTablas(InputStream ioInputStream,
			Context ioContext) throws Exception {

		Log.v("XMLDAO", "<parseXMLTablas>");
		DALDataMaestra objDALDataMaestra = new DALDataMaestra(ioContext);
		// Eliminar los datos anteriores de las tablas

		objDALDataMaestra.fnEliminarDatosTable(BeanMensaje.class);
		objDALDataMaestra.fnEliminarDatosTable(BeanGeneral.class);
		objDALDataMaestra.fnEliminarDatosTable(BeanSancion.class);
		objDALDataMaestra.fnEliminarDatosTable(BeanUbicacion.class);
		objDALDataMaestra.fnEliminarDatosTable(BeanServicio.class);

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(ioInputStream, "UTF-8");
		int event = parser.getEventType();
		// Bloque principal para realizar el parsing
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				// The three readers share the parser and only move forward, so "mensaje" must come
				// before "general" and that before "sanciones"; a section placed earlier is passed
				// over while the previous reader scans for its own end tag.
				if (parser.getName().compareTo("DATOS") == 0) {

					parseXMLMensaje(parser, objDALDataMaestra);
					parseXMLGeneral(parser, objDALDataMaestra);
					parseXMLSanciones(parser, objDALDataMaestra);

					// Only the first "DATOS" element is processed. The stream is closed here only
					// on normal completion; an exception leaves closing to the caller.
					ioInputStream.close();
					Log.v("XMLDAO", "</parseXMLTablas>");
					return;
				}
				break;
			}
			event = parser.next();
		}

		// Reached when no "DATOS" start tag exists; the tables stay cleared and nothing is
		// inserted.
		ioInputStream.close();
		Log.v("XMLDAO", "</parseXMLTablas>");
		return;
	}

	/**
	 * Unlike parseXMLTablas, only the sanctions table is cleared and refilled.
	 */
	public static synchronized void parseXMLSanciones(
			InputStream ioInputStream, Context ioContext) throws Exception {

		Log.v("XMLDAO", "<parseXMLTablas>");
		DALDataMaestra pdalDataMaestra = new DALDataMaestra(ioContext);
		// Eliminar los datos anteriores de las tablas
		pdalDataMaestra.fnEliminarDatosTable(BeanSancion.class);

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(ioInputStream, "UTF-8");
		int event = parser.getEventType();
		// Bloque principal para realizar el parsing
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if (parser.getName().compareTo("DATOS") == 0) {
					// The reader returns at the end of "sanciones" or of the input, and the stream
					// is closed after either.
					parseXMLSanciones(parser, pdalDataMaestra);
					ioInputStream.close();
					Log.v("XMLDAO", "</parseXMLTablas>");
					return;
				}
				break;
			}
			event = parser.next();
		}

		ioInputStream.close();
		Log.v("XMLDAO", "</parseXMLTablas>");
		return;
	}

	/**
	 * Follows the same pattern for tariffs: the BeanTarifa table is cleared, then "t" elements
	 * after "DATOS" become rows until "tarifas" closes.
	 */
	public static synchronized void parseXMLTarifa(InputStream ioInputStream,
			Context ioContext) throws Exception {

		Log.v("XMLDAO", "<parseXMLTablas>");
		DALDataMaestra pdalDataMaestra = new DALDataMaestra(ioContext);
		// Eliminar los datos anteriores de las tablas
		pdalDataMaestra.fnEliminarDatosTable(BeanTarifa.class);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(ioInputStream, "UTF-8");
		int event = parser.getEventType();
		// Bloque principal para realizar el parsing
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if (parser.getName().compareTo("DATOS") == 0) {
					parseXMLTarifas(parser, pdalDataMaestra);
					ioInputStream.close();
					Log.v("XMLDAO", "</parseXMLTablas>");
					return;
				}
				break;
			}
			event = parser.next();
		}

		ioInputStream.close();
		Log.v("XMLDAO", "</parseXMLTablas>");
		return;
	}

	/**
	 * Clears messages with fnEliminarDatosTableMsg rather than the general table delete. Rows are
	 * then inserted through fnMapearDatosGRMensajes.
	 */
	public static synchronized void parseXMLMensajes(InputStream ioInputStream,
			Context ioContext) throws Exception {

		Log.v("XMLDAO", "<parseXMLTablas>");
		DALDataMaestra pdalDataMaestra = new DALDataMaestra(ioContext);
		// Eliminar los datos anteriores de las tablas
		pdalDataMaestra.fnEliminarDatosTableMsg(BeanMensaje.class);

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(ioInputStream, "UTF-8");
		int event = parser.getEventType();
		// Bloque principal para realizar el parsing
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				// Rows come from "mensajes" elements here, not from the "dmsg" elements read by
				// parseXMLMensaje.
				if (parser.getName().compareTo("DATOS") == 0) {
					parseXMLMensajes(parser, pdalDataMaestra);
					ioInputStream.close();
					Log.v("XMLDAO", "</parseXMLTablas>");
					return;
				}
				break;
			}
			event = parser.next();
		}

		ioInputStream.close();
		Log.v("XMLDAO", "</parseXMLTablas>");
		return;
	}

	/**
	 * Service rows go through DalRegistro instead of DALDataMaestra. fnDeleteServicios runs before
	 * parsing, so a failure partway leaves only the rows inserted before it.
	 */
	public static synchronized void parseXMLServicios(InputStream ioInputStream,
			Context ioContext) throws Exception {

		Log.v("XMLDAO", "<parseXMLTablas>");
		DalRegistro pdalDataServicio = new DalRegistro(ioContext);
		// Eliminar los datos anteriores de las tablas

		pdalDataServicio.fnDeleteServicios();

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(ioInputStream, "UTF-8");
		int event = parser.getEventType();
		// Bloque principal para realizar el parsing
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if (parser.getName().compareTo("DATOS") == 0) {
					parseXMLServicios(parser, pdalDataServicio);
					ioInputStream.close();
					Log.v("XMLDAO", "</parseXMLTablas>");
					return;
				}
				break;
			}
			event = parser.next();
		}

		ioInputStream.close();
		Log.v("XMLDAO", "</parseXMLTablas>");
		return;
	}

	/**
	 * Follows the same flow as parseXMLServicios, but "s" elements become BeanPagoServ payment
	 * rows after fnDeleteLiquidacion clears the previous ones.
	 */
	public static synchronized void parseXMLServiciosPago(InputStream ioInputStream,
			Context ioContext) throws Exception {

		Log.v("XMLDAO", "<parseXMLTablas>");
		DalRegistro pdalDataServicio = new DalRegistro(ioContext);
		// Eliminar los datos anteriores de las tablas

		pdalDataServicio.fnDeleteLiquidacion();

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(ioInputStream, "UTF-8");
		int event = parser.getEventType();
		// Bloque principal para realizar el parsing
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if (parser.getName().compareTo("DATOS") == 0) {
					parseXMLServiciosPago(parser, pdalDataServicio);
					ioInputStream.close();
					Log.v("XMLDAO", "</parseXMLTablas>");
					return;
				}
				break;
			}
			event = parser.next();
		}

		ioInputStream.close();
		Log.v("XMLDAO", "</parseXMLTablas>");
		return;
	}

	/**
	 * Parsing de los tags "dmsg" hasta el cierre del tag "mensaje".
	 * 
	 * @param pParser
	 *            Parametro XML.
	 * @param pdalDataMaestra
	 *            objeto de acceso a datos
	 * @throws XmlPullParserException
	 *             error en el tratamiento de Pull parser
	 * @throws IOException
	 *             error en el tratamiento de IO
	 * @throws DALGestor.DALException
	 */

	private synchronized static void parseXMLMensaje(XmlPullParser pParser,
			DALDataMaestra pdalDataMaestra) throws XmlPullParserException,
			IOException, DALGestor.DALException {

		Log.v("XMLDAO", "<parseXMLMensaje>");
		BeanMensaje objBeanMensaje;
		// Ends only on the END_TAG named "mensaje". The END_TAG test comes first, so getName is
		// never called on a text event, where it would return null.
		while (pParser.getEventType() != XmlPullParser.END_TAG
				|| !pParser.getName().equals("mensaje")) {
			// Each "dmsg" start tag becomes one message row; readXMLObject reads it while the
			// parser sits on that tag.
			if (pParser.getEventType() == XmlPullParser.START_TAG
					&& pParser.getName().equals("dmsg")) {
				objBeanMensaje = new BeanMensaje();
				objBeanMensaje.readXMLObject(pParser);
				pdalDataMaestra.fnMapearDatosGRMensaje(objBeanMensaje);
			}
			// Entered with the parser on the "DATOS" start tag, so the first pass only advances.
			pParser.next();
		}
		Log.v("XMLDAO", "</parseXMLRuta>");
	}

	private synchronized static void parseXMLGeneral(XmlPullParser pParser,
			DALDataMaestra pdalDataMaestra) throws XmlPullParserException,
			IOException, DALGestor.DALException {

		Log.v("XMLDAO", "<parseXMLGeneral>");
		BeanGeneral objBeanGeneral;
		// Stops on the "general" end tag and leaves the parser there, which is where
		// parseXMLSanciones picks up.
		while (pParser.getEventType() != XmlPullParser.END_TAG
				|| !pParser.getName().equals("general")) {
			// Each "dgen" start tag becomes one general-data row.
			if (pParser.getEventType() == XmlPullParser.START_TAG
					&& pParser.getName().equals("dgen")) {
				objBeanGeneral = new BeanGeneral();
				objBeanGeneral.readXMLObject(pParser);
				pdalDataMaestra.fnMapearDatosGRGeneral(objBeanGeneral);
			}
			pParser.next();
		}
		Log.v("XMLDAO", "</parseXMLGeneral>");
	}

	/**
	 * <p>
	 * Parsing de los tags "dsancion" hasta el cierre del tag "sanciones".
	 */

	private synchronized static void parseXMLSanciones(XmlPullParser pParser,
			DALDataMaestra pdalDataMaestra) throws XmlPullParserException,
			IOException, DALGestor.DALException {
		Log.v("XMLDAO", "<parseXMLSuministro>");
		BeanSancion objBeanSancion;
		int event = pParser.getEventType();
		// Unlike the two readers before it, this one also stops at END_DOCUMENT, so a missing
		// "sanciones" end tag makes it consume the rest of the input and return normally.
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				// compareTo equal to 0 is an exact, case-sensitive name match, the same as equals.
				if (pParser.getName().compareTo("dsancion") == 0) {
					objBeanSancion = new BeanSancion();
					objBeanSancion.readXMLObject(pParser);
					pdalDataMaestra.fnMapearDatosGRSancion(objBeanSancion);
				}
				break;
			case XmlPullParser.END_TAG:
				// Verificamos si termino el procesamiento del tag
				if (pParser.getName().compareTo("sanciones") == 0) {
					Log.v("XMLDAO", "</parseXMLSuministro>");
					return;
				}
				break;
			}
			event = pParser.next();
		}
		Log.v("XMLDAO", "</parseXMLSuministro>");
	}

	private synchronized static void parseXMLTarifas(XmlPullParser pParser,
			DALDataMaestra pdalDataMaestra) throws XmlPullParserException,
			IOException, DALGestor.DALException {
		Log.v("XMLDAO", "<parseXMLTarifas>");
		BeanTarifa objBeanTarifa;
		int event = pParser.getEventType();
		// Starting from the current event means the "DATOS" tag itself is tested; it matches
		// neither "t" nor "tarifas", so the loop just moves past it.
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				// Every "t" start tag in the section becomes a tariff row, with or without
				// attributes.
				if (pParser.getName().compareTo("t") == 0) {
					objBeanTarifa = new BeanTarifa();
					objBeanTarifa.readXMLObject(pParser);
					pdalDataMaestra.fnMapearDatosGRTarifa(objBeanTarifa);
				}
				break;
			case XmlPullParser.END_TAG:
				// Verificamos si termino el procesamiento del tag
				if (pParser.getName().compareTo("tarifas") == 0) {
					Log.v("XMLDAO", "</parseXMLTarifas>");
					return;
				}
				break;
			}
			event = pParser.next();
		}
		Log.v("XMLDAO", "</parseXMLTarifas>");
	}

	private synchronized static void parseXMLMensajes(XmlPullParser pParser,
			DALDataMaestra pdalDataMaestra) throws XmlPullParserException,
			IOException, DALGestor.DALException {
		Log.v("XMLDAO", "<parseXMLMensajes>");
		BeanMensaje objBeanMensaje;
		int event = pParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				// Each "mensajes" start tag becomes a row through fnMapearDatosGRMensajes; reading
				// ends at END_DOCUMENT or at the end tag tested in the END_TAG case.
				if (pParser.getName().compareTo("mensajes") == 0) {
					objBeanMensaje = new BeanMensaje();
					objBeanMensaje.readXMLObject(pParser);
					pdalDataMaestra.fnMapearDatosGRMensajes(objBeanMensaje);
				}
				break;
			case XmlPullParser.END_TAG:
				// Verificamos si termino el procesamiento del tag
				if (pParser.getName().compareTo("sanciones") == 0) {
					Log.v("XMLDAO", "</parseXMLSuministro>");
					return;
				}
				break;
			}
			event = pParser.next();
		}
		Log.v("XMLDAO", "</parseXMLSuministro>");
	}

	private synchronized static void parseXMLServicios(XmlPullParser pParser,
			DalRegistro pdalDataServicio) throws XmlPullParserException,
			IOException, DALGestor.DALException {
		Log.v("XMLDAO", "<parseXMLSuministro>");

		int event = pParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				// Only "s" elements that carry attributes are stored, one service row per element
				// through fnInsRegistroServicio.
				if (pParser.getName().equals("s")
						&& pParser.getAttributeCount() > 0) {
					BeanServicio objServicio = new BeanServicio();
					Log.w("ingresa parseo", "1");
					objServicio.readXMLObject(pParser);
					pdalDataServicio.fnInsRegistroServicio(objServicio);
				}
				break;
			case XmlPullParser.END_TAG:
				// Verificamos si termino el procesamiento del tag
				if (pParser.getName().compareTo("sanciones") == 0) {
					Log.v("XMLDAO", "</parseXMLSuministro>");
					return;
				}
				break;
			}
			event = pParser.next();
		}
		Log.v("XMLDAO", "</parseXMLSuministro>");
	}

	private synchronized static void parseXMLServiciosPago(XmlPullParser pParser,
			DalRegistro pdalDataServicio) throws XmlPullParserException,
			IOException, DALGestor.DALException {
		Log.v("XMLDAO", "<parseXMLServiciosPago>");
		int event = pParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				// The tag name is the same "s" that service rows use, so the calling method alone
				// decides these are payments; each one with attributes is stored through
				// fnInsRegistroPago.
				if (pParser.getName().equals("s")
						&& pParser.getAttributeCount() > 0) {
					BeanPagoServ objPago = new BeanPagoServ();
					objPago.readXMLObject(pParser);
					pdalDataServicio.fnInsRegistroPago(objPago);
				}
				break;
			case XmlPullParser.END_TAG:
				// Verificamos si termino el procesamiento del tag
				if (pParser.getName().compareTo("sanciones") == 0) {
					Log.v("XMLDAO",
							"</parseXMLServiciosPago>");
					return;
				}
				break;
			}
			event = pParser.next();
		}
		Log.v("XMLDAO", "</parseXMLServiciosPago>");
	}

	/**
	 * Appends each service's writeXMLObject output, in list order, inside a single "ls" root. An
	 * empty list gives "<ls></ls>" and a null list throws.
	 */
	public synchronized static String fnWriteXMLServicio(
			List<BeanServicio> poLstTransaccion) throws Exception {

		StringBuffer objStringBuffer = new StringBuffer();
		objStringBuffer.append("<ls>");
		Iterator<BeanServicio> oIterator = poLstTransaccion.iterator();
		BeanServicio objBeanTransaccionDR;

		while (oIterator.hasNext()) {

			objBeanTransaccionDR = oIterator.next();
			objStringBuffer.append(objBeanTransaccionDR.writeXMLObject());

		}

		objStringBuffer.append("</ls>");

		return objStringBuffer.toString();
	}
	

	/**
	 * Collects the "m" attribute of every "r" start tag, one per line, and skips empty ones. With
	 * "r" tags m="A", m="" and m="B" the result is "A\nB\n"; a response with no "r" tags gives "".
	 */
	public static String parseXMLResServicio(String xmlAsString) throws Exception {

		System.out.println("xmlDAO.parseXMLServicio");
		StringBuffer objStringBuffer = new StringBuffer();
		InputStream objInputStream = new ByteArrayInputStream(xmlAsString.getBytes());
		XmlPullParser objXmlPullParser = Xml.newPullParser();
		objXmlPullParser.setInput(objInputStream, "ISO-8859-1");
		String vmensaje = "";
		
		// next() runs before the check, so the initial START_DOCUMENT event is never tested. The
		// loop stops once next() reaches END_DOCUMENT.
		while (objXmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
			objXmlPullParser.next();
			
			if (objXmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				if (objXmlPullParser.getName().equals("r")) {
					Log.i("Respuesta", "Regreso del server");
					vmensaje = objXmlPullParser.getAttributeValue(null, "m");
					if(!vmensaje.equals("")){
						objStringBuffer.append(vmensaje).append('\n');
					}
				}
			}
		}
					
		return objStringBuffer.toString();
	}

	/**
	 * Returns false at the first "e" start tag and true only after the whole response parses
	 * without one; a malformed response throws instead of returning either value.
	 */
	public static boolean fnParseMensajeFoto(String xmlAsString) throws Exception{

		boolean validar = true;
					System.out.println("xmlDAO.fnParseMensajeFoto");
					InputStream objInputStream = new ByteArrayInputStream(xmlAsString.getBytes());
					XmlPullParser objXmlPullParser = Xml.newPullParser();
					objXmlPullParser.setInput(objInputStream, "ISO-8859-1");
					
					while (objXmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
						
						
					// Advancing before the check skips START_DOCUMENT, as in parseXMLResServicio.
					objXmlPullParser.next();

					// Un tag "e" en la respuesta indica que la foto no se inserto
					if (objXmlPullParser.getEventType() == XmlPullParser.START_TAG) {
					if(objXmlPullParser.getName().equals("e")){
						System.out.println("Respuesta server Foto Inserto: " + false);
						validar = false;
						return validar;
						}
					}
		}

		System.out.println("Respuesta server Foto Inserto: " + true);
		return validar;
		
	

	}
	
	
}
