package pe.com.torlalin.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import pe.com.torlalin.android.R;

/**
 * Clase Utilitario.
 */
public class Utilitario {
	
	/**
	 * Convertir Stream En String .
	 *
	 * @param is the is
	 * @param piLongitud the pi longitud
	 * @return the string
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static String fnInputStreamToString(InputStream is, int piLongitud)
			throws IOException {
		// Reads in blocks of up to 1000 bytes until read returns -1; piLongitud only sizes the
		// builder up front and does not limit how much is read.
		StringBuilder loSB = new StringBuilder(piLongitud);
		byte[] bytes = new byte[1000];
		int numRead;

		while ((numRead = is.read(bytes)) >= 0) {
			// Each block is decoded separately with the platform charset, so a multi-byte
			// character split across two blocks is decoded as two broken pieces.
			loSB.append(new String(bytes, 0, numRead));
		}

		return loSB.toString();
	}

	/**
	 * Valida conexion de red
	 * 
	 * @param poContext
	 * @return boolean
	 */
	public static boolean fnVerSignal(Context poContext) {
		boolean lbResultado = true;
		ConnectivityManager loConnectivityManager = (ConnectivityManager) poContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager loTelephonyManager = (TelephonyManager) poContext.getSystemService(Context.TELEPHONY_SERVICE);
		Log.v("Utilitario", "Operador:" + loTelephonyManager.getNetworkOperator());
		Log.v("Utilitario", "Operador sim:" + loTelephonyManager.getSimOperatorName());
		
		boolean lbWifi;
		boolean lbconData;
		boolean lbCon3g = false;
		
		// Data states other than connected or disconnected, such as connecting or suspended, leave
		// lbCon3g false.
		if (loTelephonyManager.getDataState() == (TelephonyManager.DATA_CONNECTED)) {
			lbCon3g = true;
		} else if (loTelephonyManager.getDataState() == (TelephonyManager.DATA_DISCONNECTED)) {
			lbCon3g = false;
		}
		lbconData = false;
		try {
			// getActiveNetworkInfo returns null when no network is active; the resulting
			// NullPointerException is caught and lbconData stays false.
			NetworkInfo loNetworkInfo = loConnectivityManager.getActiveNetworkInfo();
			
			if (loNetworkInfo.isConnected()) {
				lbconData = true;
			} else {
				lbconData = false;
			}
		}catch (SecurityException e) {
		} catch (NullPointerException e) {
		}
		lbWifi = false;
		try {
			// The Wi-Fi lookup is separate from the active network, so a connected Wi-Fi counts
			// even when another network is the active one.
			NetworkInfo loNetworkInfo = loConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (loNetworkInfo.isConnected()) {
				lbWifi = true;
			} else {
				lbWifi = false;
			}
		} catch (SecurityException e) {
			Log.v("XXX", e.getMessage());
			lbWifi = false;
		} catch (NullPointerException e) {
			Log.v("XXX", e.getMessage());
		}
		// Any one of the three sources is enough to report a connection.
		lbResultado = lbWifi || lbconData || lbCon3g;
		
		return lbResultado;
	}	

	
	/**
	 * Valida si operador
	 * 
	 * @param poContext
	 * @return boolean
	 */
	public static boolean fnVerOperador(Context poContext){
		
		boolean lbResultado;
		TelephonyManager loTelephonyManager;
		Log.w("Operador", "xxx");
		
		// Online, the live SIM operator name decides the result, and an accepted name is cached.
		// Offline, only the cached name is checked.
		if ( fnVerSignal(poContext ) ) {
			loTelephonyManager = (TelephonyManager) poContext.getSystemService(Context.TELEPHONY_SERVICE);
			Log.w("Operador", loTelephonyManager.getSimOperatorName().toUpperCase());
			if ( loTelephonyManager.getSimOperatorName().toUpperCase().equals("NEXTEL" ) || loTelephonyManager.getSimOperatorName().toUpperCase().equals("ANDROID" ) || loTelephonyManager.getSimOperatorName().toUpperCase().equals("ENTEL" )) {
				lbResultado = true;
				SharedPreferences loSharedPreferences;
				loSharedPreferences = poContext.getSharedPreferences("operador", Context.MODE_PRIVATE);
				SharedPreferences.Editor loEditor;
				loEditor =loSharedPreferences.edit();
				// The upper-cased operator name is stored under the key "Nextel" in the "operador"
				// preferences. The offline branch below reads this same file and key.
				loEditor.putString("Nextel", loTelephonyManager.getSimOperatorName().toUpperCase());
				loEditor.commit();
			} else{
				lbResultado= false;
			}
		} else {
			loTelephonyManager= (TelephonyManager) poContext.getSystemService(Context.TELEPHONY_SERVICE);
			Log.w("Operador", loTelephonyManager.getSimOperatorName().toUpperCase());
			// The offline check accepts only a cached NEXTEL or ENTEL. A cached ANDROID is
			// accepted online but not here.
			if (( poContext.getSharedPreferences("operador", Context.MODE_PRIVATE)).getString("Nextel", "").equals("NEXTEL") || poContext.getSharedPreferences("operador", Context.MODE_PRIVATE).getString("Nextel", "").equals("ENTEL")) {
				lbResultado = true;
			}
			else {
				lbResultado = false;
			}
		}
		return lbResultado;
	}
	

