/*
 * Sends billing data to the server as JSON and passes the server's verdict back to the calling
 * activity. fnConectar goes straight to subConHttp, which disables the keyguard, checks for
 * signal, posts the BeanFacturacion and reads the reply as another BeanFacturacion. Its resultado
 * and idResultado are copied into the activity; no signal or any exception reports -1 instead. The
 * keyguard is re-enabled on each branch.
 */
package pe.com.melvono.sonrisasdriver.http;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.bean.BeanFacturacion;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;
import pe.com.torlalin.android.http.HttpConexion;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Utilitario;

public class HttpRegistrarDatosFacturacion extends HttpConexion {

	/**
	 * Request body, serialized by the Jackson converter added in subConHttp.
	 */
	private BeanFacturacion ioBeanFacturacion;

	Context ioContext;
	private String isURL;

	public HttpRegistrarDatosFacturacion(BeanFacturacion psBeanFacturacion,
			Context poContext, ConfiguracionNextel.EnumTipActividad poEnumTipActividad) {
		// The progress message is fixed text rather than a resource.
		super(poContext, "Registrando información para facturación", poEnumTipActividad);

		ioBeanFacturacion = psBeanFacturacion;
		ioContext = poContext;
	}

	@Override
	public String fnConectar() {
		subConHttp();
		// The outcome is reported only through the activity's setters.
		return null;
	}

	private void subConHttp() {
		KeyguardManager.KeyguardLock loKeyguardLock = ((KeyguardManager) ioContext
				.getSystemService(Context.KEYGUARD_SERVICE))
				.newKeyguardLock("JULIO");
		loKeyguardLock.disableKeyguard();

		if (!Utilitario.fnVerSignal(ioContext)) {
			((NexActivity) ioContext)
					.setHttpResultado(ioContext
							.getString(R.string.msg_fueracobertura));
			((NexActivity) ioContext).setIdHttpResultado(-1);
			loKeyguardLock.reenableKeyguard();
		} else {

			try {

				RestTemplate loJsonTemplate = new RestTemplate();
				// Jackson converts the bean into the JSON body; the String converter reads the
				// reply as raw text, which BeanMapper then parses.
				loJsonTemplate.getMessageConverters().add(
						new MappingJacksonHttpMessageConverter());
				loJsonTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				SharedPreferences loSharedPreferences = ioContext
						.getSharedPreferences("Actual", Context.MODE_PRIVATE);
				// IP1 defaults to "1" when unset and picks the server address built by fnUrl.
				String ip1 = loSharedPreferences.getString("IP1", "1");
				isURL = Configuracion.fnUrl(ioContext,
						Configuracion.EnumUrl.REGISTRAFACTURACION, ip1);
				String lsObjeto = loJsonTemplate.postForObject(isURL,
						ioBeanFacturacion, String.class);
				// The reply's result text and code are passed on unchanged, so the server decides
				// whether the call counts as a success.
				BeanFacturacion loBeanRespuestaServidor = BeanMapper
						.fromJson(lsObjeto, BeanFacturacion.class);
				((NexActivity) ioContext)
						.setHttpResultado(loBeanRespuestaServidor.resultado);
				((NexActivity) ioContext)
						.setIdHttpResultado(loBeanRespuestaServidor.idResultado);
				loKeyguardLock.reenableKeyguard();
			} catch (Exception e) {
				((NexActivity) ioContext).setHttpResultado(e.getMessage());
				((NexActivity) ioContext).setIdHttpResultado(-1);
				loKeyguardLock.reenableKeyguard();
			}
		}
	}

}
