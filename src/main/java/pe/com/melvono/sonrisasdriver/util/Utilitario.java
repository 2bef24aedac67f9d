/*
 * Static helpers for an Android app: they check network and telephony state, read device
 * identifiers, round and format numbers and dates, hash text to SHA-1 hex, build folder path
 * strings, reverse-geocode a location and open a SQL Server connection through jTDS. The methods
 * are independent except that fnVerOperador calls fnVerSignal and fnRound(double) delegates to
 * fnRound(String). Their only shared state is the "operador" preferences file, which fnVerOperador
 * writes when there is a signal and reads when there is none.
 */
package pe.com.melvono.sonrisasdriver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import pe.com.melvono.sonrisasdriver.R;

public class Utilitario {

	// lee los datos de un inputstream (origen de datos) y lo almacena dentro de
	// un objeto String
	public static String fnInputStreamToString(InputStream inputStream, int piLongitud)
			throws IOException {
		int lineaTXTLeido = 0;
		byte[] buffer = new byte[1000]; // llena bytes al leer.
		StringBuilder loSB = new StringBuilder(piLongitud);

		// Reads up to 1000 bytes per pass and decodes each chunk with the platform default
		// charset, so a 2500-byte stream arrives as chunks of 1000, 1000 and 500. The loop ends
		// only when read returns -1, and piLongitud only sets the builder's starting capacity.
		do {
			lineaTXTLeido = inputStream.read(buffer);
			if (lineaTXTLeido < 0)
				break;

			loSB.append(new String(buffer, 0, lineaTXTLeido));
		} while (true);
		return loSB.toString();

	}

	// verifica si existe señal;
	public static boolean fnVerSignal(Context poContext) {
		// Starts true and turns false only when mobile data, the active network and Wi-Fi all
		// report no connection; a data state such as connecting or suspended leaves lbCon3g false.
		boolean lbResultado = true;

		// DECLARACION//
		boolean lbCon3g = false;
		boolean lbconData = false;
		boolean lbWifi = false;

		// objeto: devuelve el estado de la conexión de red a través de un
		// objeto
		// del tipo NetworkInfo para cada tipo de red admitido
		ConnectivityManager loConnectivityManager = null;
		loConnectivityManager = (ConnectivityManager) poContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager loTelephonyManager = (TelephonyManager) poContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		// veo el operador

		Log.v("Utilitario", "Operador:" + loTelephonyManager.getNetworkOperator());

		Log.v("Utilitario", "Operador sim:" + loTelephonyManager.getSimOperatorName());

		/*
		 * estado de datos moviles: DATA_CONNECTED cuando hay conexion,
		 * DATA_DISCONNECTED cuando no la hay.
		 */

		if (loTelephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED) {
			lbCon3g = true;
		} else if (loTelephonyManager.getDataState() == TelephonyManager.DATA_DISCONNECTED) {
			lbCon3g = false;
		}

		// acess point
		try {
			// With no default network getActiveNetworkInfo gives null, so the NullPointerException
			// is swallowed and lbconData stays false; a missing permission ends the same way.
			NetworkInfo loNetworkInfo = loConnectivityManager.getActiveNetworkInfo();
			if (loNetworkInfo.isConnected()) {
				lbconData = true;
			} else {
				lbconData = false;
			}

		} catch (SecurityException | NullPointerException e) {
		}

		// wifi
		try {
			// Wi-Fi is checked on its own, so a connected Wi-Fi counts even when it is not the
			// active network; on an exception only a log line is written and lbWifi stays false.
			NetworkInfo loNetworkInfo2 = loConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (loNetworkInfo2.isConnected()) {
				lbWifi = true;// tiene datos
			} else {
				lbWifi = false;// no tiene datos
			}

		} catch (SecurityException e) {
			Log.v("XXX", e.getMessage());
		} catch (NullPointerException e) {
			Log.v("XXX", e.getMessage());
		}

		if (!lbCon3g && !lbconData && !lbWifi) {
			lbResultado = false;
		}

		return lbResultado;
	}

	// funcion para verificara si operador es nextel;

