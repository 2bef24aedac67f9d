/*
 * Sends a list of BeanServicio records to the GRABARPROCESO URL as one XML document and turns the
 * server's reply into a message and code for an ActMenuLista screen. fnConectar always calls
 * subConHttp, regardless of the connection-type preference. subConHttp reads the whole reply into
 * a string before shutting the client down, then asks XMLDAO.parseXMLResServicio for an error
 * text, where a blank text means success.
 */
package pe.com.melvono.sonrisasdriver.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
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
import pe.com.melvono.sonrisasdriver.bean.BeanServicio;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.melvono.sonrisasdriver.util.XMLDAO;
import pe.com.torlalin.android.http.HttpConexion;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Utilitario;

public class HttpGrabarPendientesXML extends HttpConexion{
	
	/**
	 * The whole list is serialized by XMLDAO.fnWriteXMLServicio into a single request body.
	 */
	private final List<BeanServicio> ioLstBeanRegistro;
	private final Context ioContext;
		
	public HttpGrabarPendientesXML(List<BeanServicio> poList, Context poContext, ConfiguracionNextel.EnumTipActividad poEnumTipActividad) {
		super(poContext, poContext.getString(R.string.hhtpgrabar_dlg),poEnumTipActividad);		
		ioLstBeanRegistro = poList;
		ioContext = poContext;
	}

	@Override
	public String fnConectar() {
		subConHttp();
		return null;
	}
	
	private void subConHttp(){
		// With no signal, nothing is sent and the screen gets the msg_fueracobertura text with
		// code -1.
		if(!Utilitario.fnVerSignal(ioContext)){
			if (ioContext.getClass() == ActMenuLista.class){
				((ActMenuLista)ioContext).setHttpResultado(ioContext.getString(R.string.msg_fueracobertura));
				((ActMenuLista)ioContext).setIdHttpResultado(-1);
			}	
		}	
		else{
			try {			    
		        // timeouts
			    HttpParams httpParameters = new BasicHttpParams();
			    HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
			    HttpConnectionParams.setSoTimeout(httpParameters, 120000);
				HttpClient loHttpClient 	= new DefaultHttpClient(httpParameters);				
				StringEntity loStringXmlEntity = new StringEntity(XMLDAO.fnWriteXMLServicio(ioLstBeanRegistro));
				loStringXmlEntity.setContentType("text/xml");
				
				SharedPreferences loSharedPreferencesAC = ioContext.getSharedPreferences("Actual", Context.MODE_PRIVATE);
				// IP1 defaults to "1" and picks the server address passed to Configuracion.fnUrl.
				String ip1 = loSharedPreferencesAC.getString("IP1", "1");
				
				HttpPost loHttpPostRequest = new HttpPost(Configuracion.fnUrl(ioContext,Configuracion.EnumUrl.GRABARPROCESO,ip1));
				loHttpPostRequest.setEntity(loStringXmlEntity);
								
				HttpResponse loHttpResponse = loHttpClient.execute(loHttpPostRequest);
		        InputStream loInputStream = loHttpResponse.getEntity().getContent();
		        // Reading the full body into a String first lets the connection manager be shut
		        // down on the next line without losing the reply.
		        String lsRespuesta = IOUtils.toString(loInputStream);
		        loHttpClient.getConnectionManager().shutdown();
		        // This default is kept if parseXMLResServicio throws, because the inner catch
		        // swallows the exception.
		        String resultado = "Error en el envio";
		        
				try {
					resultado = XMLDAO.parseXMLResServicio(lsRespuesta);
				} catch (Exception e) {
				}
				
				String lsHttpRespuesta;
				// The code starts at -1 and becomes 1 only on a blank result.
				int liIdHttprespuesta = -1;
				// A blank or whitespace-only result means success. For example, "  " trims to ""
				// and reports code 1, while "Placa duplicada" is shown as is with code -1.
				if(resultado.trim().equals("")){
					lsHttpRespuesta = "Se envio el registro con exito";
					liIdHttprespuesta = 1;
				}else{
					lsHttpRespuesta = resultado;
				}
					    
			    
				// Only a context of exact class ActMenuLista receives the outcome.
				if (ioContext.getClass() == ActMenuLista.class){
					((ActMenuLista)ioContext).setHttpResultado(lsHttpRespuesta);
					((ActMenuLista)ioContext).setIdHttpResultado(liIdHttprespuesta);	
				}
							
			}catch (Exception e) {
				// Failures building the body, connecting or reading the reply all end here with an
				// "Error HTTP: " message and code -1.
				if (ioContext.getClass() == ActMenuLista.class){
					((ActMenuLista)ioContext).setHttpResultado("Error HTTP: " + e.getMessage());
					((ActMenuLista)ioContext).setIdHttpResultado(-1);	
				}		
			}
			
		}		
		
	}

}