	/**
	 * Devuelve Modelo Equipo
	 * 
	 * @param poContext
	 * @return String 
	 */
	public static String fnModeloEquipo(Context poContext) {
		String lsDispositivo = Build.BRAND + "-" + Build.MODEL;
		// The brand and model are URL-encoded so spaces and symbols can be placed in a query
		// string. For example "acme-Model X" becomes "acme-Model%20X".
		return Uri.encode(lsDispositivo);
	}
	
	/**
	 * Devuelve Numero de Equipo
	 * 
	 * @param poContext
	 * @return String
	 */
	public static String fnNumEquipo(Context poContext){
		TelephonyManager loTelephonyManager;
		String lsRespuesta;
		loTelephonyManager = (TelephonyManager) poContext.getSystemService(Context.TELEPHONY_SERVICE);
		// The "+" of an international number is removed, so "+51999..." becomes "51999...". A SIM
		// that does not store its number gives "".
		lsRespuesta = loTelephonyManager.getLine1Number();
		lsRespuesta = lsRespuesta == null ? "" : lsRespuesta.replace("+", "");
		return lsRespuesta;
	}
	
	/**
	 * Devuelve Num IMEI
	 * 
	 * @param poContext
	 * @return String
	 */
	public static String fnNumIMEI(Context poContext){
		TelephonyManager loTelephonyManager;
		String lsRespuesta;
		loTelephonyManager = (TelephonyManager) poContext.getSystemService(Context.TELEPHONY_SERVICE);
		lsRespuesta = loTelephonyManager.getDeviceId();
		return lsRespuesta;
	}
	
	/**
	 * Devuelve Num de la SIM
	 * 
	 * @param poContext
	 * @return String
	 */
	public static String fnNumSim(Context poContext){
		TelephonyManager loTelephonyManager;
		String lsRespuesta;
		loTelephonyManager = (TelephonyManager) poContext.getSystemService(Context.TELEPHONY_SERVICE);
		lsRespuesta  = loTelephonyManager.getSimSerialNumber();
		return lsRespuesta;
	}
	
	
	/**
	 * Respaldar base de datos .
	 *
	 * @throws IOException
	 */
	public static void backupDatabase() throws IOException {
		// Open your local db as the input stream
		String inFileName = "/data/data/pe.com.torlalin.tailoy/databases/database.sqlite";
		File dbFile = new File(inFileName);
		FileInputStream fis = new FileInputStream(dbFile);

		// Open the empty db as the output stream
		String outFileName = Environment.getExternalStorageDirectory()+ "/database.sqlite";
		OutputStream output = new FileOutputStream(outFileName);

		// Transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1024-byte chunks until read returns no more bytes.
		while ((length = fis.read(buffer)) > 0) {
			output.write(buffer, 0, length);
		}

		// Close the streams
		output.flush();
		output.close();
		fis.close();

	}
	
