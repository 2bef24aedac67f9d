package pe.com.torlalin.android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Escucha la posicion del equipo y guarda la ultima en las preferencias por defecto
 * (_gpsLatitude, _gpsLongitude).
 */
public class Gps {

	private static LocationManager ioLocationManager;
	private static Location ioLocation;
	private static LocationListener ioListener;

	public static void startListening(final Context poContext) {
		stopListening();
		ioLocationManager = (LocationManager) poContext.getSystemService(Context.LOCATION_SERVICE);
		ioListener = new LocationListener() {
			public void onLocationChanged(Location poLocation) {
				ioLocation = poLocation;
				PreferenceManager.getDefaultSharedPreferences(poContext).edit()
						.putString("_gpsLatitude", String.valueOf(poLocation.getLatitude()))
						.putString("_gpsLongitude", String.valueOf(poLocation.getLongitude())).commit();
			}
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			public void onProviderEnabled(String provider) {}
			public void onProviderDisabled(String provider) {}
		};
		for (String lsProveedor : ioLocationManager.getProviders(true)) {
			ioLocationManager.requestLocationUpdates(lsProveedor, 1000, 0, ioListener);
			Location loUltima = ioLocationManager.getLastKnownLocation(lsProveedor);
			if (loUltima != null)
				ioListener.onLocationChanged(loUltima);
		}
	}

	public static void stopListening() {
		if (ioLocationManager != null && ioListener != null)
			ioLocationManager.removeUpdates(ioListener);
		ioListener = null;
	}

	public static Location getLocation() {
		return ioLocation;
	}
}
