/*
 * Submits one service record to the GRABARPROCESO endpoint as XML and reports the server's verdict
 * to the screen that asked. The single BeanServicio is wrapped in a one-element list for
 * XMLDAO.fnWriteXMLServicio. The reply is parsed by XMLDAO.parseXMLResServicio and compared with
 * Ok. Results reach the caller only through setHttpResultado and setIdHttpResultado on an
 * ActUpdateServicio or ActMenuLista context, since fnConectar always returns null. Unlike the
 * state updates, a failure shows the server's own text instead of a fixed message.
 */
package pe.com.melvono.sonrisasdriver.http;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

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
import pe.com.melvono.sonrisasdriver.act.ActUpdateServicio;
import pe.com.melvono.sonrisasdriver.bean.BeanServicio;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.melvono.sonrisasdriver.util.XMLDAO;
import pe.com.torlalin.android.http.HttpConexion;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Utilitario;

public class HttpActualizarServicioXML extends HttpConexion{
	
	/**
	 * Record being saved; it is sent as the only element of the XML list.
	 */
	private BeanServicio ioBeanServicio;
	private Context ioContext;
	
	public HttpActualizarServicioXML(BeanServicio poBeanRegistro, Context poContext, ConfiguracionNextel.EnumTipActividad poEnumTipActividad) {
		// Uses the service progress string, not the unit one used by the state update requests.
		super(poContext,poContext.getString(R.string.hhtpactualizar_servicio),poEnumTipActividad);
		this.ioBeanServicio = poBeanRegistro;
		this.ioContext = poContext;

	}

	@Override
	public String fnConectar() {
		// Synchronous; the null return carries nothing, and the outcome is left on the activity.
		subConHttp();
		return null;
	}

	
	private void subConHttp(){
		// With no signal, ActUpdateServicio is checked first, then ActMenuLista; each gets the
		// out-of-coverage message and -1.
		if (!Utilitario.fnVerSignal(ioContext)) {
			if (ioContext.getClass() == ActUpdateServicio.class) {
				((ActUpdateServicio) ioContext).setHttpResultado(ioContext.getString(R.string.msg_fueracobertura));
				((ActUpdateServicio) ioContext).setIdHttpResultado(-1);
			}
			else if(ioContext.getClass() == ActMenuLista.class) {
				((ActMenuLista) ioContext).setHttpResultado(ioContext.getString(R.string.msg_fueracobertura));
				((ActMenuLista) ioContext).setIdHttpResultado(-1);
			}
			
		}else{
			try {
					HttpParams httpParameters = new BasicHttpParams();
					int timeoutConnection = 120000;
					int timeoutSocket = 120000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					
					HttpClient loHttpClient = new DefaultHttpClient(httpParameters);
					// fnWriteXMLServicio takes a list, so the single record is wrapped and the
					// request carries exactly one service.
					List<BeanServicio> lista = new ArrayList<BeanServicio>();
					lista.add(ioBeanServicio);
					StringEntity loStringXmlEntity = new StringEntity(XMLDAO.fnWriteXMLServicio(lista));
					loStringXmlEntity.setContentType("text/xml");
					String ip1 = ioContext.getSharedPreferences("Actual", Context.MODE_PRIVATE)
					.getString("IP1", "1");
					// Same server selector lookup as the other requests; a missing IP1 falls back
					// to the string "1".
					HttpPost loHttpPostRequest = new HttpPost(Configuracion.fnUrl(ioContext, Configuracion.EnumUrl.GRABARPROCESO,ip1));
					loHttpPostRequest.setEntity(loStringXmlEntity);
					HttpResponse loHttpResponse = loHttpClient.execute(loHttpPostRequest);
					InputStream loInputStream = loHttpResponse.getEntity().getContent();
					String lsObjeto = IOUtils.toString(loInputStream);
					// The client's connections are released right after the body is read and
					// before parsing, so the later steps do not hold the connection.
					loHttpClient.getConnectionManager().shutdown();
					String resultado = XMLDAO.parseXMLResServicio(lsObjeto);
					// These defaults mean any reply other than Ok keeps -1; only the success
					// branch raises the code to 2.
					int liIdHttprespuesta = -1;
					String lsHttpRespuesta = "";
					// The comparison is case-sensitive: Ok after trimming matches, while OK or ok
					// goes to the else branch. Example: a parsed " Ok\n" gives code 2 and the
					// success text; any other text, such as an error description, is shown as is
					// with -1.
					if(resultado.trim().equals("Ok")){
						liIdHttprespuesta = 2;
						lsHttpRespuesta = "Se actualizó el servicio con éxito";
					}
					else{
						lsHttpRespuesta = resultado.trim();
					}
					// Exact class comparison; a context of any other type, or a subclass, receives
					// no result.
					if (ioContext.getClass() == ActUpdateServicio.class) {
						((ActUpdateServicio) ioContext).setHttpResultado(lsHttpRespuesta);
						((ActUpdateServicio) ioContext).setIdHttpResultado(liIdHttprespuesta);
					}
					else if(ioContext.getClass() == ActMenuLista.class){
						((ActMenuLista) ioContext).setHttpResultado(lsHttpRespuesta);
						((ActMenuLista) ioContext).setIdHttpResultado(liIdHttprespuesta);
					}
					
			}
			catch (Exception e) {
				// An exception replaces the whole result with Error HTTP plus its message and code
				// -1, for either recognised screen.
				if(ioContext.getClass() == ActUpdateServicio.class){
					((ActUpdateServicio) ioContext).setHttpResultado("Error HTTP: "+e.getMessage());
					((ActUpdateServicio) ioContext).setIdHttpResultado(-1);
				}
				else if(ioContext.getClass() == ActMenuLista.class){
					((ActMenuLista) ioContext).setHttpResultado("Error HTTP: "+e.getMessage());
					((ActMenuLista) ioContext).setIdHttpResultado(-1);
				}
			} 
			
		}
				
	}
	
}