	/**
	 * Redondeo Decimal
	 * 
	 * @param pdValor
	 * @param piPrecision
	 * @return double
	*/
	@SuppressWarnings("deprecation")
	public static double fnRedondeo(double pdValor, int piPrecision) {
	    // The BigDecimal is built from the exact binary value of the double, so a value such as
	    // 2.675, stored slightly below itself, rounds to 2.67 at precision 2 rather than 2.68.
	    BigDecimal loValor = new BigDecimal(pdValor);
	    loValor = loValor.setScale(piPrecision, BigDecimal.ROUND_HALF_UP);
	    return loValor.doubleValue();                  
	}
	
	/**
	 * Convertir Fecha por Fomato Local
	 * 
	 * @param psFecha
	 * @return String
	*/
	public static String fnFechaFormato(String psFecha){
		StringBuffer loSB = new StringBuffer();
		
		// Expects at least 8 characters in yyyyMMdd order and reorders them to dd/MM/yyyy, so
		// "20140305" becomes "05/03/2014". Shorter input throws StringIndexOutOfBoundsException.
		loSB.append(psFecha.substring(6, 8));
		loSB.append("/");
		loSB.append(psFecha.substring(4, 6));
		loSB.append("/");
		loSB.append(psFecha.substring(0, 4));

		return loSB.toString();
	}
	
	
	/**
	 * Mostrar Version de Aplicacion
	 * 
	 * @param poContext
	 * @return String
	*/
	public static String fnVersion(Context poContext) {

	    PackageInfo packageInfo;
	    String lsVersion = "";
		try {
			packageInfo = poContext.getPackageManager().getPackageInfo(poContext.getPackageName(), 0);
			lsVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// When the package is missing, the text "ERROR VERSION" is returned without the
			// resource format applied.
			lsVersion = "ERROR VERSION";
			Log.v("XXX", "Verificar el manifest: " + e.getMessage());
			return lsVersion;
		}
		
		try {
			String lsVersionProperties = fnVersionBase(poContext);
			// The base version is appended in parentheses only when it is non-empty, for example
			// "1.2 (3)".
			if (!lsVersionProperties.equals("")) {
				lsVersion = lsVersion + " (" + lsVersionProperties + ")";
			}
		} catch (Exception e) {
			Log.v("XXX", "Verificar el properties: " + e.getMessage());
		}
		// The combined text is placed into the actlogin_lblversion string resource through
		// String.format.
		lsVersion = String.format(poContext.getString(R.string.actlogin_lblversion), lsVersion);
		return lsVersion;
	}
	
	/**
	 * Retorna la version de la Aplicacion.
	 * 
	 * @param poContext
	 * @return String
	*/
	public static String fnVersionActual(Context poContext) {

		// Returns " " when the properties cannot be read. It returns null when the file loads but
		// has no VERSION key.
		String lsVersionBase = " ";
		try {
			Properties prop = readProperties(poContext);
			lsVersionBase = prop.getProperty("VERSION");
		} catch (Exception e) {
			
		}
		Log.v("XXX", String.valueOf(lsVersionBase));
		return lsVersionBase;
	}
	
