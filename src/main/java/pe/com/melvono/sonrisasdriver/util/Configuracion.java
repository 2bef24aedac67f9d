/*
 * Holds the app's fixed constants and builds server addresses from a properties file. fnUrl,
 * fnServerBD and the four database getters each call Utilitario.readProperties with the given
 * Context and return one key's value; fnUrl and fnServerBD pick a primary or a secondary key from
 * the ip argument. The rest are fixed values: unit and service state labels with their matching
 * flag codes, preference keys, intent actions and notification ids. displayMessage broadcasts a
 * text under DISPLAY_MESSAGE_ACTION so it can be shown on screen.
 */
package pe.com.melvono.sonrisasdriver.util;

import android.content.Context;
import android.content.Intent;

import java.util.Properties;

import pe.com.melvono.sonrisasdriver.Manifest;

public class Configuracion {
    
	/**
	 * Escaped as a regular expression because String.split takes a regex; a bare pipe is an empty
	 * alternation and would split between every character.
	 */
	public static final String CONS_STRING_SEPARATOR = "\\|";	
	
	public static final String CONS_ENVIADO = "enviado";
	
	/**
	 * Cantidad de caracteres por linea.
	 */
	public static final int CARACTERES_POR_LINEA = 25;
	
	/**
	 * fnUrl maps each value to one server page; a value added here without a matching branch there
	 * makes fnUrl return an empty string.
	 */
	public enum EnumUrl {LOGIN,ACTIVAR,SINTODO,GRABARPROCESO,GRABARPENDENTE,GRABARFOTO,GUARDABACKUPBDMOVIL,REGISTROGCM,CONSULTASERVICIO,
					   CONSULTASANCIONES,SERVICIOLIBRE,CONSULTASERVICIOS,CONSULTALIQUIDACION,CONSULTAMENSAJES,CONSULTATARIFAS,CONSULTATARIFASNEW, 
					   ACTUALIZARCLAVE,ACTUALIZARESTADO, CONSULTAFACTURACION,REGISTRAFACTURACION,REPORTEFACTURACION,CONSULTAUNIDAD,
					   NOTIFICARPAGO,VALIDARPAGO};	
	
	public static final String CONSPRECODUSUARIO		  =  "CodUsuario";	
	public static final String KEYPRE_USUARIO             =  "BeanUsuario";	
	public static final String CONSPREUSURESETEADO	      =  "UsuarioResseteado";	
	public static final String CONSPRECODGUARDADO  		  =  "CodUsuarioGuardado";
	
	/**
	 * 120000 ms is 120 seconds, two minutes.
	 */
	public static final int TIEMPOTIMEOUT =120000; //mili segundos 
	
	/** GCM
	 * */
	
	// Google project id
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "pe.com.melvono.sonrisasdriver.act.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";		
	
	public static final boolean CONSGPSHABILITADO=true;
	
	
	/**
	 * 
	 * estados de la unidad
	 */
	
	
	public static final String ESTADO_FUERA_DE_SERVICIO="FUERA DE SERVICIO";
	/**
	 * ESTADO_EN_SERVICIO and ESTADO_ACTIVAR hold the same text, so comparing labels cannot tell
	 * them apart; only their flags, 001 and 003, differ.
	 */
	public static final String ESTADO_EN_SERVICIO="DISPONIBLE";
	public static final String ESTADO_CON_SERVICIO="CON SERVICIO";	
	public static final String ESTADO_ACTIVAR="DISPONIBLE";
	public static final String ESTADO_SUSPENDER="SUSPENDIDO";
	
	
	/**
	 * 
	 * flags de la unidad
	 */
	public static final String FLAG_FUERA_DE_SERVICIO="999";
	public static final String FLAG_EN_SERVICIO="001";
	public static final String FLAG_CON_SERVICIO="004";
	
	public static final String FLAG_ACTIVAR="003";
	public static final String FLAG_SUSPENDER="002";
	
	//flag que identifica la unidad activa
	public static final String FLAG_ACTIVO="1";		
	
	/**
	 * 
	 * estados del servicio
	 */
	public static final String ESTADO_RECHAZAR="RECHAZAR";
	public static final String ESTADO_CONFIRMAR="CONFIRMAR";
	public static final String ESTADO_TERMINAR="TERMINAR";
	public static final String ESTADO_PAGAR="REGISTRAR PAGO";
	public static final String ESTADO_ASIGNADO="ASIGNADO";
	public static final String ESTADO_CANCELAR="CANCELAR";
	public static final String ESTADO_PERDIDO="PERDIDO";
	public static final String ESTADO_LLEGA_PUNTO="LLEGA PUNTO";
	public static final String ESTADO_SUBE_PASAJERO="SUBE PASAJERO";
	
	
	
