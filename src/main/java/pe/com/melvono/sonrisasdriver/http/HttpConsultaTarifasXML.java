/*
 * Requests the tariff for an origin, destination and service pair, lets XMLDAO.parseXMLTarifa
 * process the XML reply, and reports the outcome to an ActTarifario screen. fnConectar runs
 * subConHttp only when the stored connection type equals the CONHTTP ordinal; otherwise it returns
 * null and sends nothing. subConHttp resolves the CONSULTATARIFASNEW URL from the IP1 preference
 * and posts the request with two-minute timeouts. It disables the keyguard for the duration and
 * re-enables it on every handled branch.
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
import pe.com.melvono.sonrisasdriver.act.ActTarifario;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.melvono.sonrisasdriver.util.XMLDAO;
import pe.com.torlalin.android.dal.BDFramework;
import pe.com.torlalin.android.http.HttpConexion;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Utilitario;

public class HttpConsultaTarifasXML extends HttpConexion{

	/**
	 * origen, destino and servicio are kept as given and passed unchanged to writeXMLTarifaCorp
	 * when the body is built.
	 */
	private final String origen;
	private final String destino;
	private final String servicio;
	private String isURL;
	private final Context ioContext;
	final BDFramework bd;
	
	
	public HttpConsultaTarifasXML(String poOrigen, String poDestino, String poServicio,  
								 Context poContext,
			ConfiguracionNextel.EnumTipActividad poEnumTipActividad) {
		super(poContext, poContext.getString(R.string.hhtpsincronizar_dlgconsultandoTarifas),poEnumTipActividad);
		origen  =  poOrigen;
        destino = poDestino;
		servicio= poServicio; 
		 
		
		ioContext = poContext;

		bd = new BDFramework(poContext);
		
		
	}

	@Override
	public String fnConectar() {
		SharedPreferences loSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ioContext);
		// The connection type is parsed from a text preference with "0" as default; a non-numeric
		// entry throws NumberFormatException to the caller.
		int liTipConeccion = Integer.parseInt(loSharedPreferences.getString(ioContext.getString(R.string.keypre_tipconeccion), "0"));
		
		if(liTipConeccion==ConfiguracionNextel.EnumTipConexion.CONHTTP.ordinal()){
			subConHttp();
		}
		return null;
	}
	
	private void subConHttp(){
		KeyguardManager manager = (KeyguardManager) ioContext.getSystemService(Context.KEYGUARD_SERVICE);
		// The same lock object must be used for both disableKeyguard and reenableKeyguard, which
		// is why it stays local to this call.
		KeyguardManager.KeyguardLock lock = manager.newKeyguardLock("BLOQUEO");
		lock.disableKeyguard();
		
		if(!Utilitario.fnVerSignal(ioContext)){
			// Results go only to a context whose exact class is ActTarifario; any other caller
			// gets no message or code.
			if (ioContext.getClass() == ActTarifario.class){
				((ActTarifario)ioContext).setHttpResultado("Fuera de cobertura, no se tiene señal ");
				((ActTarifario)ioContext).setIdHttpResultado(-1);
			}
			lock.reenableKeyguard();	  
		}

		else{ 
			try {				
				SharedPreferences loSharedPreferencesAC = ioContext.getSharedPreferences("Actual", Context.MODE_PRIVATE);
				// The same IP1 flag the other requests read. With the default "1", fnUrl gets "1"
				// until a failed login flips it to "0".
				String ip1 = loSharedPreferencesAC.getString("IP1", "1");
				
				// This request uses the CONSULTATARIFASNEW entry rather than the services one.
				isURL = Configuracion.fnUrl(ioContext, Configuracion.EnumUrl.CONSULTATARIFASNEW,ip1);

				
				HttpParams httpParameters = new BasicHttpParams();
			    HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
			    HttpConnectionParams.setSoTimeout(httpParameters, 120000);
				HttpClient loHttpClient 	= new DefaultHttpClient(httpParameters);
				// The body comes from a fresh BeanUsuario, so no logged-in user data is placed in
				// it; only the three route and service values are.
				StringEntity loStringXmlEntity = new StringEntity(new BeanUsuario().writeXMLTarifaCorp(origen,destino,servicio));
				loStringXmlEntity.setContentType("text/xml");				
		        HttpPost loHttpPostRequest = new HttpPost(isURL);
		        loHttpPostRequest.setEntity(loStringXmlEntity);
		        
		        HttpResponse loHttpResponse = loHttpClient.execute(loHttpPostRequest);
		        // The stream stays tied to the open connection, so parseXMLTarifa must read it
		        // before the manager is shut down two lines later.
		        InputStream loInputStream = loHttpResponse.getEntity().getContent();
		        loHttpClient.getConnectionManager().closeExpiredConnections();
				
				boolean resultado = true;
				XMLDAO.parseXMLTarifa(loInputStream, ioContext);
				loHttpClient.getConnectionManager().shutdown();

				if (resultado){
					String lsRespuesta = ioContext.getString(R.string.actmenusincronizar_dlghttpok);
					// Code 2 distinguishes a successful tariff reply from the code 1 used by the
					// services query.
					int liIdRespuesta = 2;
					if (ioContext.getClass() == ActTarifario.class){
						((ActTarifario)ioContext).setHttpResultado(lsRespuesta);
						((ActTarifario)ioContext).setIdHttpResultado(liIdRespuesta);
					}	
					lock.reenableKeyguard();
						
				}else{
					if (ioContext.getClass() == ActTarifario.class){
						((ActTarifario)ioContext).setHttpResultado("Error al ejecutar el script en db: "+bd.getDB_LAST_ERROR());
						((ActTarifario)ioContext).setIdHttpResultado(-1);
					}
					lock.reenableKeyguard();					
				}	
			} 				
			catch (ClientProtocolException e) {
				// Protocol errors are listed before IOException because ClientProtocolException
				// extends it. Each catch sets code -1 and re-enables the keyguard.
				if (ioContext.getClass() == ActTarifario.class){
					((ActTarifario)ioContext).setHttpResultado("Error HTTP: " + e.getMessage());
					((ActTarifario)ioContext).setIdHttpResultado(-1);	
				}
				lock.reenableKeyguard();				
			} 
			catch (IOException e) {
				if (ioContext.getClass() == ActTarifario.class){
					((ActTarifario)ioContext).setHttpResultado("Error HTTP: " + e.getMessage());
					((ActTarifario)ioContext).setIdHttpResultado(-1);	
				}
				lock.reenableKeyguard();				
			}	
			catch (Exception e) {
				// A final catch covers parser and URL failures, reporting "Error : " followed by
				// the exception message.
				if (ioContext.getClass() == ActTarifario.class){
					((ActTarifario)ioContext).setHttpResultado("Error : " + e.getMessage());
					((ActTarifario)ioContext).setIdHttpResultado(-1);	
				}
				lock.reenableKeyguard();
			}
		}		
	}

}