	/**
	 * Retorna la version base.
	 * 
	 * @param poContext
	 * @return String
	*/
	public static String fnVersionBase(Context poContext) {
		
		String lsVersionBase = "";
		try {
			Properties prop = readProperties(poContext);
			lsVersionBase = prop.getProperty("VERSION_BASE");
		} catch (Exception e) {
			
		}
		Log.v("XXX", String.valueOf(lsVersionBase));
		return lsVersionBase;
	}
	
	
	/**
	 * Mostrar Dirección por GPS
	 * 
	 * @param poContext
	 * @param poLocation
	 * @return String
	*/
	public String fnDireccionPorLocacion(Context poContext, Location poLocation) {
		String lsDireccion = poContext.getString(R.string.msg_dirnoencontrada);
		List<Address> loListaDirecciones;
		// A null location yields null, while a failed or empty geocoder lookup yields the "address
		// not found" message.
		if (poLocation == null) {
			lsDireccion = null;
		} else {
			int liMaxResultado = 1;
			Geocoder loGeocoder = new Geocoder(poContext, Locale.getDefault());
			loListaDirecciones = null;
			try {
				loListaDirecciones = loGeocoder.getFromLocation( poLocation.getLatitude(), poLocation.getLongitude(), liMaxResultado);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (loListaDirecciones != null && loListaDirecciones.size() == 1) {
				Address loAddress = loListaDirecciones.get(0);
				// The address line, locality, admin area and country are joined, for example "Av.
				// X 123,Lima Lima/ Peru". Missing parts appear as "null".
				lsDireccion = loAddress.getAddressLine(0) + "," + loAddress.getLocality() + " " + loAddress.getAdminArea() + "/ " + loAddress.getCountryName();
			}
		}
		return lsDireccion;

	}
	
	
	/**
	 * retorna el nombre de la carpeta a almacenar los txt de los clientes .
	 * @param psNomAplicacion
	 * @return String
	 */
	public static String fnNomCarTxt(String psNomAplicacion){
		return "/NextelApp/" + psNomAplicacion + "/txt/";
	}
	
	
	/**
	 * retorna el nombre de la carpeta a almacenar los img de la Herramienta .
	 * @param psNomAplicacion
	 * @return String
	 */
	public static String fnNomCarImg(String psNomAplicacion){
		return "/NextelApp/" + psNomAplicacion + "/Img/";
	}
	
	/**
	 * retorna el nombre de la carpeta a almacenar la Foto .
	 * @param psNomAplicacion
	 * @return String
	 */
	public static String fnNomCarFoto(String psNomAplicacion){
		return "/NextelApp/" + psNomAplicacion + "/Foto/";
	}
	
	/**
     * Valida el nombre de la foto y la extensión
    * @param psNombre
    * @param piArrayLength
    * @return boolean
    */
	public static boolean fnExtJpg(String psNombre, int piArrayLength){
		
		// The extension is the text after the last dot and is compared without regard to case.
		// piArrayLength is the number of "_"-separated parts the name must have, so "a_b_c.jpg"
		// matches 3.
		String lsExtension = psNombre.substring(psNombre.lastIndexOf(".") + 1, psNombre.length());
		String[] loArray = psNombre.split("_");
		
		return lsExtension.toUpperCase().equals("JPG") && loArray.length == piArrayLength;
	}
	
	
	/**
	 * retorna si existe un dato numérico
	 * @param lsCadena
	 * @return boolean
	 */
	public static boolean fnIsNumeric(String lsCadena) {
	    boolean lbEsNumerico = false;
	    try {
	        // Anything Double.parseDouble accepts counts as numeric, including "1e3", "NaN" and
	        // surrounding whitespace. A null argument throws NullPointerException and is not
	        // caught here.
	        Double.parseDouble(lsCadena);
	        lbEsNumerico = true;
	    } catch (NumberFormatException ex) {
	        lbEsNumerico = false;
	    }
	    return lbEsNumerico;
	}
	
	
	/**
	 * Round a value to certain number of decimal places
	 * 
	 * @param lsValue value to Round
	 * @param piDecimal number of decimal places to round
	 * @return Rounded Value (String)
	*/
	public static String fnRound(String lsValue, int piDecimal) {
		String lsResultado = null;
		try {
			// Rounds by string manipulation, half up on the first dropped digit. For "2.456" with
			// 2 decimals, the kept digits are "45", the next digit 6 gives 6/5 = 1, and the result
			// is "2.46".
			String[] loArrValue = lsValue.split("\\.");
			String lsDecimal;
			if (loArrValue.length <= 1) {
				lsDecimal = "";
				while (lsDecimal.length() < piDecimal) {
					lsDecimal = lsDecimal.concat("0");
				}
				// A value with no decimal point is returned unchanged, without padding with zeros.
				return loArrValue[0];
			} else {
				if (loArrValue[1].length() > piDecimal) {
					lsDecimal = loArrValue[1].substring(0, piDecimal);
					String lsRound = loArrValue[1].substring(piDecimal, piDecimal + 1);
					// Integer division by 5 turns the next digit into 0 for 0 to 4 and 1 for 5 to
					// 9.
					int liRound = Integer.parseInt(lsRound) / 5;
					lsDecimal = String.valueOf(Integer.parseInt(lsDecimal)	+ liRound);
					// The leading zeros of the kept decimals are restored, so "2.054" with 2
					// decimals keeps "05".
					while (lsDecimal.length() < piDecimal) {
						lsDecimal = "0".concat(lsDecimal);
					}
					// A carry out of the decimals adds one to the integer part. For "3.996" with 2
					// decimals, "99" + 1 gives "100", which is longer than 2 digits, so the result
					// becomes "4.00".
					// A negative value carries away from zero: "-3.996" becomes "-4.00".
					if (lsDecimal.length() > piDecimal) {
						loArrValue[0] = String.valueOf(Integer.parseInt(loArrValue[0]) + (loArrValue[0].startsWith("-") ? -1 : 1));
						loArrValue[1] = "";
					} else {
						loArrValue[1] = lsDecimal;
					}
					while (loArrValue[1].length() < piDecimal) {
						loArrValue[1] = loArrValue[1].concat("0");
					}
				} else {
					// When there are no more digits than requested, the decimals are only padded
					// with zeros, so "1.5" with 2 decimals becomes "1.50".
					while (loArrValue[1].length() < piDecimal) {
						loArrValue[1] = loArrValue[1].concat("0");
					}
					loArrValue[1] = loArrValue[1].substring(0, piDecimal);
				}
			}
			lsResultado = loArrValue[0].concat(".").concat(loArrValue[1]);
		} catch (Exception e) {

		}
		// Returns null if any step throws, such as a non-numeric part in the input.
		return lsResultado;
	}

	/**
	 * Round a value to certain number of decimal places
	 * 
	 * @param ldValue value to Round
	 * @param piDecimal number of decimal places to round
	 * @return Rounded Value (String)
	 */
	public static String fnRound(double ldValue, int piDecimal) {
		// String.valueOf may produce exponent notation, for example "1.0E-5", which the string
		// version does not handle.
		return fnRound(String.valueOf(ldValue), piDecimal);
	}
	
	
	/**
	 * Reader Properties.
	 * 
	 * @param ctx the ctx
	 * @param arc the arc
	 * @return the properties
	 */
	public static Properties readProperties(Context ctx, String arc) {
		Properties prop = null;
		try {
			AssetManager am = ctx.getAssets();

			InputStream is = am.open(arc);
			prop = new Properties();
			prop.load(is);

		} catch (Exception e) {
			Log.e("readProperties", "Error", e);
		}
		// Returns null if the asset cannot be opened or parsed. Callers that call getProperty on
		// the result then throw inside their own try blocks.
		return prop;

	}
	
	/**
	 * Method readProperties
	 * 
	 * @param ctx
	 * @return Properties
	 */
	public static Properties readProperties(Context ctx) {
		return readProperties(ctx, ConfiguracionNextel.CONSPROPERTYFILE);
	}
	
	/**
	 * Obtiene dato para constante en archivo de propiedades.
	 * 
	 * @param poContext
	 *            Contexto relevante
	 * @param propertyName
	 *            Nombre de la propiedad deseada
	 */
	public static String fnReadProperty(Context poContext, String arc,
			String propertyName) {
		Properties prop;
		String lsvalor = "";
		try {
			prop = readProperties(poContext, arc);
			// An empty string is returned both for a missing key and for an unreadable file.
			lsvalor = prop.getProperty(propertyName, "");
		} catch (Exception e) {
		}
		return lsvalor;
	}
	
	/**
	 * Obtiene dato para constante en archivo de propiedades de parámetros por operadora.
	 * 
	 * @param poContext Contexto relevante
	 * @param propertyName propertyName Nombre de la propiedad deseada
	 */
	public static String fnReadParamProperty(Context poContext,String propertyName){
		return fnReadProperty(poContext, ConfiguracionNextel.CONSPROPERTYFILE, propertyName);
	}
	
	
	/**
	 * Metodo para mostrar las notificaciones.
	 * 
	 * @param ctx
	 * @param title
	 * @param msg
	 * @param notifMan
	 */
	public static void showOneShotNotification(Context ctx,
			String title, String msg, NotificationManager notifMan) {
		Notification n = new Notification();
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_ALL;
		n.icon = R.drawable.icon;
		n.when = System.currentTimeMillis();
		// A fixed request code of 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on
		// every call.
		PendingIntent pi = PendingIntent.getActivity(ctx, 0, new Intent(), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(ctx, title, msg, pi);
		// The fixed id 1 makes each new notification replace the previous one instead of stacking.
		notifMan.notify(1, n);
	}
	
	
	/**
	 * Metodo para mostrar las notificaciones.
	 * 
	 * @param ctx
	 * @param title
	 * @param msg
	 * @param icono
	 * @param notifMan
	 */
	public static void showOneShotNotification(Context ctx,
			String title, String msg, int icono, NotificationManager notifMan) {
		Notification n = new Notification();
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_ALL;
		// When icono is 0 no icon is set on the notification.
		if (icono!=0){
			n.icon = icono;
		}
		n.when = System.currentTimeMillis();
		PendingIntent pi = PendingIntent.getActivity(ctx, 0, new Intent(), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(ctx, title, msg, pi);
		notifMan.notify(1, n);
	}
	
	
	/**
	 * Calcula el hash SHA-1 del texto en hexadecimal.
	 * 
	 * @param lsTexto the ls texto
	 * @return the string
	 */
	public static String convertToSHA1(String lsTexto) {
		try {
			MessageDigest md;
			byte[] arrData;
			String datHex = "";
			md = MessageDigest.getInstance("SHA-1");
			// getBytes uses the platform default charset, so non-ASCII text hashes differently
			// across charsets.
			arrData = lsTexto.getBytes();
			md.update(arrData, 0, arrData.length);
			byte[] digest = new byte[100];
			String hex;
			// val is the digest length, 20 bytes for SHA-1, so only the first 20 bytes of the
			// 100-byte buffer are read.
			int val = md.digest(digest, 0, digest.length);
			for (int i = 0; i < val; i++) {
				// A negative byte turns into an 8-digit hex int, for example -1 gives "ffffffff".
				// Keeping the last two characters gives "ff", and a single digit is padded first
				// so that 10 becomes "0a".
				hex = Integer.toHexString(digest[i]);
				if (hex.length() == 1) {
					hex = "0" + hex;
				}
				hex = (hex.substring(hex.length() - 2));
				datHex += hex;
			}
			return datHex;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Devuelve Porcentaje de carga de Bateria
	 * 
	 * @param context
	 * @return String
	 */
	public static String fnBattery(Context context){
		 IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		 // A null receiver returns the last sticky battery broadcast without registering anything.
		 Intent batteryStatus = context.registerReceiver(null, ifilter);
		 float level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		 float scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);		 
		// Level over scale as a percentage, for example level 45 and scale 50 gives 90. A scale of
		// 0 does not throw here because the division is in float.
		int prcnt = Math.round(100*level/scale);
		return prcnt+"";
	}
	
	/**
	 * Retorna Porcentaje de carga de Bateria
	 * 
	 * @param context
	 * @return String
	 */
	public static String fnBattery(Context context,int piScale){
		 IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		 Intent batteryStatus = context.registerReceiver(null, ifilter);
		 float level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		 float scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);		 
		// Same ratio as above, expressed out of piScale instead of 100. For example, level 45,
		// scale 50 and piScale 10 gives 9.
		int res = Math.round(piScale*level/scale);
	   
		return res+"";
	}
	
	
	/**
	 * Devuelve la señal de Comunicación
	 * 
	 * @return String
	 */
	public static String fnSignal( ){
		return "2";
	}
	
	/**
	 * Metodo para obtener la ip de la conexion.
	 * 
	 * @return String
	 */
	public static String fnLocalIpAddress(){
		InetAddress inetAddress;
    	try {
    		
	    	for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	    		NetworkInterface intf = en.nextElement();
	    		for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	    			inetAddress = enumIpAddr.nextElement();
	    			// Returns the first non-loopback address found in interface order, which can
	    			// be an IPv6 address.
	    			if (!inetAddress.isLoopbackAddress()) {
	    				return inetAddress.getHostAddress();
	    			}
	    		}
	    	}
    	} catch (SocketException ex) {
    		Log.v("XXX", "Error:" + ex.toString());
    	}
    	return "";
	}
	
	/**
	 * Method getUniqueCodeFromTimeLong
	 * 
	 * @return String
	 */
	public static String getUniqueCodeFromTimeLong() {
		Calendar calendar;
		StringBuffer sbNombreArchivo;
		calendar = Calendar.getInstance();
		sbNombreArchivo = new StringBuffer();
		// The result has the form ddMMyyyyHHmmss followed by the milliseconds without padding, so
		// 7 ms and 70 ms add "7" and "70". Two calls in the same millisecond return the same code.
		if (calendar.get(Calendar.DAY_OF_MONTH) < 10)
			sbNombreArchivo.append(0);
		sbNombreArchivo.append(calendar.get(Calendar.DAY_OF_MONTH));
		if ((calendar.get(Calendar.MONTH) + 1) < 10)
			sbNombreArchivo.append(0);
		sbNombreArchivo.append((calendar.get(Calendar.MONTH) + 1));
		sbNombreArchivo.append(calendar.get(Calendar.YEAR));
		if (calendar.get(Calendar.HOUR_OF_DAY) < 10)
			sbNombreArchivo.append(0);
		sbNombreArchivo.append(calendar.get(Calendar.HOUR_OF_DAY));
		if (calendar.get(Calendar.MINUTE) < 10)
			sbNombreArchivo.append(0);
		sbNombreArchivo.append(calendar.get(Calendar.MINUTE));
		if (calendar.get(Calendar.SECOND) < 10)
			sbNombreArchivo.append(0);
		sbNombreArchivo.append(calendar.get(Calendar.SECOND));
		sbNombreArchivo.append(calendar.get(Calendar.MILLISECOND));
		return sbNombreArchivo.toString();
	}
	
	/**
	 * Method fnExistePatronArchivo
	 * 
	 * @param nombreFile
	 * @param fileOrigen
	 * @return boolean
	 */
	public static boolean fnExistePatronArchivo(String nombreFile, File fileOrigen){
		// The name must equal the whole path string exactly. This is not a pattern or wildcard
		// match.
		return nombreFile.equals(fileOrigen.getPath());
	}
}
