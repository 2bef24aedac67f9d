package pe.com.torlalin.android.dal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Crea la BD de la aplicacion y ejecuta en ella un script SQL: una sentencia por linea (el ";"
 * final es opcional; las lineas vacias y las que empiezan con "--" se saltan), todo en una
 * transaccion.
 */
public class BDFramework {

	private final Context ioContext;
	private String isDB_NOMBRE;
	/**
	 * Version 1 unless set.
	 */
	private int iiDB_VERSION = 1;
	private String isDB_LAST_ERROR = "";

	public BDFramework(Context poContext) {
		ioContext = poContext;
	}

	public void setDB_NOMBRE(String psDB_NOMBRE) {
		isDB_NOMBRE = psDB_NOMBRE;
	}

	public void setDB_VERSION(int piDB_VERSION) {
		iiDB_VERSION = piDB_VERSION;
	}

	public String getDB_LAST_ERROR() {
		return isDB_LAST_ERROR;
	}

	/** Abre o crea la BD con su version; false si no se puede usar */
	public boolean verificaExistencia() {
		try {
			SQLiteDatabase loDB = ioContext.openOrCreateDatabase(isDB_NOMBRE, Context.MODE_PRIVATE, null);
			// The version is only recorded; a change runs nothing else.
			if (loDB.getVersion() != iiDB_VERSION)
				loDB.setVersion(iiDB_VERSION);
			loDB.close();
			return true;
		} catch (Exception e) {
			isDB_LAST_ERROR = "" + e;
			return false;
		}
	}

	public boolean insertBatch(File poFile) {
		try {
			// An error opening the file is kept in getDB_LAST_ERROR like any script error.
			return fnEjecutarScript(new FileInputStream(poFile));
		} catch (Exception e) {
			isDB_LAST_ERROR = "" + e;
			return false;
		}
	}

	boolean fnEjecutarScript(InputStream poScript) {
		SQLiteDatabase loDB = ioContext.openOrCreateDatabase(isDB_NOMBRE, Context.MODE_PRIVATE, null);
		// One failing line rolls back every line run before it.
		loDB.beginTransaction();
		try {
			BufferedReader loLector = new BufferedReader(new InputStreamReader(poScript, "UTF-8"));
			String lsLinea;
			while ((lsLinea = loLector.readLine()) != null) {
				lsLinea = lsLinea.trim();
				// Checks whole lines only: "--" after a statement stays part of it, and a
				// statement split over lines fails.
				if (lsLinea.length() == 0 || lsLinea.startsWith("--"))
					continue;
				// Only one trailing ";" is removed, and each line must hold a single statement.
				loDB.execSQL(lsLinea.endsWith(";") ? lsLinea.substring(0, lsLinea.length() - 1) : lsLinea);
			}
			loLector.close();
			loDB.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			isDB_LAST_ERROR = "" + e;
			return false;
		} finally {
			// Runs on both paths. Without setTransactionSuccessful, this rolls the changes back.
			loDB.endTransaction();
			loDB.close();
		}
	}
}
