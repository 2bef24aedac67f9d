/*
 * Fetches a billing report: it posts a BeanRptFacturacion as JSON, parses the JSON reply into the
 * same type and saves it under "BeanRptFacturacion" in the "Actual" preferences. The reply's
 * resultado and idResultado then go to the caller. When the caller's class is exactly ActMenuLista
 * it is cast to NexListActivityBasic, and any other caller is cast to NexActivity; no signal and
 * exceptions report -1 on the same split. The keyguard is disabled for the request and re-enabled
 * on each branch.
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
import pe.com.melvono.sonrisasdriver.bean.BeanRptFacturacion;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.actividad.NexListActivityBasic;
import pe.com.torlalin.android.bean.BeanMapper;
import pe.com.torlalin.android.http.HttpConexion;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Utilitario;

public class HttpReporteFacturacion extends HttpConexion {

	/**
	 * Report query sent as the request body.
	 */
	private BeanRptFacturacion ioBeanRptFacturacion;
	private String isURL;
	Context ioContext;

	public HttpReporteFacturacion(BeanRptFacturacion psBeanReporte,
			Context poContext, ConfiguracionNextel.EnumTipActividad poEnumTipActividad) {
		// Fixed progress text shown by the superclass.
		super(poContext, "Obteniendo Documentos", poEnumTipActividad);
		ioBeanRptFacturacion = psBeanReporte;
		ioContext = poContext;
	}

	@Override
	public String fnConectar() {
		// Always returns null; results arrive through the activity setters.
		subConHttp();
		return null;
	}

	private void subConHttp() {
		KeyguardManager.KeyguardLock loKeyguardLock = ((KeyguardManager) ioContext
				.getSystemService(Context.KEYGUARD_SERVICE))
				.newKeyguardLock("JULIO");
		loKeyguardLock.disableKeyguard();

		if (!Utilitario.fnVerSignal(ioContext)) {
			// Exact class comparison, so a subclass of ActMenuLista takes the NexActivity branch.
			if (ioContext.getClass() == ActMenuLista.class) {
				((NexListActivityBasic) ioContext)
						.setHttpResultado(ioContext
								.getString(R.string.msg_fueracobertura));
				((NexListActivityBasic) ioContext).setIdHttpResultado(-1);
			} else {
				((NexActivity) ioContext)
						.setHttpResultado(ioContext
								.getString(R.string.msg_fueracobertura));
				((NexActivity) ioContext).setIdHttpResultado(-1);
			}
			loKeyguardLock.reenableKeyguard();
		} else {
			try {
				RestTemplate loJsonTemplate = new RestTemplate();

				// Jackson writes the query as JSON; the String converter returns the reply as text
				// for BeanMapper.
				loJsonTemplate.getMessageConverters().add(
						new MappingJacksonHttpMessageConverter());
				loJsonTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				SharedPreferences loSharedPreferences = ioContext
						.getSharedPreferences("Actual", Context.MODE_PRIVATE);
				// IP1 defaults to "1" and selects the server address for the report URL.
				String ip1 = loSharedPreferences.getString("IP1", "1");
				isURL = Configuracion.fnUrl(ioContext,
						Configuracion.EnumUrl.REPORTEFACTURACION, ip1);
				String lsObjeto = loJsonTemplate.postForObject(isURL,
						ioBeanRptFacturacion, String.class);
				BeanRptFacturacion loBeanRespuestaServidor = BeanMapper
						.fromJson(lsObjeto, BeanRptFacturacion.class);

				// Guarda la respuesta en las preferencias compartidas
				String lsBeanRespuestaServidor = BeanMapper.toJson(
						loBeanRespuestaServidor, false);
				SharedPreferences.Editor loEditor = loSharedPreferences
						.edit();
				loEditor.putString("BeanRptFacturacion",
						lsBeanRespuestaServidor);
				// commit writes synchronously, so the report is stored before the result fields
				// are set below.
				loEditor.commit();

				// The same exact-class test picks the cast used for reporting the result.
				if (ioContext.getClass() == ActMenuLista.class) {
					((NexListActivityBasic) ioContext)
							.setHttpResultado(loBeanRespuestaServidor.resultado);
					((NexListActivityBasic) ioContext)
							.setIdHttpResultado(loBeanRespuestaServidor.idResultado);
				} else {
					((NexActivity) ioContext)
							.setHttpResultado(loBeanRespuestaServidor.resultado);
					((NexActivity) ioContext)
							.setIdHttpResultado(loBeanRespuestaServidor.idResultado);
				}

				loKeyguardLock.reenableKeyguard();

			} catch (Exception e) {
				// Errors in the request, parsing or saving are reported with the exception message
				// and code -1, and nothing new is saved.
				if (ioContext.getClass() == ActMenuLista.class) {
					((NexListActivityBasic) ioContext).setHttpResultado(e
							.getMessage());
					((NexListActivityBasic) ioContext).setIdHttpResultado(-1);
				} else {
					((NexActivity) ioContext).setHttpResultado(e.getMessage());
					((NexActivity) ioContext).setIdHttpResultado(-1);
				}

				// Re-enabled here as well, since the success-path call is skipped when an
				// exception occurs.
				loKeyguardLock.reenableKeyguard();
			}
		}
	}

}