	/**
	 * 
	 * flags del servicio
	 */
	public static final String FLAG_SERVICIO_PERDIDO="03";
	/**
	 * Service flags are compared as text, so the leading zero is part of the value: 01 is not
	 * equal to 1.
	 */
	public static final String FLAG_SERVICIO_CANCELAR="04";
	public static final String FLAG_SERVICIO_CONFIRMAR="05";
	public static final String FLAG_SERVICIO_RECHAZAR="06";
	public static final String FLAG_SERVICIO_TERMINAR="07";	
	public static final String FLAG_SERVICIO_ASIGNADO="01";
	public static final String FLAG_SERVICIO_LLEGA_PUNTO="09";
	public static final String FLAG_SERVICIO_SUBE_PASAJERO="02";
	
	public static String fnUrl(Context poContext,EnumUrl poEnumUrl, String ip){	
		String lsUrl="";
		Properties loProperties= pe.com.torlalin.android.util.Utilitario.readProperties(poContext);
		//Configuraciones URL
		String ipiis;
		// Only the exact string 1 selects IP_SERVER; any other value selects IP_SERVER2, and a
		// null ip throws NullPointerException.
		if (ip.equals("1")) {
			ipiis=loProperties.getProperty("IP_SERVER");
		}else {
			ipiis=loProperties.getProperty("IP_SERVER2");
		}		
		
		// getProperty returns null for a missing key, and concatenation would then put the text
		// null where the host belongs.
		String lsRuta="http://"+ipiis+"/";
				
		// Comparing enum constants with == is reliable; a null poEnumUrl matches no branch and
		// leaves lsUrl empty.
		if (poEnumUrl==EnumUrl.LOGIN) {
			lsUrl=lsRuta+"loginAndroidNew.aspx";
		}else if(poEnumUrl==EnumUrl.ACTIVAR) {
			lsUrl=lsRuta+"ActivarEstadoUnidad.aspx";
		}else if(poEnumUrl==EnumUrl.SINTODO) {
			lsUrl=lsRuta+"SincroInicial.aspx";
		}else if(poEnumUrl==EnumUrl.GRABARPROCESO) {
			lsUrl=lsRuta+"ActualizacionEstadoServicio.aspx";
		}else if(poEnumUrl==EnumUrl.GRABARPENDENTE) {
			lsUrl=lsRuta+"enviardatos.aspx";
		}else if(poEnumUrl==EnumUrl.REGISTROGCM) {
			lsUrl=lsRuta+"RegistroPush.aspx";
		}
		else if(poEnumUrl==EnumUrl.GRABARFOTO) {
			lsUrl=lsRuta+"registrarFotoReparto.ashx";
		}else if(poEnumUrl==EnumUrl.CONSULTASERVICIO) {
			lsUrl=lsRuta+"AsignacionServicio.aspx";
		}else if(poEnumUrl==EnumUrl.CONSULTASANCIONES) {
			lsUrl=lsRuta+"ConsultaSanciones.aspx";		
		}else if(poEnumUrl==EnumUrl.CONSULTASERVICIOS) {
			lsUrl=lsRuta+"ReporteServicios.aspx";					
		}else if(poEnumUrl==EnumUrl.CONSULTALIQUIDACION) {
			lsUrl=lsRuta+"ReporteLiquidacion.aspx";						
		}else if(poEnumUrl==EnumUrl.CONSULTAMENSAJES) {
			lsUrl=lsRuta+"ConsultaMensajes.aspx";		
		}else if(poEnumUrl==EnumUrl.CONSULTATARIFAS) {
			lsUrl=lsRuta+"ConsultaTarifa.aspx";		
		}else if(poEnumUrl==EnumUrl.CONSULTATARIFASNEW) {
			lsUrl=lsRuta+"ConsultaTarifaNewSI2.aspx";
		}else if(poEnumUrl==EnumUrl.CONSULTAUNIDAD) {
			lsUrl=lsRuta+"ConsultaUnidad.ashx";
		}else if(poEnumUrl==EnumUrl.CONSULTAFACTURACION) {
			lsUrl=lsRuta+"ConsultaFacturacion.ashx";
		}else if(poEnumUrl==EnumUrl.REGISTRAFACTURACION) {
			lsUrl=lsRuta+"RegistroFacturacion.ashx";
		}else if(poEnumUrl==EnumUrl.REPORTEFACTURACION) {
			lsUrl=lsRuta+"ReporteFacturacion.ashx";
		}else if(poEnumUrl==EnumUrl.NOTIFICARPAGO) {
			lsUrl=lsRuta+"NotificarPago.ashx";
		}else if(poEnumUrl==EnumUrl.VALIDARPAGO) {
			lsUrl=lsRuta+"ValidarPago.ashx";
		}else if(poEnumUrl==EnumUrl.SERVICIOLIBRE) {
			lsUrl=lsRuta+"RegistrarServicioLibre.aspx";		
		}else if(poEnumUrl==EnumUrl.ACTUALIZARCLAVE) {
			lsUrl=lsRuta+"ActualizarCodigo.ashx";				
		}
		//Url para estado del servicio
		else if(poEnumUrl==EnumUrl.ACTUALIZARESTADO){
			lsUrl=lsRuta+"ActualizacionEstado.aspx";
		}
		//Url para backup de BD movil
		else if(poEnumUrl==EnumUrl.GUARDABACKUPBDMOVIL){
			lsUrl=lsRuta+"GuardaBDMovil.ashx";
		}
		return lsUrl;
	}
	
