/*
 * Logs the user in by posting the user's XML with Spring's RestTemplate, mapping the reply back to
 * a BeanUsuario and passing its result text and code to the calling NexActivity. On code 1 it
 * stores the returned user as JSON in the "Actual" preferences and can mark the status as active.
 * On a RestClientException it switches the IP1 flag, so the next attempt goes to the other server
 * address.
 */
package pe.com.melvono.sonrisasdriver.http;

import android.content.Context;
import android.content.SharedPreferences;

import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.melvono.sonrisasdriver.util.XMLDAO;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;
import pe.com.torlalin.android.http.HttpConexion;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Utilitario;

public class HttpLoginXML extends HttpConexion{

	private final BeanUsuario ioBeanUsuario;
	private String isURL;
	
	/**
	 * The context must be a NexActivity, because every outcome below is delivered through an
	 * unconditional cast to it.
	 */
	public HttpLoginXML(BeanUsuario poBeanUsuario, Context poContext, ConfiguracionNextel.EnumTipActividad poEnumTipActividad) {
		super(poContext, poContext.getString(R.string.hhtplogin_dlglogueo),poEnumTipActividad);
		ioBeanUsuario 	= poBeanUsuario;
		ioContext = poContext;
	}

	@Override
	public String fnConectar() {
		subConHttp();
		return null;
	}
	
	private void subConHttp(){
		
		
		// Without signal, no request is made and the msg_fuecoblogincorrecto text is reported with
		// code -1.
		if(!Utilitario.fnVerSignal(ioContext)){
			((NexActivity)ioContext).setHttpResultado(ioContext.getString(R.string.msg_fuecoblogincorrecto));			
			((NexActivity)ioContext).setIdHttpResultado(-1);
		}
		else{
			BeanUsuario loBeanUsuario;
			SharedPreferences loSharedPreferencesAC = ioContext.getSharedPreferences("Actual", Context.MODE_PRIVATE);
			// ip1 is read outside the try so the RestClientException handler can flip it.
			String ip1 = loSharedPreferencesAC.getString("IP1", "1");
			
			try {
				isURL = Configuracion.fnUrl(ioContext, Configuracion.EnumUrl.LOGIN,ip1);
				
				
				// The true argument registers RestTemplate's default message converters, which
				// postForObject uses to send the XML string and read the reply as a String.
				RestTemplate restTemplate = new RestTemplate(true);
				String lsObjeto = restTemplate.postForObject(isURL, ioBeanUsuario.writeXMLObject(), String.class);
				
				loBeanUsuario = (BeanUsuario) XMLDAO.fromXML(lsObjeto, BeanUsuario.class);
				// An unparseable or empty reply becomes a failure bean with code -1 and the
				// "Usuario Incorrecto" message, so the reporting below needs no null check.
				if (loBeanUsuario == null) {
					loBeanUsuario = new BeanUsuario();
					loBeanUsuario.setIdResultado(-1);
					loBeanUsuario.setResultado("Usuario Incorrecto");
				}
				
				int liIdHttprespuesta = loBeanUsuario.getIdResultado();
				String lsHttpRespuesta = loBeanUsuario.getResultado();
				
				// Only code 1 saves the user; any other code is just reported.
				if(liIdHttprespuesta==1){
					String lsBeanUsuario = BeanMapper.toJson(loBeanUsuario, false);
					
					SharedPreferences loSharedPreferences = ioContext.getSharedPreferences("Actual", Context.MODE_PRIVATE);
					SharedPreferences.Editor loEditor = loSharedPreferences.edit();
					// The user is saved as JSON under "BeanUsuario" in the same "Actual" file that
					// holds IP1.
					loEditor.putString("BeanUsuario", lsBeanUsuario);
					
					// status_user is set to "A" only when the last state equals FLAG_CON_SERVICIO
					// or FLAG_EN_SERVICIO. Otherwise any earlier value is left untouched.
					if(loBeanUsuario.getUltimoEstado().equals(Configuracion.FLAG_CON_SERVICIO)||loBeanUsuario.getUltimoEstado().equals(Configuracion.FLAG_EN_SERVICIO)){
						loEditor.putString("status_user", "A");	
					}				
					// commit writes the preferences synchronously, so the stored user is in place
					// before the result reaches the screen.
					loEditor.commit();
				}
				
				
				((NexActivity)ioContext).setHttpResultado(lsHttpRespuesta);
				((NexActivity)ioContext).setIdHttpResultado(liIdHttprespuesta);
				
			} 
			catch (RestClientException e) {
				// se alterna la IP del servidor para el siguiente intento
				SharedPreferences loSharedPreferences = ioContext.getSharedPreferences("Actual", Context.MODE_PRIVATE);
				SharedPreferences.Editor loEditor = loSharedPreferences.edit();
				// Any value other than "1" becomes "1". For example, "1" becomes "0", and "0"
				// becomes "1".
				if(ip1.equals("1"))
					loEditor.putString("IP1", "0");
				else
					loEditor.putString("IP1", "1");
				
				// The new IP1 is committed before the error is reported.
				loEditor.commit();
				((NexActivity)ioContext).setHttpResultado("Error de OPERADOR, verifique si tiene linea de datos.");	
				((NexActivity)ioContext).setIdHttpResultado(-1);
			}
			catch (Exception e) {
				((NexActivity)ioContext).setHttpResultado("Error HTTP: " + e.getMessage());
				((NexActivity)ioContext).setIdHttpResultado(-1);
			}
		}
		 		
	}

}
