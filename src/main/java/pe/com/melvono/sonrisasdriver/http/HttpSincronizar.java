/*
 * Runs a synchronisation for a signed-in user and hands its outcome to an ActMenuLista screen.
 * fnConectar reads the connection type from preferences and runs either an HTTP POST of the user's
 * XML or a transfer from a remembered Bluetooth device. Both paths feed a gzip stream into fnSinSD
 * together with the database name, version, the shared BDFramework and the SD preference. On
 * success, an (id, message) pair is read back through DalHttpRespuesta. Results never come back
 * through fnConectar's return value: each branch pushes a message and id into the activity, with
 * -1 marking failure.
 */
package pe.com.melvono.sonrisasdriver.http;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.act.ActMenuLista;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.dal.DalGeneral;
import pe.com.melvono.sonrisasdriver.dal.DalHttpRespuesta;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.torlalin.android.dal.BDFramework;
import pe.com.torlalin.android.http.HttpConexion;
import pe.com.torlalin.android.util.BluetoothBridge;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Utilitario;

public class HttpSincronizar extends HttpConexion {

	/**
	 * Serialized with writeXMLObject as the HTTP request body; the Bluetooth path never reads it.
	 */
	private BeanUsuario ioBeanUsuario;

	private BluetoothBridge bluetoothBridge;

	final BDFramework bd;

	/**
	 * Refreshed from the bridge on every Bluetooth run; an empty string means no device is
	 * remembered and sends the run to the "no device" branch.
	 */
	private String dispositivoEnMemoria = "";