	/**
	 * Uses the same rule as fnUrl: ip equal to 1 reads SERVER_DB, any other value reads
	 * SERVER_DB2, and the raw value is returned, null if the key is absent.
	 */
	public static String fnServerBD(Context poContext,String ip){	
		Properties loProperties= pe.com.torlalin.android.util.Utilitario.readProperties(poContext);
		//Configuraciones DB
		String serverDB;
		if (ip.equals("1")) {
			serverDB=loProperties.getProperty("SERVER_DB");
		}else {
			serverDB=loProperties.getProperty("SERVER_DB2");
		}				
		return serverDB;
	}
	
	/**
	 * This getter and the three below call readProperties again on every call and return one raw
	 * value, null when the key is absent; this class caches nothing.
	 */
	public static String fnServerInstancia(Context poContext){
		Properties loProperties= pe.com.torlalin.android.util.Utilitario.readProperties(poContext);
		return loProperties.getProperty("INSTANCIA");
	}
	
	// Devuelve el nombre de la BD
	public static String fnNombreBD(Context poContext){
		Properties loProperties= pe.com.torlalin.android.util.Utilitario.readProperties(poContext);
		return loProperties.getProperty("BASEDATOS");
	}
	
	// Devuelve el usuario de la BD
	public static String fnUsuarioBD(Context poContext){
		Properties loProperties= pe.com.torlalin.android.util.Utilitario.readProperties(poContext);
		return loProperties.getProperty("USUARIO");
	}
	
	// Devuelve la contraseña de la BD
	public static String fnClaveBD(Context poContext){
		Properties loProperties= pe.com.torlalin.android.util.Utilitario.readProperties(poContext);
		return loProperties.getProperty("CLAVE");
	}
	
	 // Notifies UI to display a message.
    public static void displayMessage(Context context, String message) {
        // Receivers read the text back under the EXTRA_MESSAGE key.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // Only the app's own receivers, which hold its signature permission, receive it.
        context.sendBroadcast(intent, Manifest.permission.C2D_MESSAGE);
    }
    
    
    /**
     * Fields of an interface are implicitly public static final, so these act as constants; the
     * GPS and UBIBD actions come in start and stop pairs.
     */
    public interface ACTION {
        public static String MAIN_ACTION = "pe.com.melvono.sonrisasdriver.main";
        public static String STARTFOREGROUND_GPS_ACTION = "pe.com.melvono.sonrisasdriver.startforegroundGPS";
        public static String STARTFOREGROUND_UBIBD_ACTION = "pe.com.melvono.sonrisasdriver.startforegroundUBIBD";
        public static String STOPFOREGROUND_GPS_ACTION = "pe.com.melvono.sonrisasdriver.stopforegroundGPS";
        public static String STOPFOREGROUND_UBIBD_ACTION = "pe.com.melvono.sonrisasdriver.stopforegroundUBIBD";
    }
    /**
     * Android replaces a notification posted under an id that is already showing, so the two
     * foreground services need distinct ids to keep separate notifications.
     */
    public interface NOTIFICATION_ID {
        public static int FOREGROUND_SERVICE_GPS = 101;
        public static int FOREGROUND_SERVICE_UBI_BD = 102;
    }
}
