/*
 * Looks up a unit at the CONSULTAUNIDAD endpoint, stores the full answer in the Actual preferences
 * and tells an ActBuscarUnidad screen whether the lookup succeeded. The BeanConsulta is posted
 * through a RestTemplate, the string reply is mapped to a BeanRptConsulta and saved again as JSON
 * under BeanRespuestaServidor. Only a server idResultado of 2 is forwarded as is; every other
 * answer becomes -1. Results go through setters on the Context when it is exactly ActBuscarUnidad,
 * and fnConectar always returns null.
 */
package pe.com.melvono.sonrisasdriver.http;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.act.ActBuscarUnidad;
import pe.com.melvono.sonrisasdriver.bean.BeanConsulta;
import pe.com.melvono.sonrisasdriver.bean.BeanRptConsulta;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.torlalin.android.bean.BeanMapper;
import pe.com.torlalin.android.http.HttpConexion;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Utilitario;

public class HttpConsultaDatosUnidad extends HttpConexion {
	/**
	 * Query body, written as JSON by the Jackson converter added to the template.
	 */
	private BeanConsulta ioBeanConsulta;
	Context ioContext;
	/**
	 * URL resolved on each call from the CONSULTAUNIDAD entry and the IP1 preference.
	 */
	private String isURL;
	
	public HttpConsultaDatosUnidad(BeanConsulta psBeanConsulta,
			Context poContext, ConfiguracionNextel.EnumTipActividad poEnumTipActividad) {
		// The progress text comes from a string resource, so the context must resolve it at
		// construction.
		super(poContext,poContext.getString(R.string.hhtpsincronizar_dlgconsultandoUnidad),
				poEnumTipActividad);
		this.ioBeanConsulta = psBeanConsulta;
		this.ioContext = poContext;
	}

	@Override
	public String fnConectar() {
		// The whole lookup runs on the calling thread; the null return carries nothing.
		subConHttp();
		return null;
	}

	private void subConHttp() {
		KeyguardManager loKeyguardManager = (KeyguardManager) ioContext
				.getSystemService(Context.KEYGUARD_SERVICE);
		// A new lock is created per call under the tag DRIVERLOCK, shared with the billing query.
		KeyguardManager.KeyguardLock loKeyguardLock = loKeyguardManager
				.newKeyguardLock("DRIVERLOCK");
		// Every path below, the no-signal one included, re-enables the keyguard.
		loKeyguardLock.disableKeyguard();
		if (!Utilitario.fnVerSignal(ioContext)) {
			// With no signal, only an ActBuscarUnidad gets the out-of-coverage message and -1;
			// other contexts get nothing.
			if (ioContext.getClass() == ActBuscarUnidad.class) {
				((ActBuscarUnidad) ioContext)
						.setHttpResultado(ioContext
								.getString(R.string.msg_fueracobertura));
				((ActBuscarUnidad) ioContext).setIdHttpResultado(-1);
			}
			loKeyguardLock.reenableKeyguard();
		} else {
			try {
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(
						new MappingJacksonHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				// A missing IP1 preference falls back to the string "1".
				String ip1 = ioContext.getSharedPreferences("Actual", Context.MODE_PRIVATE)
						.getString("IP1", "1");
				isURL = Configuracion.fnUrl(ioContext,
						Configuracion.EnumUrl.CONSULTAUNIDAD, ip1);
				String lsObjeto = restTemplate.postForObject(isURL,
						ioBeanConsulta, String.class);
				// The reply is first read as raw text, then mapped by BeanMapper into the response
				// bean.
				BeanRptConsulta loBeanRespuestaServidor = BeanMapper
						.fromJson(lsObjeto, BeanRptConsulta.class);
				
				String lsBeanRespuestaServidor = BeanMapper.toJson(
						loBeanRespuestaServidor, false);
				// The answer is stored before idResultado is checked, so even a rejected lookup
				// overwrites the previous BeanRespuestaServidor.
				SharedPreferences loSharedPreferences = ioContext
						.getSharedPreferences("Actual", Context.MODE_PRIVATE);
				SharedPreferences.Editor loEditor = loSharedPreferences.edit();
				loEditor.putString("BeanRespuestaServidor",
						lsBeanRespuestaServidor);
				// commit writes synchronously, so the stored answer is present by the time the
				// screen reads the result.
				loEditor.commit();
				
				// Example: idResultado 2 with resultado X shows X with code 2; idResultado 0 with
				// resultado X shows Error en consulta: X with code -1.
				if (loBeanRespuestaServidor.idResultado == 2) {
					if (ioContext.getClass() == ActBuscarUnidad.class) {
						((ActBuscarUnidad) ioContext)
								.setHttpResultado(loBeanRespuestaServidor.resultado);
						((ActBuscarUnidad) ioContext)
								.setIdHttpResultado(loBeanRespuestaServidor.idResultado);
					}
					loKeyguardLock.reenableKeyguard();
				} else {
					if (ioContext.getClass() == ActBuscarUnidad.class) {
						((ActBuscarUnidad) ioContext)
								.setHttpResultado("Error en consulta: "+loBeanRespuestaServidor.resultado);
						((ActBuscarUnidad) ioContext).setIdHttpResultado(-1);
					}
					loKeyguardLock.reenableKeyguard();
				}
			} catch (Exception e) {
				// Any exception from the request, the mapping or the preference write shows Error
				// : plus the exception message, with code -1.
				if (ioContext.getClass() == ActBuscarUnidad.class) {
					((ActBuscarUnidad) ioContext)
					.setHttpResultado("Error : " + e.getMessage());
					((ActBuscarUnidad) ioContext).setIdHttpResultado(-1);
				}
				
				loKeyguardLock.reenableKeyguard();
			}

		}

	}

}
