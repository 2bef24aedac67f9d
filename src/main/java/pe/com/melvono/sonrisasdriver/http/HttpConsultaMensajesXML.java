/*
 * Posts the current user's XML to the messages endpoint, hands the response stream to
 * XMLDAO.parseXMLMensajes, and reports the outcome to the calling ActConsultarMensajes. The
 * HttpConexion base receives the context, a string resource and the activity type. fnConectar is
 * the overridden entry point and runs subConHttp only when the stored connection-type preference
 * matches CONHTTP's ordinal. subConHttp disables the keyguard and checks for signal. It then
 * builds the URL from the "IP1" value in the "Actual" preferences, sends the request with
 * two-minute timeouts, and writes a text and a numeric id into the activity before re-enabling the
 * keyguard.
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
import pe.com.melvono.sonrisasdriver.act.ActConsultarMensajes;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.melvono.sonrisasdriver.util.XMLDAO;
import pe.com.torlalin.android.dal.BDFramework;
import pe.com.torlalin.android.http.HttpConexion;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Utilitario;

public class HttpConsultaMensajesXML extends HttpConexion {
	
	/**
	 * The writeXMLObject output of this user bean is the whole POST body.
	 */
	private final BeanUsuario ioBeanUsuario;
	private final Context ioContext;
	private String isURL;
	/**
	 * Built once per instance; only its getDB_LAST_ERROR text is read, in the database-error
	 * report.
	 */
	final BDFramework bd;
	
	public HttpConsultaMensajesXML(BeanUsuario poBeanUsuario, Context poContext,
			ConfiguracionNextel.EnumTipActividad poEnumTipActividad) {
		
		// The same context is kept for preferences, the keyguard service and the result callbacks.
		super(poContext,poContext.getString(R.string.hhtpsincronizar_dlgconsultandoMensajes), poEnumTipActividad);
		ioBeanUsuario = poBeanUsuario;
		ioContext = poContext;
		bd=new BDFramework(poContext);
	}
	
	@Override
	public String fnConectar() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ioContext);
		// The connection type is stored as a numeric string and compared with an enum ordinal: a
		// stored "2" matches only if CONHTTP is the third constant. Any other number skips the
		// request, and a non-numeric value makes parseInt throw out of this method.
		int liTipConeccion = Integer.parseInt(sharedPreferences.getString(ioContext.getString(R.string.keypre_tipconeccion),"0"));
		
		if(liTipConeccion == ConfiguracionNextel.EnumTipConexion.CONHTTP.ordinal()) subConHttp();
		// Returns null in every case; the outcome travels through the activity setters instead.
		return null;
	}
	
	
	private void subConHttp() {
				
				// There is no finally block, so the keyguard disabled here is re-enabled
				// separately at the end of each branch below.
				KeyguardManager.KeyguardLock loKeyguardLock = null;
				KeyguardManager loKeyguardManager = (KeyguardManager) ioContext.getSystemService(Context.KEYGUARD_SERVICE); 
				loKeyguardLock = loKeyguardManager.newKeyguardLock("MARTIN");
				loKeyguardLock.disableKeyguard();
					
					if(!Utilitario.fnVerSignal(ioContext)){
											// Results reach the caller only when the context's
											// class is exactly ActConsultarMensajes; a subclass or
											// any other context gets no report.
											if(ioContext.getClass() == ActConsultarMensajes.class){
													((ActConsultarMensajes)ioContext).setHttpResultado("Fuera de cobertura, no se tiene señal ");
													((ActConsultarMensajes)ioContext).setIdHttpResultado(-1);
											}

						loKeyguardLock.reenableKeyguard();
						
					}else{		
				
						try {
								// IP1 from the private "Actual" preferences defaults to "1".
								// Together with CONSULTAMENSAJES it goes to Configuracion.fnUrl,
								// and the URL is kept in isURL.
								String ip1
								= ioContext.getSharedPreferences("Actual", Context.MODE_PRIVATE).getString("IP1", "1");
								
								isURL = Configuracion.fnUrl(ioContext, Configuracion.EnumUrl.CONSULTAMENSAJES,ip1);
								
								HttpParams httpParameters = new BasicHttpParams();
								// Both values are milliseconds: 120000 ms gives two minutes to
								// connect and two minutes of silence allowed between reads.
								int timeoutConnection = 120000;
								HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
								int timeoutSocket = 120000;
								HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
								
								HttpClient loHttpClient = new DefaultHttpClient(httpParameters);
								
								StringEntity loStringXmlEntity=new StringEntity(ioBeanUsuario.writeXMLObject());
								loStringXmlEntity.setContentType("text/xml");
	
								HttpPost loHttpPostRequest=new HttpPost(isURL);			
								
								loHttpPostRequest.setEntity(loStringXmlEntity);
								
								HttpResponse loHttpResponse=loHttpClient.execute(loHttpPostRequest);
								
								HttpEntity loHttpEntity=loHttpResponse.getEntity();
								
								InputStream loInputStream=loHttpEntity.getContent();
								// Shutdown of the connection manager waits until parsing is done,
								// because the parser reads from the live content stream.
								// closeExpiredConnections here leaves the connection in use open.
								loHttpClient.getConnectionManager().closeExpiredConnections();
								boolean lbCorrecto=true;
								
								XMLDAO.parseXMLMensajes(loInputStream, ioContext);
								loHttpClient.getConnectionManager().shutdown();
								
								// Success report: the ok string resource with id 1, then the
								// keyguard is restored.
								if (lbCorrecto) {
									String  lsRespuesta = ioContext.getString(R.string.actmenusincronizar_dlghttpok);
									int liIdRespuesta = 1;
									if(ioContext.getClass() == ActConsultarMensajes.class){
											((ActConsultarMensajes)ioContext).setHttpResultado(lsRespuesta);
											((ActConsultarMensajes)ioContext).setIdHttpResultado(liIdRespuesta);
							            	
							            }
				            		loKeyguardLock.reenableKeyguard();
		
								}else {
									if(ioContext.getClass() == ActConsultarMensajes.class){
										
											((ActConsultarMensajes)ioContext)
											.setHttpResultado("Error al ejecutar el script en db: "+bd.getDB_LAST_ERROR());
											((ActConsultarMensajes)ioContext).setIdHttpResultado(-1);
					            		}
									
									loKeyguardLock.reenableKeyguard();
								}

								
							} catch (ClientProtocolException e) {
											// ClientProtocolException is a subclass of
											// IOException, so it has to be caught first. Both
											// report "Error HTTP: " plus the message with id -1;
											// any other exception is prefixed "Error : ".
											if(ioContext.getClass() == ActConsultarMensajes.class){
												((ActConsultarMensajes)ioContext)
												.setHttpResultado("Error HTTP: "+ e.getMessage());
												((ActConsultarMensajes)ioContext).setIdHttpResultado(-1);			            			
						            	}
								loKeyguardLock.reenableKeyguard();
								
							} catch (IOException e) {
											if(ioContext.getClass() == ActConsultarMensajes.class){
												((ActConsultarMensajes)ioContext).setHttpResultado("Error HTTP: "+ e.getMessage());
												((ActConsultarMensajes)ioContext).setIdHttpResultado(-1);
						            		}
								loKeyguardLock.reenableKeyguard();
								
							} catch (Exception e) {
											if(ioContext.getClass() == ActConsultarMensajes.class){
												((ActConsultarMensajes)ioContext).setHttpResultado("Error : "+ e.getMessage());
												((ActConsultarMensajes)ioContext).setIdHttpResultado(-1);
						            		}
								loKeyguardLock.reenableKeyguard();
							}
					
		
					}
				}

	
}
