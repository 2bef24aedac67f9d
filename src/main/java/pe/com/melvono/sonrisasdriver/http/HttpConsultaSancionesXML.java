/*
 * Posts the current user's XML to the sanctions endpoint and hands the response stream to
 * XMLDAO.parseXMLSanciones, with the context, before reporting to the calling
 * ActConsultarSanciones. fnConectar is the HttpConexion override and only calls subConHttp when
 * the saved connection type equals CONHTTP's ordinal. subConHttp disables the keyguard and checks
 * for signal. It then builds the URL from the "IP1" preference, sends one POST with two-minute
 * timeouts, and sets a result text and id on the activity, re-enabling the keyguard on each exit.
 */
package pe.com.melvono.sonrisasdriver.http;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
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
import pe.com.melvono.sonrisasdriver.act.ActConsultarSanciones;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.melvono.sonrisasdriver.util.XMLDAO;
import pe.com.torlalin.android.dal.BDFramework;
import pe.com.torlalin.android.http.HttpConexion;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Utilitario;

public class HttpConsultaSancionesXML extends HttpConexion {

	private final BeanUsuario ioBeanUsuario;
	/**
	 * Used for the string resource, both preference stores, the keyguard service, and as the
	 * activity receiving results.
	 */
	private final Context ioContext;
	private String isURL;
	/**
	 * Only getDB_LAST_ERROR is read from it, to build the database-error message.
	 */
	final BDFramework bd;

	public HttpConsultaSancionesXML(BeanUsuario poBeanUsuario, Context poContext,
			ConfiguracionNextel.EnumTipActividad poEnumTipActividad) {

		// The base class receives the consulting-sanctions string resource and the activity type
		// along with the context.
		super(poContext, poContext
				.getString(R.string.hhtpsincronizar_dlgconsultandoSanciones),
				poEnumTipActividad);
		ioBeanUsuario = poBeanUsuario;
		ioContext = poContext;
		bd = new BDFramework(poContext);
	}

	@Override
	public String fnConectar() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(ioContext);
		// The preference holds a number as text; parseInt turns it into an int, and a non-numeric
		// value throws out of fnConectar.
		int liTipConeccion = Integer.parseInt(sharedPreferences.getString(
				ioContext.getString(R.string.keypre_tipconeccion), "0"));

		if (liTipConeccion == ConfiguracionNextel.EnumTipConexion.CONHTTP.ordinal())
			subConHttp();
		// null is returned whether or not the request ran; results are delivered only through the
		// activity's setters.
		return null;
	}

	private void subConHttp() {

		KeyguardManager.KeyguardLock loKeyguardLock = null;
		KeyguardManager loKeyguardManager = (KeyguardManager) ioContext
				.getSystemService(Context.KEYGUARD_SERVICE);
		loKeyguardLock = loKeyguardManager.newKeyguardLock("MARTIN");
		// Each later branch calls reenableKeyguard itself, since no finally block restores the
		// keyguard.
		loKeyguardLock.disableKeyguard();

		if (!Utilitario.fnVerSignal(ioContext)) {
			// The exact-class check means only an ActConsultarSanciones context, not a subclass,
			// receives the no-signal text and id -1.
			if (ioContext.getClass() == ActConsultarSanciones.class) {
				((ActConsultarSanciones) ioContext)
						.setHttpResultado("Fuera de cobertura, no se tiene señal ");
				((ActConsultarSanciones) ioContext).setIdHttpResultado(-1);
			}

			loKeyguardLock.reenableKeyguard();

		} else {

			try {

				// IP1 defaults to "1" when the "Actual" preferences lack it; fnUrl combines it
				// with CONSULTASANCIONES to produce isURL.
				String ip1 = ioContext.getSharedPreferences("Actual", Context.MODE_PRIVATE)
						.getString("IP1", "1");

				isURL = Configuracion.fnUrl(ioContext, Configuracion.EnumUrl.CONSULTASANCIONES, ip1);

				HttpParams httpParameters = new BasicHttpParams();
				// 120000 ms is two minutes, applied to both connection setup and the wait for each
				// read.
				int timeoutConnection = 120000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 120000;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutSocket);

				HttpClient loHttpClient = new DefaultHttpClient(httpParameters);

				// The user bean's XML is the body and is marked text/xml below.
				StringEntity loStringXmlEntity = new StringEntity(
						ioBeanUsuario.writeXMLObject());

				loStringXmlEntity.setContentType("text/xml");

				HttpPost loHttpPostRequest = new HttpPost(isURL);

				loHttpPostRequest.setEntity(loStringXmlEntity);

				HttpResponse loHttpResponse = loHttpClient
						.execute(loHttpPostRequest);

				HttpEntity loHttpEntity = loHttpResponse.getEntity();

				InputStream loInputStream = loHttpEntity.getContent();
				// The manager is shut down only after parseXMLSanciones has consumed the stream,
				// since shutting it down first would close the connection being read.
				loHttpClient.getConnectionManager().closeExpiredConnections();
				boolean lbCorrecto = true;

				XMLDAO.parseXMLSanciones(loInputStream, ioContext);
				loHttpClient.getConnectionManager().shutdown();

				if (lbCorrecto) {
					// On success the ok string resource and id 1 are reported.
					String lsRespuesta = ioContext
							.getString(R.string.actmenusincronizar_dlghttpok);
					int liIdRespuesta = 1;
					if (ioContext.getClass() == ActConsultarSanciones.class) {
						((ActConsultarSanciones) ioContext)
								.setHttpResultado(lsRespuesta);
						((ActConsultarSanciones) ioContext)
								.setIdHttpResultado(liIdRespuesta);

					}
					loKeyguardLock.reenableKeyguard();

				} else {
					if (ioContext.getClass() == ActConsultarSanciones.class) {

						((ActConsultarSanciones) ioContext)
								.setHttpResultado("Error al ejecutar el script en db: "
										+ bd.getDB_LAST_ERROR());
						((ActConsultarSanciones) ioContext)
								.setIdHttpResultado(-1);
					}

					loKeyguardLock.reenableKeyguard();
				}

			} catch (ClientProtocolException e) {
				// ClientProtocolException precedes IOException because it is its subclass; both
				// give "Error HTTP: " with id -1, and anything else gives "Error : " with id -1.
				if (ioContext.getClass() == ActConsultarSanciones.class) {
					((ActConsultarSanciones) ioContext)
							.setHttpResultado("Error HTTP: " + e.getMessage());
					((ActConsultarSanciones) ioContext).setIdHttpResultado(-1);
				}
				loKeyguardLock.reenableKeyguard();

			} catch (IOException e) {
				if (ioContext.getClass() == ActConsultarSanciones.class) {
					((ActConsultarSanciones) ioContext)
							.setHttpResultado("Error HTTP: " + e.getMessage());
					((ActConsultarSanciones) ioContext).setIdHttpResultado(-1);
				}
				loKeyguardLock.reenableKeyguard();

			} catch (Exception e) {
				if (ioContext.getClass() == ActConsultarSanciones.class) {
					((ActConsultarSanciones) ioContext)
							.setHttpResultado("Error : " + e.getMessage());
					((ActConsultarSanciones) ioContext).setIdHttpResultado(-1);
				}
				loKeyguardLock.reenableKeyguard();
			}

		}
	}

}
