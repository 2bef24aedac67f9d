/*
 * Downloads the initial data set over HTTP for a user and reports the outcome to an
 * ActSincronizarDataIni screen. The user's XML is POSTed to the SINTODO URL, and the plain
 * response stream is handed to XMLDAO.parseXMLTablas, which receives the context. The client is
 * then shut down. If the connection-type preference selects anything but HTTP, fnConectar does
 * nothing and sets no result. The message and id set on the activity carry the outcome, with -1
 * meaning failure.
 */
package pe.com.melvono.sonrisasdriver.http;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;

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
import pe.com.melvono.sonrisasdriver.act.ActSincronizarDataIni;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.melvono.sonrisasdriver.util.XMLDAO;
import pe.com.torlalin.android.dal.BDFramework;
import pe.com.torlalin.android.http.HttpConexion;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Utilitario;

public class HttpSincronizarXML extends HttpConexion{
	
	/**
	 * Assigned the same context that is passed to super; inside this class it hides the inherited
	 * field of the same name.
	 */
	private final Context ioContext;
	
	private final BeanUsuario ioBeanUsuario;
	
	/**
	 * Rebuilt on every HTTP run from the current "IP1" preference, so a changed address takes
	 * effect on the next synchronisation.
	 */
	private String isURL;
	
	/**
	 * Built in the constructor; in this class it is only read for its last-error text in the
	 * failure message.
	 */
	final BDFramework bd;

	public HttpSincronizarXML(BeanUsuario poBeanUsuario, Context poContext,
			ConfiguracionNextel.EnumTipActividad poEnumTipActividad) {

		super(poContext,
				poContext.getString(R.string.hhtpsincronizar_dlgsincronizando),
				poEnumTipActividad);

		ioBeanUsuario = poBeanUsuario;
		ioContext = poContext;
		bd = new BDFramework(poContext);
	}

	@Override
	public String fnConectar() {
		
		SharedPreferences loPreferences = PreferenceManager
				.getDefaultSharedPreferences(ioContext);
		// The string preference defaults to "0" and is compared with the CONHTTP ordinal; a
		// non-numeric stored value throws NumberFormatException out of fnConectar.
		int liTipConeccion = Integer
				.parseInt(loPreferences.getString(ioContext
						.getString(R.string.keypre_tipconeccion), "0"));

		// Con http
		if (liTipConeccion == ConfiguracionNextel.EnumTipConexion.CONHTTP.ordinal())
			subConHttp();

		return null;
	}

	private void subConHttp() {
		KeyguardManager myKeyGuard = (KeyguardManager) ioContext
				.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock loKeyguardLock = myKeyGuard
				.newKeyguardLock("JULIO");
		loKeyguardLock.disableKeyguard();

		// Without signal, no request is made: the activity gets the out-of-coverage message with
		// id -1 and the keyguard is re-enabled at once.
		if (!Utilitario.fnVerSignal(ioContext)) {
			if (ioContext.getClass() == ActSincronizarDataIni.class) {
				((ActSincronizarDataIni) ioContext).setHttpResultado("Fuera de cobertura, no se tiene se\u00f1al: ");
				((ActSincronizarDataIni) ioContext).setIdHttpResultado(-1);
			}
			loKeyguardLock.reenableKeyguard();
		} else {
			try {
				
				SharedPreferences loPreferencesActual = ioContext
						.getSharedPreferences("Actual", Context.MODE_PRIVATE);
				// Capturamos variables globales
				String ip1 = loPreferencesActual.getString("IP1",
						"1");
				
				// "IP1" defaults to "1" when unset; fnUrl combines it with the SINTODO endpoint.
				isURL = Configuracion.fnUrl(ioContext, Configuracion.EnumUrl.SINTODO, ip1);

				// Aumenta el tiempo de respuesta
				HttpParams httpParameters = new BasicHttpParams();
				// Connect and read timeouts are both 120000 ms, that is two minutes each.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
				HttpConnectionParams.setSoTimeout(httpParameters, 120000);

				HttpClient loHttpClient = new DefaultHttpClient(httpParameters);

				StringEntity loStringXmlEntity = new StringEntity(ioBeanUsuario.writeXMLObject());
				loStringXmlEntity.setContentType("text/xml");
				
				// No Accept-Encoding header is added, and the response is read as plain XML
				// without gzip decoding.
				HttpPost loHttpPostRequest = new HttpPost(isURL);
				loHttpPostRequest.setEntity(loStringXmlEntity);

				HttpResponse loHttpResponse = loHttpClient.execute(loHttpPostRequest);
				InputStream loInputStream = loHttpResponse.getEntity().getContent();
				
				loHttpClient.getConnectionManager().closeExpiredConnections();
				
				boolean resultado = true;
				
				// Parsing consumes the response stream, so it must finish before the connection
				// manager is shut down on the next line; any exception thrown while parsing skips
				// the shutdown and goes to the catch blocks.
				XMLDAO.parseXMLTablas(loInputStream, ioContext);
				loHttpClient.getConnectionManager().shutdown();
				
				if (resultado) {
					// Success reports the resource's OK message with id 1; this id is matched
					// exactly against ActSincronizarDataIni, so other contexts receive nothing.
					String lsRespuesta = ioContext.getString(R.string.actmenusincronizar_dlghttpok);
					int liIdRespuesta = 1;
					if (ioContext.getClass() == ActSincronizarDataIni.class) {
						((ActSincronizarDataIni) ioContext).setHttpResultado(lsRespuesta);
						((ActSincronizarDataIni) ioContext).setIdHttpResultado(liIdRespuesta);
					}
					loKeyguardLock.reenableKeyguard();
				} else {
					if (ioContext.getClass() == ActSincronizarDataIni.class) {
						((ActSincronizarDataIni) ioContext)
								.setHttpResultado("Error al ejecutar el script en db: "
										+ bd.getDB_LAST_ERROR());
						((ActSincronizarDataIni) ioContext).setIdHttpResultado(-1);
					}
					loKeyguardLock.reenableKeyguard();
				}

			} catch (ClientProtocolException e) {
				if (ioContext.getClass() == ActSincronizarDataIni.class) {
					((ActSincronizarDataIni) ioContext)
							.setHttpResultado("Error HTTP: " + e.getMessage());
					((ActSincronizarDataIni) ioContext).setIdHttpResultado(-1);
				}
				loKeyguardLock.reenableKeyguard();

			} catch (IOException e) {
				if (ioContext.getClass() == ActSincronizarDataIni.class) {
					((ActSincronizarDataIni) ioContext)
							.setHttpResultado("Error HTTP: " + e.getMessage());
					((ActSincronizarDataIni) ioContext).setIdHttpResultado(-1);
				}
				loKeyguardLock.reenableKeyguard();
			} catch (Exception e) {
				if (ioContext.getClass() == ActSincronizarDataIni.class) {
					((ActSincronizarDataIni) ioContext).setHttpResultado("Error : "
							+ e.getMessage());
					((ActSincronizarDataIni) ioContext).setIdHttpResultado(-1);
				}
				loKeyguardLock.reenableKeyguard();
			}
		}
	}
}
