/*
 * Runs GPS location tracking as a foreground service driven by two Configuracion.ACTION intent
 * actions. A start action replaces any running GPSActivityController with a new one, starts it and
 * shows an ongoing notification that reopens ActMenuLista. A stop action removes the notification
 * and stops the service. onDestroy stops the current controller, so location updates end with the
 * service.
 */
package pe.com.melvono.sonrisasdriver;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import pe.com.melvono.sonrisasdriver.act.ActMenuLista;
import pe.com.melvono.sonrisasdriver.util.Configuracion;

public class GPSService extends Service{

	private Notification notification;
	private GPSActivityController _activityController = null;
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags,int startId) {

		if (intent.getAction().equals(Configuracion.ACTION.STARTFOREGROUND_GPS_ACTION))
		{
			Log.i("LocalService", "Received start id " + startId + ":" + intent);

			// A new controller is made for every start command; the previous one is stopped first,
			// so onDestroy only has the latest one to stop.
			if(_activityController!=null)
			{
				_activityController.stopLocation();
			}
			_activityController = new GPSActivityController(getApplicationContext());
			try{
				// If starting location throws, the notification and startForeground below are
				// skipped and only a log line remains.
				_activityController.startLocation();
				Intent notificationIntent = new Intent(this, ActMenuLista.class);
				notificationIntent.setAction(Configuracion.ACTION.MAIN_ACTION);
				// CLEAR_TOP brings an existing ActMenuLista to the top and closes the activities
				// above it instead of stacking another copy.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

				Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.launcher);

				notification = new NotificationCompat.Builder(this)
		        .setContentTitle("TAXI SONRISAS")
		        .setTicker("GPS")
		        .setContentText("Servicio de coordenadas GPS")
		        .setSmallIcon(R.drawable.gd_action_bar_locate_myself)
		        .setLargeIcon(Bitmap.createScaledBitmap(icon, 90, 90, false))
		        .setContentIntent(pendingIntent)
		        .setOngoing(true).build();

				// Foreground status with this ongoing notification makes the system less likely to
				// kill the service while it tracks.
				startForeground(Configuracion.NOTIFICATION_ID.FOREGROUND_SERVICE_GPS, notification);


			}catch(Exception e){
				Log.e("Error al iniciar el GPS Custom",String.valueOf(e.getMessage()));
			}

		}else if (intent.getAction().equals(Configuracion.ACTION.STOPFOREGROUND_GPS_ACTION))
		{
			Log.i("GPSSERVICE", "Received Stop Foreground Intent");
			// Removes the notification (true) before stopping; onDestroy then stops the location
			// controller.
			stopForeground(true);
			stopSelf();
		}

		// If the system kills the service, it is restarted with the start intents it had not
		// finished, so the action read above never sees a null intent.
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.w("GPSSERVICE--ondestroy", "Received Stop Foreground Intent");
		stopForeground(true);
		stopSelf();



		Log.w("Antes de detener el GPS",  "....");
		if(_activityController!=null)
		{
			_activityController.stopLocation();
		}

	}
}
