package pe.com.torlalin.android.dal;

import android.content.Context;
import android.util.Log;

/**
 * Crea en la BD de la aplicacion (el string db_name de su paquete) las tablas que falten, con el
 * script de assets CONSSCRIPT.
 */
public class DalConfiguracion {

	public static final String CONSSCRIPT = "bd_esquema.sql";

	private final Context ioContext;

	public DalConfiguracion(Context poContext) {
		ioContext = poContext;
	}

	public void subDataFramework(String psPackageName) {
		BDFramework loBD = new BDFramework(ioContext);
		// Both are looked up by name in the given package. db_version must be a string holding an
		// integer, or parseInt throws before the try.
		int liNombre = ioContext.getResources().getIdentifier("db_name", "string", psPackageName);
		int liVersion = ioContext.getResources().getIdentifier("db_version", "string", psPackageName);
		loBD.setDB_NOMBRE(ioContext.getString(liNombre));
		loBD.setDB_VERSION(Integer.parseInt(ioContext.getString(liVersion)));
		try {
			// The script runs only if the database opened. Failures are logged, not thrown.
			if (!loBD.verificaExistencia() || !loBD.fnEjecutarScript(ioContext.getAssets().open(CONSSCRIPT)))
				Log.e("DalConfiguracion", loBD.getDB_LAST_ERROR());
		} catch (Exception e) {
			Log.e("DalConfiguracion", "subDataFramework", e);
		}
	}
}
