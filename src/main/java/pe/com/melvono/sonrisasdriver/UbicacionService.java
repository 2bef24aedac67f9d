/*
 * Uploads the device's stored GPS position to a remote SQL database every 20 seconds while running
 * as a foreground service. A start action builds a Runnable that reads the latest coordinate from
 * the local DalGeneral store and the user bean and server IP from the "Actual" preferences. It
 * then inserts one row into TLOCATIONANDROID over a new JDBC connection. A Timer runs it
 * repeatedly, and an ongoing notification keeps the service in the foreground. A stop action or
 * onDestroy cancels the timer and removes the notification.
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import pe.com.melvono.sonrisasdriver.act.ActMenuLista;
import pe.com.melvono.sonrisasdriver.bean.BeanCoordenada;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.dal.DalGeneral;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.melvono.sonrisasdriver.util.Utilitario;
import pe.com.torlalin.android.bean.BeanMapper;

public class UbicacionService  extends Service{

	private Timer timer;
	/**
	 * One tick's upload work, replaced on every start action and called by the timer task.
	 */
	private Runnable run;
	/**
	 * Shared between the Runnable's main path and its catch block, so a failed insert can still
	 * close the connection it opened.
	 */
	private Connection connect;

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags,int startId) {


		if (intent.getAction().equals(Configuracion.ACTION.STARTFOREGROUND_UBIBD_ACTION))
		{
			// Every 20 seconds, send the latest stored GPS position to the server database
			run = new Runnable() {
				@Override
				public void run() {
					try{
						Log.w("Instancia de variables", "ok");
						DalGeneral loDalGeneral = new DalGeneral(getApplicationContext());
						// With no stored position the tick does nothing and no connection is
						// opened.
						int existePosicion = loDalGeneral.fnSelCountPosicionGPS();
						if (existePosicion > 0 ){
							String lsBeanUsuario = getSharedPreferences("Actual", MODE_PRIVATE).getString("BeanUsuario", "");
							// IP1 defaults to "1" when unset and is passed to
							// Configuracion.fnServerBD to pick the server address.
							String ip1 = getSharedPreferences("Actual", MODE_PRIVATE).getString("IP1", "1");
							BeanUsuario loBeanUsuario = BeanMapper.fromJson(lsBeanUsuario, BeanUsuario.class);

							BeanCoordenada loBECoordenada = loDalGeneral.fnSelCoordenadaBean();

							String latitud = loBECoordenada.getLatitud();
							String longitud = loBECoordenada.getLongitud();
							String velocidad = loBECoordenada.getVelocidad();
							// Every '+' is removed, so "+123" becomes "123".
							String nroTelefono = Utilitario.fnNumEquipo(getApplicationContext()).replace("+", "");

							Date fechaActual = new Date();
							// Device-local time as day/month/four-digit year and a 24-hour clock
							// with seconds, stored as text in FECHAHORA.
							DateFormat formatoFechaHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

							// A new connection is opened every tick and closed when the insert
							// succeeds, or in the catch below when it fails.
							connect  = Utilitario.CONN(Configuracion.fnUsuarioBD(getApplicationContext()),
											  Configuracion.fnClaveBD(getApplicationContext()), 
											  Configuracion.fnNombreBD(getApplicationContext()),
					  						  Configuracion.fnServerBD(getApplicationContext(), ip1),
					  						  Configuracion.fnServerInstancia(getApplicationContext()));
							Log.w("Inserta datos", "ok");
							// getdate() fills fechahoradate on the server, so each row carries
							// both the device clock (FECHAHORA) and the server clock. The six
							// placeholders bind in column order.
							PreparedStatement statement = connect.prepareStatement("INSERT INTO TLOCATIONANDROID(IDMOVIL, LATITUD, LONGITUD, VELOCIDAD, FECHAHORA,fechahoradate, CELULAR) VALUES (?,?,?,?,?,getdate(),?)");
							// The unit id from the stored user bean is sent as IDMOVIL, converted
							// to text like every other value.
							statement.setString(1, String.valueOf(loBeanUsuario.getIdUnidad()));
							statement.setString(2, latitud);
							statement.setString(3, longitud);
							statement.setString(4, velocidad);
							statement.setString(5, formatoFechaHora.format(fechaActual));
							statement.setString(6, nroTelefono);
							statement.execute();
							connect.close();
							Log.w("Termino el registro", "ok");
						}
					}catch(Exception e){
						// A failure in any step, from the local read to execute, skips only this
						// tick; the next one retries 20 seconds later.
						Log.e("Error en la transaccion DB",String.valueOf(e.getMessage()));
						try{
							if (connect != null) connect.close();
						}catch(Exception ex){
						}
					}
				}
			};

			// Each tick's work runs on the Timer thread, off the main thread, since it queries the
			// remote database. A second start action cancels the timer of the first.
			if (timer != null){
				timer.cancel();
			}
			timer = new Timer();
			// First run is immediate, then every 20000 ms (20 s).
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					run.run();

				}
			}, 0, 20000);



			Intent notificationIntent = new Intent(this, ActMenuLista.class);
			notificationIntent.setAction(Configuracion.ACTION.MAIN_ACTION);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
			Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.launcher);


			Notification notification = new NotificationCompat.Builder(this)
			.setContentTitle("TAXI SONRISAS")
			.setTicker("SERVIDOR")
			.setContentText("Grabación de coordenadas en servidor")
			.setSmallIcon(R.drawable.gd_action_bar_share)
			.setLargeIcon(Bitmap.createScaledBitmap(icon, 90, 90, false)).setContentIntent(pendingIntent).setOngoing(true).build();
			startForeground(Configuracion.NOTIFICATION_ID.FOREGROUND_SERVICE_UBI_BD, notification);



		}else if (intent.getAction().equals(Configuracion.ACTION.STOPFOREGROUND_UBIBD_ACTION)){
			Log.i("UBICACIONSERVICE", "Received Stop Foreground Intent");
			// stopSelf leads to onDestroy, which cancels the upload timer.
			stopForeground(true);
			stopSelf();
		}
		// Restarted with the unfinished start intents if the system kills the service.
		return START_REDELIVER_INTENT;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only set after a start action.
		if (timer != null){
			timer.cancel();
			// cancel stops further ticks; purge drops cancelled tasks from the timer's queue.
			timer.purge();
		}
		Log.w("UBICACIONSERVICE--ondestroy", "Received Stop Foreground Intent");
		stopForeground(true);
		stopSelf();
	}
}