	public static boolean fnVerOperador(Context poContext) {
		boolean lbResultado;
		// Every branch sets lbResultado to true, so the result is always true. With a signal,
		// "Nextel" is stored as "NEXTEL" whatever the SIM operator name is; without one, the
		// stored value is read but does not change the result.
		if (Utilitario.fnVerSignal(poContext)) {

			TelephonyManager loTelephonyManager = (TelephonyManager) poContext
					.getSystemService(Context.TELEPHONY_SERVICE);

			SharedPreferences loSharedPreferences;
			SharedPreferences.Editor loEditor;
			if (loTelephonyManager.getSimOperatorName().toUpperCase().equals("NEXTEL")) {
				lbResultado = true;

				// sharedPreferences
				loSharedPreferences = poContext.getSharedPreferences(
						"operador", 0);
				loEditor = loSharedPreferences.edit();
				loEditor.putString("Nextel", "NEXTEL");
				loEditor.commit();

			} else {
				lbResultado = true;
				// sharedPreferences
				loSharedPreferences = poContext.getSharedPreferences(
						"operador", 0);
				loEditor = loSharedPreferences.edit();
				loEditor.putString("Nextel", "NEXTEL");
				loEditor.commit();
			}

		} else {
			SharedPreferences loSharedPreferences = poContext.getSharedPreferences(
					"operador", 0);

			if (loSharedPreferences.getString("Nextel", "").equals("NEXTEL")) {
				lbResultado = true;
			} else {
				lbResultado = true;
			}

		}
		return lbResultado;
	}

	public static String fnModeloEquipo(Context poContext) {

		// Uri.encode percent-escapes characters such as spaces, so brand "B" and model "X 1" yield
		// "B-X%201", ready to place in a URL.
		String lsDispositivo = Build.BRAND + "-" + Build.MODEL;
		return Uri.encode(lsDispositivo);

	}

	public static String fnNumEquipo(Context poContext) {
		// DECLARACION//
		String lsRespuesta = null;
		TelephonyManager loTelephonyManager = null;

		loTelephonyManager = (TelephonyManager) poContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		// A SIM that does not store its number gives "".
		lsRespuesta = loTelephonyManager.getLine1Number();
		return lsRespuesta == null ? "" : lsRespuesta;
	}

	public static String fnNumIMEI(Context poContext) {
		// DECLARACION//
		String lsRespuesta = null;
		TelephonyManager loTelephonyManager = null;
		loTelephonyManager = (TelephonyManager) poContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		lsRespuesta = loTelephonyManager.getDeviceId();
		return lsRespuesta;
	}

	public static String fnNumSim(Context poContext) {
		// DECLARACION//
		String lsRespuesta = null;
		TelephonyManager loTelephonyManager = null;

		loTelephonyManager = (TelephonyManager) poContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		lsRespuesta = loTelephonyManager.getSimSerialNumber();
		return lsRespuesta;

	}

	public static void backupDatabase() throws IOException {

		// Open your local db as the input stream
		String inFileName = "";
		File dbFile = new File(inFileName);
		FileInputStream fis = new FileInputStream(dbFile);

		// Open the db copy as the output stream
		String outFileName = Environment.getExternalStorageDirectory()
				+ "/database.sqlite";
		OutputStream output = new FileOutputStream(outFileName);

		// Transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of file, so the > 0 test stops the copy; each 1024-byte chunk is
		// written with its real length so the last partial chunk is not padded.
		while ((length = fis.read(buffer)) > 0) {
			output.write(buffer, 0, length);
		}

		// Close the streams
		output.flush();
		output.close();
		fis.close();
	}

	public static double fnRedondeo(double pdValor, int piPrecision) {
		// new BigDecimal(double) keeps the exact binary value, so 2.675, stored as slightly less,
		// rounds to 2.67 at precision 2 despite HALF_UP.
		BigDecimal loBigDecimal = new BigDecimal(pdValor).setScale(piPrecision,
				BigDecimal.ROUND_HALF_UP);
		return loBigDecimal.doubleValue();

	}

	public static String fnFechaFormato(String psFecha) {
		StringBuffer loSB = new StringBuffer();

		// Expects at least eight characters laid out as year, month, day (yyyyMMdd) and returns
		// dd/MM/yyyy; a shorter string throws StringIndexOutOfBoundsException.
		loSB.append(psFecha.substring(6, 8));
		loSB.append("/");
		loSB.append(psFecha.substring(4, 6));
		loSB.append("/");
		loSB.append(psFecha.substring(0, 4));

		return loSB.toString();
	}

