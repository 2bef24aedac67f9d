/*
 * Posts the current user's XML to the CONSULTALIQUIDACION endpoint and hands the response stream
 * to XMLDAO.parseXMLServiciosPago, then reports to the calling ActConsultarServiciosPago. The
 * HttpConexion base receives the context, a consulting-services string resource and the activity
 * type, and fnConectar is the entry point. fnConectar proceeds to subConHttp only when the stored
 * connection type matches CONHTTP's ordinal. subConHttp disables the keyguard, checks for signal,
 * sends one POST built from the "IP1" preference with two-minute timeouts, and writes a result
 * text and id into the activity, re-enabling the keyguard at every exit.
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
import pe.com.melvono.sonrisasdriver.act.ActConsultarServiciosPago;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.melvono.sonrisasdriver.util.XMLDAO;
import pe.com.torlalin.android.dal.BDFramework;
import pe.com.torlalin.android.http.HttpConexion;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Utilitario;

public class HttpConsultaServiciosPagoXML extends HttpConexion {

	/**
	 * This bean's writeXMLObject output is the request body.
	 */
	private final BeanUsuario ioBeanUsuario;
	private final Context ioContext;
	private String isURL;
	/**
	 * Its getDB_LAST_ERROR text is the only part read, in the database-error report.
	 */
	final BDFramework bd;

	public HttpConsultaServiciosPagoXML(BeanUsuario poBeanUsuario, Context poContext,
			ConfiguracionNextel.EnumTipActividad poEnumTipActividad) {

		super(poContext,poContext.getString(R.string.hhtpsincronizar_dlgconsultandoServicios), poEnumTipActividad);
		ioBeanUsuario = poBeanUsuario;
		ioContext = poContext;
		bd=new BDFramework(poContext);
	}

	@Override
	public String fnConectar() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ioContext);
		// The stored string is parsed and compared with CONHTTP's ordinal; a non-numeric value
		// makes parseInt throw out of this method.
		int liTipConeccion = Integer.parseInt(sharedPreferences.getString(ioContext.getString(R.string.keypre_tipconeccion),"0"));

		if (liTipConeccion == ConfiguracionNextel.EnumTipConexion.CONHTTP.ordinal())
			subConHttp();
		// Always null; callers learn the outcome from the activity's setters.
		return null;
	}

	private void subConHttp() {

		KeyguardManager.KeyguardLock loKeyguardLock = null;
		KeyguardManager loKeyguardManager = (KeyguardManager) ioContext.getSystemService(Context.KEYGUARD_SERVICE);
		loKeyguardLock = loKeyguardManager.newKeyguardLock("MARTIN");
		// No finally block exists, so every branch below re-enables the keyguard on its own.
		loKeyguardLock.disableKeyguard();

		if (!Utilitario.fnVerSignal(ioContext)) {
			// Only a context whose class is exactly ActConsultarServiciosPago is told about the
			// missing signal, with id -1.
			if (ioContext.getClass() == ActConsultarServiciosPago.class) {
				((ActConsultarServiciosPago) ioContext).setHttpResultado("Fuera de cobertura, no se tiene señal ");
				((ActConsultarServiciosPago) ioContext).setIdHttpResultado(-1);
			}

			loKeyguardLock.reenableKeyguard();

		} else {

			try {

				// IP1 falls back to "1" when absent and is combined by fnUrl with
				// CONSULTALIQUIDACION to produce isURL.
				String ip1 = ioContext.getSharedPreferences("Actual", Context.MODE_PRIVATE).getString("IP1", "1");

				isURL = Configuracion.fnUrl(ioContext, Configuracion.EnumUrl.CONSULTALIQUIDACION, ip1);

				HttpParams httpParameters = new BasicHttpParams();
				// Both limits are 120000 ms, that is two minutes to connect and two minutes
				// allowed between received data.
				int timeoutConnection = 120000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 120000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				HttpClient loHttpClient = new DefaultHttpClient(httpParameters);

				// The user's XML becomes the request body, labelled text/xml on the next step.
				StringEntity loStringXmlEntity = new StringEntity(ioBeanUsuario.writeXMLObject());

				loStringXmlEntity.setContentType("text/xml");

				HttpPost loHttpPostRequest = new HttpPost(isURL);

				loHttpPostRequest.setEntity(loStringXmlEntity);

				HttpResponse loHttpResponse = loHttpClient.execute(loHttpPostRequest);

				HttpEntity loHttpEntity = loHttpResponse.getEntity();

				InputStream loInputStream = loHttpEntity.getContent();
				// closeExpiredConnections leaves the active connection open, because
				// parseXMLServiciosPago still reads its stream; shutdown runs only once parsing
				// returns.
				loHttpClient.getConnectionManager().closeExpiredConnections();
				boolean lbCorrecto = true;

				XMLDAO.parseXMLServiciosPago(loInputStream, ioContext);	
				loHttpClient.getConnectionManager().shutdown();
				if (lbCorrecto) {
					// The success report pairs the ok string resource with id 1.
					String lsRespuesta = ioContext.getString(R.string.actmenusincronizar_dlghttpok);
					int liIdRespuesta = 1;
					if (ioContext.getClass() == ActConsultarServiciosPago.class) {
						((ActConsultarServiciosPago) ioContext).setHttpResultado(lsRespuesta);
						((ActConsultarServiciosPago) ioContext).setIdHttpResultado(liIdRespuesta);
						
					}
					loKeyguardLock.reenableKeyguard();
					
				} else {
					if (ioContext.getClass() == ActConsultarServiciosPago.class) {

						((ActConsultarServiciosPago) ioContext).setHttpResultado("Error al ejecutar el script en db: "+ bd.getDB_LAST_ERROR());
						((ActConsultarServiciosPago) ioContext).setIdHttpResultado(-1);
					}

					loKeyguardLock.reenableKeyguard();
				}

			} catch (ClientProtocolException e) {
				// ClientProtocolException is caught before its parent IOException; both report
				// "Error HTTP: " with id -1, while any other exception reports "Error : " with id
				// -1.
				if (ioContext.getClass() == ActConsultarServiciosPago.class) {
					((ActConsultarServiciosPago) ioContext).setHttpResultado("Error HTTP: " + e.getMessage());
					((ActConsultarServiciosPago) ioContext).setIdHttpResultado(-1);
				}
				loKeyguardLock.reenableKeyguard();

			} catch (IOException e) {
				if (ioContext.getClass() == ActConsultarServiciosPago.class) {
					((ActConsultarServiciosPago) ioContext).setHttpResultado("Error HTTP: " + e.getMessage());
					((ActConsultarServiciosPago) ioContext).setIdHttpResultado(-1);
				}
				loKeyguardLock.reenableKeyguard();

			} catch (Exception e) {
				if (ioContext.getClass() == ActConsultarServiciosPago.class) {
					((ActConsultarServiciosPago) ioContext).setHttpResultado("Error : " + e.getMessage());
					((ActConsultarServiciosPago) ioContext).setIdHttpResultado(-1);
				}
				loKeyguardLock.reenableKeyguard();
			}

		}
	}

}
