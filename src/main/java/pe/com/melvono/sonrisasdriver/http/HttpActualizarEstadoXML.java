/*
 * Sends a user's XML to the ACTUALIZARESTADO endpoint and delivers a message and a numeric code to
 * whichever of two screens started it. subConHttp checks for signal, builds a POST with a
 * two-minute connect and read timeout, reads the reply as text and lets XMLDAO.parseXMLResServicio
 * reduce it to a status word. The outcome is written through setHttpResultado and
 * setIdHttpResultado when the Context is exactly ActMenuLista or ActUpdateEstado. fnConectar
 * itself always returns null. Success is coded 1 and failure -1.
 */
package pe.com.melvono.sonrisasdriver.http;

import android.content.Context;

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
import pe.com.melvono.sonrisasdriver.act.ActUpdateEstado;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.melvono.sonrisasdriver.util.XMLDAO;
import pe.com.torlalin.android.http.HttpConexion;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Utilitario;

public class HttpActualizarEstadoXML extends HttpConexion{
	
	/**
	 * Serialized with writeXMLObject into the request body on each call.
	 */
	private BeanUsuario ioBeanUsuario;
	/**
	 * Both the resource source and the screen that receives the result; only ActMenuLista and
	 * ActUpdateEstado are recognised.
	 */
	private Context ioContext;
	
	public HttpActualizarEstadoXML(BeanUsuario poBeanUsuario, Context poContext, ConfiguracionNextel.EnumTipActividad poEnumTipActividad) {
		super(poContext,poContext.getString(R.string.hhtpactualizar_unidad),poEnumTipActividad);
		this.ioBeanUsuario = poBeanUsuario;
		this.ioContext = poContext;

	}

	/**
	 * Runs the whole request on the calling thread and returns null in every case, so the result
	 * must be read from the activity afterwards.
	 */
	@Override
	public String fnConectar() {
		subConHttp();
		return null;
	}

	
	private void subConHttp(){
		// With no signal the request is skipped, and the matching screen receives the
		// out-of-coverage string with code -1.
		if (!Utilitario.fnVerSignal(ioContext)) {
			if (ioContext.getClass() == ActMenuLista.class) {
				((ActMenuLista) ioContext).setHttpResultado(ioContext.getString(R.string.msg_fueracobertura));
				((ActMenuLista) ioContext).setIdHttpResultado(-1);
			}
			else if(ioContext.getClass() == ActUpdateEstado.class) {
				((ActUpdateEstado)ioContext).setHttpResultado(ioContext.getString(R.string.msg_fueracobertura));
				((ActUpdateEstado)ioContext).setIdHttpResultado(-1);
			}
			
		}else{
			try {
					HttpParams httpParameters = new BasicHttpParams();
					int timeoutConnection = 120000;
					int timeoutSocket = 120000;
					// The connect and read limits of 120000 ms each mean a stalled server is given
					// up to two minutes per phase.
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					
					HttpClient loHttpClient = new DefaultHttpClient(httpParameters);
					StringEntity loStringXmlEntity= new StringEntity(ioBeanUsuario.writeXMLObject());
					loStringXmlEntity.setContentType("text/xml");
					// A missing IP1 preference falls back to the string "1" before the URL is
					// built.
					String ip1 = ioContext.getSharedPreferences("Actual", Context.MODE_PRIVATE)
					.getString("IP1", "1");
					HttpPost loHttpPostRequest = new HttpPost(Configuracion.fnUrl(ioContext, Configuracion.EnumUrl.ACTUALIZARESTADO,ip1));
					loHttpPostRequest.setEntity(loStringXmlEntity);
					HttpResponse loHttpResponse = loHttpClient.execute(loHttpPostRequest);
					InputStream loInputStream = loHttpResponse.getEntity().getContent();
					// The reply body is read fully as a string; the parsing below works on that
					// text, not on the stream.
					String lsObjeto = IOUtils.toString(loInputStream);
					
					int liIdHttprespuesta;
					String lsHttpRespuesta;
					
					// Example: a reply that parses to " OK " trims to OK and yields code 1 with
					// the success text; a reply parsing to ERROR yields -1 and the failure text.
					if(XMLDAO.parseXMLResServicio(lsObjeto).trim().equals("OK")){
						liIdHttprespuesta = 1;
						lsHttpRespuesta = "Se actualizó el estado con éxito";
					}
					else{
						liIdHttprespuesta = -1;
						lsHttpRespuesta = "Falló la actualización";
					}
					// Exact class comparison: a Context of any other type, subclasses included,
					// gets no result written.
					if (ioContext.getClass() == ActMenuLista.class) {
						((ActMenuLista) ioContext).setHttpResultado(lsHttpRespuesta);
						((ActMenuLista) ioContext).setIdHttpResultado(liIdHttprespuesta);
					}
					else if(ioContext.getClass() == ActUpdateEstado.class){
						((ActUpdateEstado)ioContext).setHttpResultado(lsHttpRespuesta);
						((ActUpdateEstado)ioContext).setIdHttpResultado(liIdHttprespuesta);
					}
					
			}
			catch (Exception e) {
				// Exceptions, such as a timeout or an error while parsing, are reported as Error
				// HTTP plus the exception message with code -1; nothing is logged on this path.
				if(ioContext.getClass() == ActMenuLista.class){
					((ActMenuLista) ioContext).setHttpResultado("Error HTTP: "+e.getMessage());
					((ActMenuLista) ioContext).setIdHttpResultado(-1);
				}
				else if(ioContext.getClass() == ActUpdateEstado.class){
					((ActUpdateEstado)ioContext).setHttpResultado("Error HTTP: "+e.getMessage());
					((ActUpdateEstado)ioContext).setIdHttpResultado(-1);
				}
			} 
			
		}
				
	}
	
}