	public static String fnVersion(Context poContext) {
		// DECLARACION
		PackageInfo loPackageInfo = null;

		try {
			loPackageInfo = poContext.getPackageManager().getPackageInfo(
					poContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The string resource is a format pattern whose placeholder receives the package
		// versionName.
		return String.format(poContext.getString(R.string.actlogin_lblversion),
				loPackageInfo.versionName);
	}

	/**
	 * Unlike the other helpers this is an instance method. It returns null for a null location,
	 * the msg_dirnoencontrada text when geocoding throws or finds nothing, and otherwise a line
	 * built from the first result.
	 */
	public String fnDireccionPorLocacion(Context poContext, Location poLocation) {
		// DECLARACION
		String lsDireccion = poContext.getString(R.string.msg_dirnoencontrada);
		Geocoder loGeocoder = null;
		List<Address> loListaDirecciones = null;
		Address loAddress = null;
		int liMaxResultado = 1;

		if (poLocation == null) {
			lsDireccion = null;
		} else {

			// objetivo del objeto geocoder: convertir un par de latitud y
			// longitud en una direccion
			loGeocoder = new Geocoder(poContext, Locale.getDefault());
			try {
				loListaDirecciones = loGeocoder.getFromLocation(
						poLocation.getLatitude(), poLocation.getLongitude(),
						liMaxResultado);

			} catch (IOException e) {
				e.printStackTrace();
			}

			if (loListaDirecciones != null) {
				if (loListaDirecciones.size() == 1) {
					loAddress = loListaDirecciones.get(0);

					// Any part the geocoder lacks is concatenated as the text "null".
					lsDireccion = (loAddress.getAddressLine(0))// calle y numero
							+ "," + loAddress.getLocality() + " " // ciudad
							+ loAddress.getAdminArea()// departamento
							+ "/ " + loAddress.getCountryName(); // pais
				}
			}
		}
		return lsDireccion;

	}

	public static String fnNomCarTxt(String psNomAplicacion) {
		return "/NextelApp/" + psNomAplicacion + "/txt/";
	}

	public static String fnNomCarImg(String psNomAplicacion) {
		return "/NextelApp/" + psNomAplicacion + "/Img/";
	}

	public static String fnNomCarFoto(String psNomAplicacion) {
		return "/NextelApp/" + psNomAplicacion + "/Foto/";
	}

	public static boolean fnExtJpg(String psNombre) {
		String lsExtension = null;
		String[] loArray;
		// With no dot, lastIndexOf gives -1 and the whole name becomes the extension.
		// "a_b_c_d_e_f_g.jpg" passes: the extension matches in any case and the name splits into
		// exactly seven underscore parts.
		lsExtension = psNombre.substring(psNombre.lastIndexOf(".") + 1,
				psNombre.length());
		loArray = psNombre.split("_");
		return lsExtension.toUpperCase().equals("JPG") && loArray.length == 7;

	}

	public static boolean fnIsNumeric(String value) {
		boolean isNumber = false;
		try {
			// parseDouble also accepts "NaN", "Infinity", exponents such as "1e3" and surrounding
			// whitespace, so those count as numeric; a null value throws NullPointerException,
			// which is not caught.
			Double.parseDouble(value);
			isNumber = true;
		} catch (NumberFormatException e) {
			isNumber = false;
		}
		return isNumber;
	}

	public static String fnRound(String lsValue, int piDecimal) {
		// DECLARACION
		String result = null;
		String[] loArrValue;
		String lsDecimal;
		String lsRound;
		int liRound;
		try {
			// The dot is escaped because split takes a regex; a value without a dot returns its
			// integer text unchanged, with no decimals added.
			loArrValue = lsValue.split("\\.");

			if (loArrValue.length > 1) {
				if (loArrValue[1].length() > piDecimal) {
					lsDecimal = loArrValue[1].substring(0, piDecimal);
					lsRound = loArrValue[1].substring(piDecimal, piDecimal + 1);
					// Integer division by 5 maps the first dropped digit 0-4 to 0 and 5-9 to 1, so
					// "3.145" at 2 decimals gives 14+1 = "3.15", while "3.1449" gives "3.14". For
					// "0.006", "00" parses to 0, plus 1 gives "1", padded back to "01".
					liRound = Integer.parseInt(lsRound) / 5;
					// redondeo
					lsDecimal = String
							.valueOf(Integer.parseInt(lsDecimal) + liRound);
					// recupera los ceros a la izquierda
					while (lsDecimal.length() < piDecimal) {
						lsDecimal = "0".concat(lsDecimal);
					}
					// When the rounded fraction gains a digit (e.g. "1.996" at 2 decimals:
					// 99+1=100), the carry goes to the integer part, away from zero, and the
					// fraction restarts as zeros, giving "2.00" ("-1.996" gives "-2.00").
					if (lsDecimal.length() > piDecimal) {
						loArrValue[0] = String
								.valueOf(Integer.parseInt(loArrValue[0]) + (loArrValue[0].startsWith("-") ? -1 : 1));
						loArrValue[1] = "";
					} else {
						loArrValue[1] = lsDecimal;
					}
					// falta decimales
					while (loArrValue[1].length() < piDecimal) {
						loArrValue[1] = loArrValue[1].concat("0");
					}

				} else {
					// faltan decimales
					while (loArrValue[1].length() < piDecimal) {
						loArrValue[1] = loArrValue[1].concat("0");
					}
					// A short fraction is padded, so "2.5" at 3 decimals gives "2.500".
					loArrValue[1] = loArrValue[1].substring(0, piDecimal);
				}
				result = loArrValue[0].concat(".").concat(loArrValue[1]);
			} else {
				result = loArrValue[0];
			}
		} catch (Exception e) {
		}

		// Any exception leaves result null; with piDecimal 0 and a fraction, for example "1.5",
		// the empty digit string fails to parse.
		return result;
	}

	public static String fnRound(double ldValue, int piDecimal) {
		// DECLARACION
		String lsValue = String.valueOf(ldValue);
		// String.valueOf uses exponent form for very small or large magnitudes; 1.0E-5 at 2
		// decimals reaches parseInt("-") and yields null.
		return fnRound(lsValue, piDecimal);
	}

	public static String convertToSHA1(String text) {
		MessageDigest md;
		try {

			String datHex = "";
			md = MessageDigest.getInstance("SHA-1");
			// getBytes uses the platform default charset, so the hash depends on it for non-ASCII
			// text.
			byte[] arrData = text.getBytes();
			md.update(arrData, 0, arrData.length);
			byte[] digest = new byte[100];
			// The 100-byte buffer exceeds the 20-byte SHA-1 digest; digest returns the count
			// written, so only 20 bytes are converted.
			int val = md.digest(digest, 0, digest.length);

			for (int i = 0; i < val; i++) {

				// toHexString sign-extends negative bytes, so -1 gives "ffffffff" and the last two
				// characters keep "ff", while 10 gives "a", padded to "0a"; the result is 40
				// lowercase hex characters.
				String hex = Integer.toHexString(digest[i]);

				if (hex.length() == 1)
					hex = "0" + hex;

				hex = hex.substring(hex.length() - 2);

				datHex += hex;
			}

			return datHex;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean fnExistePatronArchivo(String nombreFile, File fileOrigen) {
		// An exact string comparison with the file's path, with no pattern matching or
		// normalisation.
		return nombreFile.equals(fileOrigen.getPath());
	}

	public static String fnNomCarImgBackup(String psNomAplicacion) {
		return "/NextelApp/" + psNomAplicacion + "/Foto_Backup/";
	}
	
	public static Connection CONN(String user, String pass, String DB, String server,
			String instance) {

		String ConnURL;

		// clase para la instanciacion con el servidor de datos SQL SERVER;

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
				.build();
		// Permitting everything in the calling thread's policy lets the blocking connect below run
		// on the main thread; the policy remains in force for that thread afterwards.
		StrictMode.setThreadPolicy(policy);

		Connection conn = null;
		try {
			Class.forName("net.sourceforge.jtds.jdbc.Driver");
			// An empty instance omits the instance property; user and password are placed in the
			// URL handed to DriverManager.
			if (instance.equals("")) {
				ConnURL = "jdbc:jtds:sqlserver://" + server + ";"
						+ "databaseName=" + DB + ";user=" + user + ";password="
						+ pass + ";";

			} else {
				ConnURL = "jdbc:jtds:sqlserver://" + server + ";"
						+ "databaseName=" + DB + ";user=" + user + ";password="
						+ pass + ";instance=" + instance + ";";
			}

			conn = DriverManager.getConnection(ConnURL);
		} catch (SQLException se) {
			Log.e("ERROR SQL 1", se.getMessage());

		} catch (ClassNotFoundException e) {
			Log.e("ERROR SQL 2", e.getMessage());

		} catch (Exception e) {
			Log.e("ERROR SQL 3", e.getMessage());
		}
		// Every failure is only logged and gives null, so callers must check the connection before
		// use.
		return conn;
	}
	

}
