/*
 * Posts the current user's XML to the services-query URL, hands the reply to
 * XMLDAO.parseXMLServicios, and reports a message and numeric result code back to the calling
 * screen. fnConectar is the HttpConexion hook: it reads the connection-type preference and runs
 * subConHttp only when that value matches CONHTTP. subConHttp picks the server from the IP1 value
 * in the "Actual" preferences, sends the request and writes the outcome through setHttpResultado
 * and setIdHttpResultado. The keyguard is disabled while the request runs and is re-enabled on
 * each handled path.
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
import pe.com.melvono.sonrisasdriver.act.ActConsultarServicios;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.melvono.sonrisasdriver.util.XMLDAO;
import pe.com.torlalin.android.dal.BDFramework;
import pe.com.torlalin.android.http.HttpConexion;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Utilitario;

public class HttpConsultaServiciosXML extends HttpConexion{

	/**
	 * Produces the request body through writeXMLObject; it is set once in the constructor.
	 */
	private final BeanUsuario ioBeanUsuario;
	/**
	 * Rebuilt on every subConHttp call, so a change to IP1 between calls takes effect on the next
	 * request.
	 */
	private String isURL;
	private final Context ioContext;
	final BDFramework bd;
	
	
	public HttpConsultaServiciosXML(BeanUsuario poBeanUsuario, 
								 Context poContext,
			ConfiguracionNextel.EnumTipActividad poEnumTipActividad) {
		super(poContext, poContext.getString(R.string.hhtpsincronizar_dlgconsultandoServicios),poEnumTipActividad);
		this.ioBeanUsuario 	= poBeanUsuario;
		ioContext = poContext;

		bd = new BDFramework(poContext);
	}

	@Override
	public String fnConectar() {
		SharedPreferences loSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ioContext);
		// The preference is stored as text. A missing value defaults to "0", and a non-numeric
		// value makes parseInt throw out of fnConectar.
		int liTipConeccion = Integer.parseInt(loSharedPreferences.getString(ioContext.getString(R.string.keypre_tipconeccion), "0"));
		
		// The stored number is compared with the enum's ordinal, so it must equal CONHTTP's
		// position in EnumTipConexion. For any other value nothing is sent and no result is set.
		if(liTipConeccion==ConfiguracionNextel.EnumTipConexion.CONHTTP.ordinal()){
			subConHttp();
		}
		return null;
	}
	
	
	private void subConHttp(){
		KeyguardManager manager = (KeyguardManager) ioContext.getSystemService(Context.KEYGUARD_SERVICE);
		// A new lock tagged BLOQUEO is created on each call, and every branch below calls
		// reenableKeyguard on it before leaving.
		KeyguardManager.KeyguardLock lock = manager.newKeyguardLock("BLOQUEO");
		lock.disableKeyguard();
		
		
		// Without signal the request is skipped and the screen gets code -1 with a coverage
		// message.
		if(!Utilitario.fnVerSignal(ioContext)){
			// The class check is an exact comparison, so a subclass of ActConsultarServicios, or
			// any other context, receives no result.
			if (ioContext.getClass() == ActConsultarServicios.class){
				((ActConsultarServicios)ioContext).setHttpResultado("Fuera de cobertura, no se tiene señal ");
				((ActConsultarServicios)ioContext).setIdHttpResultado(-1);
			}
			lock.reenableKeyguard();	  
		}

		else{ 
			try {				
				SharedPreferences loSharedPreferencesAC = ioContext.getSharedPreferences("Actual", Context.MODE_PRIVATE);
				// IP1 defaults to "1" and selects which server address Configuracion.fnUrl builds.
				// HttpLoginXML switches it between "1" and "0" after a failed login.
				String ip1 = loSharedPreferencesAC.getString("IP1", "1");
				
				isURL = Configuracion.fnUrl(ioContext, Configuracion.EnumUrl.CONSULTASERVICIOS,ip1);
				
				HttpParams httpParameters = new BasicHttpParams();
			    // The connect and read timeouts are both 120000 ms, so a stalled server can hold
			    // the call for up to two minutes in each phase.
			    HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
			    HttpConnectionParams.setSoTimeout(httpParameters, 120000);
				HttpClient loHttpClient 	= new DefaultHttpClient(httpParameters);
				StringEntity loStringXmlEntity = new StringEntity(ioBeanUsuario.writeXMLObject());
				loStringXmlEntity.setContentType("text/xml");				
		        HttpPost loHttpPostRequest = new HttpPost(isURL);
		        loHttpPostRequest.setEntity(loStringXmlEntity);
		        
		        // This call blocks until a response arrives or a timeout fires.
		        HttpResponse loHttpResponse = loHttpClient.execute(loHttpPostRequest);
		        InputStream loInputStream = loHttpResponse.getEntity().getContent();
		        loHttpClient.getConnectionManager().closeExpiredConnections();
				
				boolean resultado = true;
				// The parser consumes the stream before shutdown, because shutting down the
				// connection manager closes the connection the stream reads from.
				XMLDAO.parseXMLServicios(loInputStream, ioContext);
				loHttpClient.getConnectionManager().shutdown();

				if (resultado){
					String lsRespuesta = ioContext.getString(R.string.actmenusincronizar_dlghttpok);
					// Code 1 marks success for this query; the tariff query reports 2 instead.
					int liIdRespuesta = 1;
					if (ioContext.getClass() == ActConsultarServicios.class){
						((ActConsultarServicios)ioContext).setHttpResultado(lsRespuesta);
						((ActConsultarServicios)ioContext).setIdHttpResultado(liIdRespuesta);
					}	
					lock.reenableKeyguard();
						
				}else{
					if (ioContext.getClass() == ActConsultarServicios.class){
						((ActConsultarServicios)ioContext).setHttpResultado("Error al ejecutar el script en db: "+bd.getDB_LAST_ERROR());
						((ActConsultarServicios)ioContext).setIdHttpResultado(-1);
					}
					lock.reenableKeyguard();					
				}	
			} 				
			catch (ClientProtocolException e) {
				// ClientProtocolException is caught before IOException because it is a subclass of
				// it. Both report the exception message with code -1.
				if (ioContext.getClass() == ActConsultarServicios.class){
					((ActConsultarServicios)ioContext).setHttpResultado("Error HTTP: " + e.getMessage());
					((ActConsultarServicios)ioContext).setIdHttpResultado(-1);	
				}
				lock.reenableKeyguard();				
			} 
			catch (IOException e) {
				if (ioContext.getClass() == ActConsultarServicios.class){
					((ActConsultarServicios)ioContext).setHttpResultado("Error HTTP: " + e.getMessage());
					((ActConsultarServicios)ioContext).setIdHttpResultado(-1);	
				}
				lock.reenableKeyguard();				
			}	
			catch (Exception e) {
				// Anything else, such as a failure while building the URL or parsing the reply, is
				// reported with the plain "Error :" prefix.
				if (ioContext.getClass() == ActConsultarServicios.class){
					((ActConsultarServicios)ioContext).setHttpResultado("Error : " + e.getMessage());
					((ActConsultarServicios)ioContext).setIdHttpResultado(-1);	
				}
				lock.reenableKeyguard();
			}
		}		
	}

}
