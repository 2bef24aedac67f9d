/*
 * Records the unit's latest position fix. startLocation subscribes this listener to the enabled
 * providers. Each fix is turned into text with the current device time and written through
 * DalGeneral: it inserts when the stored count is zero and updates otherwise. stopLocation
 * unsubscribes from all providers in one call. Callbacks are delivered on the main looper, so the
 * database write runs on the UI thread.
 */
package pe.com.melvono.sonrisasdriver;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pe.com.melvono.sonrisasdriver.dal.DalGeneral;

/**
 * Escucha la posicion de la unidad y guarda la ultima en GRUbicacion (una sola fila: se inserta la
 * primera vez y luego se actualiza).
 */
public class GPSActivityController implements LocationListener {

	private final Context ioContext;
	private final LocationManager ioLocationManager;

	public GPSActivityController(Context poContext) {
		ioContext = poContext;
		ioLocationManager = (LocationManager) poContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public void startLocation() {
		// Only providers enabled right now are subscribed, and one enabled later is not picked up
		// until startLocation runs again. Each request uses a 1000 ms interval and a 0 m minimum
		// distance, so a stationary unit is not filtered out by distance.
		for (String lsProveedor : ioLocationManager.getProviders(true))
			ioLocationManager.requestLocationUpdates(lsProveedor, 1000, 0, this, Looper.getMainLooper());
	}

	public void stopLocation() {
		ioLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location poLocation) {
		// The timestamp comes from the device clock when the callback runs, not from the fix's own
		// time. Locale.US keeps the digits ASCII whatever the device locale is.
		String lsFechaHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
		String lsLatitud = String.valueOf(poLocation.getLatitude());
		String lsLongitud = String.valueOf(poLocation.getLongitude());
		String lsVelocidad = String.valueOf(poLocation.getSpeed());
		DalGeneral loDalGeneral = new DalGeneral(ioContext);
		try {
			// A count of zero means this is the first fix ever stored, so it inserts. Any other
			// count updates instead.
			if (loDalGeneral.fnSelCountPosicionGPS() == 0)
				loDalGeneral.fnInsPosicionGPS(lsFechaHora, lsLatitud, lsLongitud, lsVelocidad);
			else
				loDalGeneral.fnUpdPosicionGPS(lsFechaHora, lsLatitud, lsLongitud, lsVelocidad);
		} catch (Exception e) {
			// A failed write is only logged, and the next fix tries again.
			Log.e("GPSActivityController", "GRUbicacion", e);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
