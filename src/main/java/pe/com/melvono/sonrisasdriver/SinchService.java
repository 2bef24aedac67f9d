/*
 * Bound service that owns one call client for the logged-in driver. onCreate reads the driver
 * saved as JSON under BeanUsuario in the Actual preferences and uses its getIdNextel value as the
 * client identity. It registers a listener that opens ActRecepcionLlamada for each incoming call,
 * then starts the client. Activities bind to get SinchServiceInterface, whose methods return null
 * while no client exists. onDestroy terminates the client.
 */
package pe.com.melvono.sonrisasdriver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;

import pe.com.melvono.sonrisasdriver.act.ActRecepcionLlamada;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.torlalin.android.bean.BeanMapper;

/**
 * Servicio de llamadas del conductor: conecta un cliente de llamadas con el usuario del conductor
 * que ingreso (BeanUsuario), llama al cliente de un servicio y abre ActRecepcionLlamada cuando
 * lo llaman.
 */
public class SinchService extends Service {

	private final SinchServiceInterface ioBinder = new SinchServiceInterface();
	private SinchClient ioSinchClient;

	@Override
	public void onCreate() {
		super.onCreate();
		BeanUsuario loBeanUsuario = BeanMapper.fromJson(
				getSharedPreferences("Actual", MODE_PRIVATE).getString("BeanUsuario", ""), BeanUsuario.class);
		// BeanMapper returns null for a missing or unparsable entry. That case, or an empty id,
		// leaves ioSinchClient null, so the binder methods return null instead of failing.
		if (loBeanUsuario == null || loBeanUsuario.getIdNextel() == null || loBeanUsuario.getIdNextel().equals("")) {
			Log.w("SinchService", "Sin conductor: el cliente de llamadas no se inicia");
			return;
		}
		ioSinchClient = new SinchClient(this, loBeanUsuario.getIdNextel());
		ioSinchClient.getCallClient().addCallClientListener(new CallClientListener() {
			public void onIncomingCall(CallClient callClient, Call call) {
				Intent loIntent = new Intent(SinchService.this, ActRecepcionLlamada.class);
				// Only the call id travels in the intent; the Call object itself stays inside the
				// client.
				loIntent.putExtra("CALL_ID", call.getCallId());
				// Required because the activity is started from a service context, which has no
				// task of its own.
				loIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(loIntent);
			}
		});
		ioSinchClient.start();
	}

	@Override
	public void onDestroy() {
		if (ioSinchClient != null)
			ioSinchClient.terminate();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return ioBinder;
	}

	public class SinchServiceInterface extends Binder {

		/** null mientras el cliente de llamadas no se haya iniciado */
		public Call callUser(String psUserId) {
			if (ioSinchClient == null || !ioSinchClient.isStarted())
				return null;
			return ioSinchClient.getCallClient().callUser(psUserId);
		}

		public Call getCall(String psCallId) {
			// Unlike callUser, this only checks that the client exists, not that it has started.
			return ioSinchClient == null ? null : ioSinchClient.getCallClient().getCall(psCallId);
		}
	}
}
