package pe.com.melvono.sonrisasdriver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Clase que maneja el Ciclo tanto del servicio como de la BD 
 */
public class CicloGestor {
	
	
	//Clave con la que guardamos el ciclo en las preferencias
	private static final String CONS_SHAREDPREF_CICLO = "cicloShared";
	
	/**
	 * Este metodo devuelve el ciclo actual
	 * @return
	 */
	
	public static String fnCicloActual(Context poContext){
		Log.v("CicloGestor","fnCicloActual");
		String lsCiclo;
		SharedPreferences loSharedPreferences;		
		// Both methods must use this same file name and key, or the saved cycle is not found.
		loSharedPreferences = poContext.getSharedPreferences("Actual",Context.MODE_PRIVATE);
		// Returns an empty string until subIniCiclo has stored a cycle.
		lsCiclo = loSharedPreferences.getString(CONS_SHAREDPREF_CICLO, ""); //<--- el valor por defecto en caso de no haberse guardado nada
		return lsCiclo;
	}
	
	/**
	 * Metodo que guarda en preferences el ciclo por el que empieza el servicio
	 */
	public static void subIniCiclo(Context poContext,String psCiclo){
		Log.v("CicloGestor","subIniCiclo");
		
		SharedPreferences loSharedPreferences;		
		loSharedPreferences = poContext.getSharedPreferences("Actual",Context.MODE_PRIVATE);
		
		//Instanciamos un Editor
		SharedPreferences.Editor loEditor = loSharedPreferences.edit();
		//Añadimos el elemento
		loEditor.putString(CONS_SHAREDPREF_CICLO, psCiclo);
		//Guardamos el Editor
		loEditor.commit();

	}
	/**
	 * Metodo que verifica que el ciclo general del servicio es igual al ciclo del cual empezo
	 * @param psCicloGeneral
	 * @return
	 */
	
	public static boolean fnVerCiclo(Context poContext,String psCicloGeneral){
		Log.v("CicloGestor","fnVerCiclo");
		String lsCicloPreferences;
		lsCicloPreferences = fnCicloActual(poContext);
		// The comparison ignores case, and a null psCicloGeneral throws NullPointerException.
		return psCicloGeneral.equalsIgnoreCase(lsCicloPreferences);
	}
	
	/**
	 * Interfaz para el evento
	 * @see pe.com.melvono.sonrisasdriver.util.CicloGestor.subExecuteCiclo
	 *
	 */
	public interface CicloListener 
	{
		/**
		 * Interfaz, debe ser implementado por la actividad
		 */
		public void subPerformListener(Context poContext);
	}
	/**
	 * Metodo que ejecuta el listener recibido con el contexto dado
	 */
	
	public static void subExecuteCiclo(Context poContext,
			CicloListener poCicloListener){
		Log.v("CicloGestor","subExecuteCiclo");
		// The listener runs at once on the caller's thread, and a null listener throws
		// NullPointerException.
		poCicloListener.subPerformListener(poContext);
	}
	
}
