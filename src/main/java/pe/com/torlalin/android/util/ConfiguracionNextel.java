package pe.com.torlalin.android.util;

/**
 * Constantes del framework.
 */
public class ConfiguracionNextel {

	/** Archivo de propiedades en assets con los servidores y la base de datos */
	public static final String CONSPROPERTYFILE = "configuracion.properties";

	/** Tipo de pantalla que recibe el resultado http */
	public enum EnumTipActividad { NEXACTIVITY, NEXLISTACTIVITYBASIC, NEXLISTACTIVITY }

	/** Tipo de conexion; el ordinal se guarda en la preferencia keypre_tipconeccion */
	public enum EnumTipConexion { CONHTTP, CONBLUETOOTH }

	/** Rol con el que se abren las preferencias */
	public enum EnumRolPreferencia { ADMINISTRADOR, USUARIO }
}
