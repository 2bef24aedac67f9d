/*
 * Posts a user's XML, built by BeanUsuario.writeXMLObject, to the ACTUALIZARESTADO endpoint and
 * reports the outcome to the calling screen. fnConectar runs the request on the calling thread and
 * always returns null. The result is delivered instead through setHttpResultado and
 * setIdHttpResultado on the Context, and only when that Context is exactly an ActMenuLista.
 * Success is coded 2 here, where the sibling HttpActualizarEstadoXML uses 1, and any failure is
 * coded -1.
 */
package pe.com.melvono.sonrisasdriver.http;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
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
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.melvono.sonrisasdriver.util.XMLDAO;
import pe.com.torlalin.android.http.HttpConexion;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Utilitario;

public class HttpActualizarEstadoFinXML extends HttpConexion{
	
	/**
	 * User whose XML serialization becomes the request body; it is read only inside subConHttp.
	 */
	private BeanUsuario ioBeanUsuario;
	/**
	 * Serves as the source of strings and preferences and as the receiver of the result; the
	 * exact-class checks below decide whether it is written to.
	 */
	private Context ioContext;
	
	public HttpActualizarEstadoFinXML(BeanUsuario poBeanUsuario, Context poContext, ConfiguracionNextel.EnumTipActividad poEnumTipActividad) {
		// The progress text handed to the base class comes from a string resource, so the context
		// must resolve resources when the object is built.
		super(poContext,poContext.getString(R.string.hhtpactualizar_unidad),poEnumTipActividad);
		this.ioBeanUsuario = poBeanUsuario;
		this.ioContext = poContext;

	}

	/**
	 * The returned value is always null, so callers must read the outcome from the activity's
	 * result fields instead.
	 */
	@Override
	public String fnConectar() {
		subConHttp();
		return null;
	}

	
	private void subConHttp(){
		// With no signal, no request is made; an ActMenuLista context gets the out-of-coverage
		// message with code -1, and any other context gets nothing.
		if (!Utilitario.fnVerSignal(ioContext)) {
			if (ioContext.getClass() == ActMenuLista.class) {
				((ActMenuLista) ioContext).setHttpResultado(ioContext.getString(R.string.msg_fueracobertura));
				((ActMenuLista) ioContext).setIdHttpResultado(-1);
			}
			else if(ioContext.getClass() == ActMenuLista.class) {
				((ActMenuLista) ioContext).setHttpResultado(ioContext.getString(R.string.msg_fueracobertura));
				((ActMenuLista) ioContext).setIdHttpResultado(-1);
			}
			
		}else{
			try {
					HttpParams httpParameters = new BasicHttpParams();
					// Both limits are in milliseconds, so connecting and each socket read may each
					// wait up to two minutes.
					int timeoutConnection = 120000;
					int timeoutSocket = 120000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					
					HttpClient loHttpClient = new DefaultHttpClient(httpParameters);
					StringEntity loStringXmlEntity=new StringEntity(ioBeanUsuario.writeXMLObject());
					loStringXmlEntity.setContentType("text/xml");
					// Server selector read from the Actual preferences; when IP1 was never saved,
					// the string "1" is passed to Configuracion.fnUrl.
					String ip1 = ioContext.getSharedPreferences("Actual", Context.MODE_PRIVATE)
					.getString("IP1", "1");
					HttpPost loHttpPostRequest = new HttpPost(Configuracion.fnUrl(ioContext, Configuracion.EnumUrl.ACTUALIZARESTADO,ip1));
					loHttpPostRequest.setEntity(loStringXmlEntity);
					HttpResponse loHttpResponse = loHttpClient.execute(loHttpPostRequest);
					InputStream loInputStream = loHttpResponse.getEntity().getContent();
					// The whole response body is read into memory as text before it is parsed.
					String lsObjeto = IOUtils.toString(loInputStream);
					
					int liIdHttprespuesta;
					String lsHttpRespuesta;
					// Only a parsed result equal to OK after trimming counts as success. Any other
					// text, including lowercase ok, is a failure coded -1.
					if(XMLDAO.parseXMLResServicio(lsObjeto).trim().equals("OK")){
						liIdHttprespuesta = 2;
						lsHttpRespuesta = "Se actualizó el estado con éxito";
					}
					else{
						liIdHttprespuesta = -1;
						lsHttpRespuesta = "Falló la actualización";
					}
					// getClass() equality means a subclass of ActMenuLista is not matched and
					// receives no result.
					if (ioContext.getClass() == ActMenuLista.class) {
						((ActMenuLista) ioContext).setHttpResultado(lsHttpRespuesta);
						((ActMenuLista) ioContext).setIdHttpResultado(liIdHttprespuesta);
					}
					
			}
			catch (Exception e) {
				// Any exception from building, sending, reading or parsing ends here. The message
				// is logged and, for ActMenuLista, shown with an Error HTTP prefix and code -1.
				Log.w("Errorrrr", String.valueOf(e.getMessage()));
				if(ioContext.getClass() == ActMenuLista.class){
					((ActMenuLista) ioContext).setHttpResultado("Error HTTP: "+e.getMessage());
					((ActMenuLista) ioContext).setIdHttpResultado(-1);
				}
			} 
			
		}
				
	}
	
}
