/*
 * Asks the CONSULTAFACTURACION endpoint for billing data, keeps the answer in the Actual
 * preferences and hands the server's message and code to the calling screen. A RestTemplate posts
 * the BeanFacturacion and reads the reply as a string. BeanMapper turns that string into a
 * BeanFacturacion, which is serialized again and stored under the key BeanFacturacion. The screen
 * is reached as NexListActivityBasic when the Context is exactly ActMenuLista, and as NexActivity
 * otherwise. fnConectar always returns null.
 */
package pe.com.melvono.sonrisasdriver.http;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.act.ActMenuLista;
import pe.com.melvono.sonrisasdriver.bean.BeanFacturacion;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.actividad.NexListActivityBasic;
import pe.com.torlalin.android.bean.BeanMapper;
import pe.com.torlalin.android.http.HttpConexion;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Utilitario;

public class HttpConsultaDatosFacturacion extends HttpConexion	 {
	/**
	 * Request body; its fields are written as JSON by the Jackson converter added to the template.
	 */
	private BeanFacturacion ioBeanFacturacion;
	/**
	 * Package-private, unlike the other fields; used for system services, preferences and
	 * delivering the result.
	 */
	Context ioContext;
	/**
	 * URL resolved again on every call and used only within subConHttp.
	 */
	private String isURL;
	
	public HttpConsultaDatosFacturacion(BeanFacturacion psBeanFacturacion,Context poContext, ConfiguracionNextel.EnumTipActividad poEnumTipActividad) {
		// Fixed progress text passed directly, not taken from a string resource.
		super(poContext, "Obteniendo información para facturación",poEnumTipActividad);
		this.ioBeanFacturacion = psBeanFacturacion;
		this.ioContext = poContext;
	}
	@Override
	public String fnConectar() {
        // Runs synchronously; the outcome is left on the activity, not returned.
        subConHttp();
		return null;
	}
	
	
	private void subConHttp(){
		// The keyguard is disabled for the whole call and re-enabled on the no-signal, success and
		// exception paths.
		KeyguardManager loKeyguardManager = (KeyguardManager) ioContext.getSystemService(Context.KEYGUARD_SERVICE);
		// Each call creates a new lock object under the tag DRIVERLOCK, the same tag the unit
		// lookup uses.
		KeyguardManager.KeyguardLock loKeyguardLock =  loKeyguardManager.newKeyguardLock("DRIVERLOCK");
		loKeyguardLock.disableKeyguard();
		// Without signal no request is sent, and the out-of-coverage message with -1 goes to the
		// screen.
		if (!Utilitario.fnVerSignal(ioContext)) {
			// Any context that is not exactly ActMenuLista is cast to NexActivity, so the caller
			// is expected to be one of those two screen types.
			if (ioContext.getClass() == ActMenuLista.class) {
				((NexListActivityBasic) ioContext).setHttpResultado(ioContext.getString(R.string.msg_fueracobertura));
				((NexListActivityBasic) ioContext).setIdHttpResultado(-1);
			}
			else{
				((NexActivity) ioContext).setHttpResultado(ioContext.getString(R.string.msg_fueracobertura));
				((NexActivity) ioContext).setIdHttpResultado(-1);
			}
			loKeyguardLock.reenableKeyguard();
		}else{
			try {
				    RestTemplate restTemplate = new RestTemplate();
		            // Converters are appended to the template's default list: Jackson writes the
		            // bean as JSON, and the String converter lets the reply be read as raw text.
		            restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
		            restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		     
		            String ip1 = ioContext.getSharedPreferences("Actual", Context.MODE_PRIVATE)
					.getString("IP1", "1");
		            isURL = Configuracion.fnUrl(ioContext, Configuracion.EnumUrl.CONSULTAFACTURACION,ip1);

		            // The reply is read as a String and mapped separately by BeanMapper, not
		            // converted directly by the template.
		            String lsObjeto = restTemplate.postForObject(isURL,ioBeanFacturacion, String.class);
		            BeanFacturacion loBeanRespuestaServidor = BeanMapper.fromJson(lsObjeto,BeanFacturacion.class);
		            // The parsed bean is serialized again, so the preference holds the JSON
		            // BeanMapper produces from the mapped fields rather than the raw reply text.
		            String lsBeanRespuestaServidor = BeanMapper.toJson(loBeanRespuestaServidor, false);
		            
		            SharedPreferences loSharedPreferences = ioContext.getSharedPreferences("Actual", Context.MODE_PRIVATE);
					SharedPreferences.Editor loEditor = loSharedPreferences.edit();
					loEditor.putString("BeanFacturacion", lsBeanRespuestaServidor);
					// commit writes synchronously, so the stored BeanFacturacion is in place
					// before the screen is told the result.
					loEditor.commit();
					
					// The server's resultado and idResultado are passed through unchanged; no code
					// is remapped here, unlike the unit lookup, which accepts only 2.
					if (ioContext.getClass() == ActMenuLista.class) {
						((NexListActivityBasic) ioContext).setHttpResultado(loBeanRespuestaServidor.resultado);
						((NexListActivityBasic) ioContext).setIdHttpResultado(loBeanRespuestaServidor.idResultado);
					}
					else{
						((NexActivity) ioContext).setHttpResultado(loBeanRespuestaServidor.resultado);
						((NexActivity) ioContext).setIdHttpResultado(loBeanRespuestaServidor.idResultado);
					}
					
					loKeyguardLock.reenableKeyguard();
					
			}
			catch (Exception e) {
				// The exception message alone, with no prefix, becomes the visible text, with code
				// -1.
				if (ioContext.getClass() == ActMenuLista.class) {
					((NexListActivityBasic) ioContext).setHttpResultado(e.getMessage());
					((NexListActivityBasic) ioContext).setIdHttpResultado(-1);
				}
				else{
					((NexActivity) ioContext).setHttpResultado(e.getMessage());
					((NexActivity) ioContext).setIdHttpResultado(-1);
				}
				loKeyguardLock.reenableKeyguard();
			} 
			
		}
		
				
	}

}