	/**
	 * Each run builds a new BluetoothBridge and stores it in the field so the finally block can
	 * disconnect whichever bridge this run opened.
	 */
	private Runnable proceso = new Runnable() {

		@Override
		public void run() {

			// The keyguard is disabled for the length of the transfer. Each outcome branch
			// re-enables it.
			KeyguardManager myKeyGuard = (KeyguardManager) ioContext
					.getSystemService(Context.KEYGUARD_SERVICE);
			KeyguardManager.KeyguardLock loKeyguardLock = myKeyGuard
					.newKeyguardLock("JUAN");
			loKeyguardLock.disableKeyguard();

			try {

				SharedPreferences loPreferencesActual = ioContext
						.getSharedPreferences("Actual", Context.MODE_PRIVATE);
				// The address of the last device used is kept under "BluetoothDevice" in the
				// private "Actual" preferences; when it is absent the default is an empty string.
				String lsConReciente = loPreferencesActual.getString(
						"BluetoothDevice", "");

				bluetoothBridge = new BluetoothBridge(ioContext,  lsConReciente);

				dispositivoEnMemoria = bluetoothBridge
						.getDispositivoEnMemoria();

				// si existe dispositivo en memoria guardado de una
				// conexion reciente
				if (!dispositivoEnMemoria.equalsIgnoreCase("")) {

					SharedPreferences loSharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(ioContext);

					bluetoothBridge.makeConnection();

					InputStream loInputStream = bluetoothBridge
							.getInputStream();

					// GZIPInputStream reads the gzip header as it is constructed, so the
					// connection has to be open and sending data already; a header that is not
					// gzip throws here and ends in the generic catch.
					GZIPInputStream loGzipInputStream = new GZIPInputStream(
							loInputStream);
					// The SD flag defaults to true when the preference has never been set; fnSinSD
					// loads the stream into the database named by the resources, and a false
					// result sends the run to the branch that reports bd's last error.
					if (fnSinSD(loGzipInputStream,
							ioContext.getString(R.string.db_name),
							Integer.parseInt(ioContext
									.getString(R.string.db_version)),
							bd,
							loSharedPreferences.getBoolean(
									ioContext.getString(R.string.keypre_sd),
									true), ioContext,
									ioContext.getString(R.string.app_name))) {

						DalHttpRespuesta loDalHttpRespuesta = new DalHttpRespuesta(
								ioContext);
						List<String> loLisRespuesta = loDalHttpRespuesta
								.fnRespuesta();

						// The response list must hold at least two entries: index 0 is a numeric
						// id parsed as int, index 1 the message. A shorter list or a non-numeric
						// id throws and is reported through the catch block.
						String lsRespuesta = loLisRespuesta.get(1);
						int liIdRespuesta = Integer.parseInt(loLisRespuesta
								.get(0));
						// This is an exact class comparison, so a subclass of ActMenuLista or any
						// other context gets no result set, though the keyguard is still
						// re-enabled.
						if (ioContext.getClass() == ActMenuLista.class) {
							((ActMenuLista) ioContext)
									.setHttpResultado(lsRespuesta);
							((ActMenuLista) ioContext)
									.setIdHttpResultado(liIdRespuesta);
						}
						loKeyguardLock.reenableKeyguard();

					} else {

						if (ioContext.getClass() == ActMenuLista.class) {
							((ActMenuLista) ioContext)
									.setHttpResultado("Error al ejecutar el script en db: "
											+ bd.getDB_LAST_ERROR());
							((ActMenuLista) ioContext).setIdHttpResultado(-1);
						}
						loKeyguardLock.reenableKeyguard();
					}
					// si no hay ningun dispositivo en memoria
				} else {
					if (ioContext.getClass() == ActMenuLista.class) {
						((ActMenuLista) ioContext)
								.setHttpResultado("No hay dispositivo Bluetooth en memoria, verifique.");
						((ActMenuLista) ioContext).setIdHttpResultado(-1);
					}
					loKeyguardLock.reenableKeyguard();
				}

			} catch (Exception e) {

				if (ioContext.getClass() == ActMenuLista.class) {
					((ActMenuLista) ioContext)
							.setHttpResultado("Error bluetooth, verifique en men\u00c3\u00ba de configuraci\u00c3\u00b3n: "
									+ e.getMessage());
					((ActMenuLista) ioContext).setIdHttpResultado(-1);
				}
				loKeyguardLock.reenableKeyguard();
			} finally {
				try {
					// Runs after every outcome, success or failure, so the Bluetooth link is
					// released once the keyguard has been handled.
					bluetoothBridge.desconexion();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public HttpSincronizar(BeanUsuario poUsuario, Context poContext,
			ConfiguracionNextel.EnumTipActividad poEnumTipActividad) {

		super(poContext,
				poContext.getString(R.string.hhtpsincronizar_dlgsincronizando),
				poEnumTipActividad);

		ioBeanUsuario = poUsuario;
		// Shared by both paths: it is passed into fnSinSD, and its getDB_LAST_ERROR supplies the
		// text of the failure message.
		bd = new BDFramework(poContext);
	}

	@Override
	public String fnConectar() {
		
		SharedPreferences loPreferences = PreferenceManager
				.getDefaultSharedPreferences(ioContext);
		// The preference is stored as a string and compared with enum ordinals; "0" is the
		// default. A value that matches neither constant runs nothing and sets no result, and a
		// non-numeric value throws NumberFormatException out of this method.
		int liTipConeccion = Integer
				.parseInt(loPreferences.getString(ioContext
						.getString(R.string.keypre_tipconeccion), "0"));

		// Con http
		if (liTipConeccion == ConfiguracionNextel.EnumTipConexion.CONHTTP.ordinal())
			subConHttp();

		// con bluetooth
		else if (liTipConeccion == ConfiguracionNextel.EnumTipConexion.CONBLUETOOTH.ordinal())
			subConBlueTooth();

		// Always null; callers read the outcome from the activity's result setters instead.
		return null;
	}

	private void subConHttp() {
		KeyguardManager myKeyGuard = (KeyguardManager) ioContext
				.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock loKeyguardLock = myKeyGuard
				.newKeyguardLock("JUAN");
		loKeyguardLock.disableKeyguard();

		if (!Utilitario.fnVerSignal(ioContext)) {
			if (ioContext.getClass() == ActMenuLista.class) {
				((ActMenuLista) ioContext).setHttpResultado("Fuera de cobertura, no se tiene senial: ");
				((ActMenuLista) ioContext).setIdHttpResultado(-1);
			}
			loKeyguardLock.reenableKeyguard();
		} else {
			try {

				// Aumenta el tiempo de respuesta
				HttpParams httpParameters = new BasicHttpParams();

				// Both the connect timeout and the socket read timeout are 120000 ms, that is 120
				// seconds each.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
				HttpConnectionParams.setSoTimeout(httpParameters, 120000);

				HttpClient loHttpClient = new DefaultHttpClient(httpParameters);

				StringEntity loStringXmlEntity = new StringEntity(ioBeanUsuario.writeXMLObject());
				loStringXmlEntity.setContentType("text/xml");

				SharedPreferences loSharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(ioContext);

				// The target address comes from "IP1" in the "Actual" preferences, defaulting to
				// "1", and Configuracion.fnUrl turns it into the SINTODO endpoint.
				SharedPreferences loPreferencesActual = ioContext
						.getSharedPreferences("Actual", Context.MODE_PRIVATE);
				// Capturamos variables globales
				String ip1 = loPreferencesActual.getString("IP1",
						"1");

				HttpPost loHttpPostRequest = new HttpPost(
						Configuracion.fnUrl(ioContext,
								Configuracion.EnumUrl.SINTODO, ip1));

				loHttpPostRequest.setEntity(loStringXmlEntity);
				// The body is always wrapped in GZIPInputStream below, so the server must answer
				// compressed; an uncompressed body fails the header check with an IOException.
				loHttpPostRequest.addHeader("Accept-Encoding", "gzip");

				HttpResponse loHttpResponse = loHttpClient
						.execute(loHttpPostRequest);
				InputStream loInputStream = null;

				loInputStream = loHttpResponse.getEntity().getContent();

				// Only idle connections past their keep-alive are closed; the connection whose
				// content stream was just obtained stays in use for reading.
				loHttpClient.getConnectionManager().closeExpiredConnections();

				GZIPInputStream loGzipInputStream = new GZIPInputStream(
						loInputStream);
				if (fnSinSD(loGzipInputStream,
						ioContext.getString(R.string.db_name),
						Integer.parseInt(ioContext
								.getString(R.string.db_version)),
						bd,
						loSharedPreferences.getBoolean(
								ioContext.getString(R.string.keypre_sd), true),
								ioContext, ioContext.getString(R.string.app_name))) {

					DalGeneral loDalGeneral = new DalGeneral(ioContext);
					// After a successful load over HTTP, transactional rows are deleted before the
					// response pair is read; the Bluetooth path does not make this call.
					loDalGeneral.fnDeleteTransaccionales();

					DalHttpRespuesta loDalHttpRespuesta = new DalHttpRespuesta(
							ioContext);
					List<String> loLisRespuesta = loDalHttpRespuesta
							.fnRespuesta();

					String lsRespuesta = loLisRespuesta.get(1);
					int liIdRespuesta = Integer.parseInt(loLisRespuesta.get(0));
					if (ioContext.getClass() == ActMenuLista.class) {
						((ActMenuLista) ioContext)
								.setHttpResultado(lsRespuesta);
						((ActMenuLista) ioContext)
								.setIdHttpResultado(liIdRespuesta);
					}
					loKeyguardLock.reenableKeyguard();
				} else {
					if (ioContext.getClass() == ActMenuLista.class) {
						((ActMenuLista) ioContext)
								.setHttpResultado("Error al ejecutar el script en db: "
										+ bd.getDB_LAST_ERROR());
						((ActMenuLista) ioContext).setIdHttpResultado(-1);
					}
					loKeyguardLock.reenableKeyguard();
				}

			} catch (ClientProtocolException e) {
				if (ioContext.getClass() == ActMenuLista.class) {
					((ActMenuLista) ioContext)
							.setHttpResultado("Error HTTP: " + e.getMessage());
					((ActMenuLista) ioContext).setIdHttpResultado(-1);
				}
				loKeyguardLock.reenableKeyguard();

			} catch (IOException e) {
				if (ioContext.getClass() == ActMenuLista.class) {
					((ActMenuLista) ioContext)
							.setHttpResultado("Error HTTP: " + e.getMessage());
					((ActMenuLista) ioContext).setIdHttpResultado(-1);
				}
				loKeyguardLock.reenableKeyguard();
			} catch (Exception e) {
				if (ioContext.getClass() == ActMenuLista.class) {
					((ActMenuLista) ioContext).setHttpResultado("Error : "
							+ e.getMessage());
					((ActMenuLista) ioContext).setIdHttpResultado(-1);
				}
				loKeyguardLock.reenableKeyguard();
			}

		}
	}

	/**
	 * The Bluetooth transfer runs on the thread that calls fnConectar, the task's background
	 * thread, so its result is set before onPostExecute reads it.
	 */
	private void subConBlueTooth() {
		proceso.run();
	}

}
