/*
 * Asks the server for the service assigned to the current user by posting the user's XML with
 * RestTemplate and parsing the reply into a BeanServicio. fnConectar runs subConHttp only for the
 * HTTP connection type. subConHttp disables the keyguard and checks for signal. It then saves the
 * outcome under "BeanServicioC" in the "Actual" preferences and reports a text and an id to the
 * calling ActConsultarServicio. An assigned service is stored as JSON with its type set to "push";
 * an absent service, or one with id "-1", replaces the stored value with an empty string.
 */
package pe.com.melvono.sonrisasdriver.http;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.springframework.web.client.RestTemplate;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.act.ActConsultarServicio;
import pe.com.melvono.sonrisasdriver.bean.BeanServicio;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.melvono.sonrisasdriver.util.XMLDAO;
import pe.com.torlalin.android.bean.BeanMapper;
import pe.com.torlalin.android.dal.BDFramework;
import pe.com.torlalin.android.http.HttpConexion;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Utilitario;

public class HttpConsultaSXML extends HttpConexion {

	private final BeanUsuario ioBeanUsuario;
	private final Context ioContext;
	private String isURL;
	final BDFramework bd;

	public HttpConsultaSXML(BeanUsuario poBeanUsuario, Context poContext,
			ConfiguracionNextel.EnumTipActividad poEnumTipActividad) {

		super(poContext, poContext
				.getString(R.string.hhtpsincronizar_dlgconsultandoServicio),
				poEnumTipActividad);
		ioBeanUsuario = poBeanUsuario;
		ioContext = poContext;
		bd = new BDFramework(poContext);
	}

	@Override
	public String fnConectar() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(ioContext);
		// A stored value equal to CONHTTP's ordinal triggers the request; any other number returns
		// null without contacting the server.
		int liTipConeccion = Integer.parseInt(sharedPreferences.getString(
				ioContext.getString(R.string.keypre_tipconeccion), "0"));

		if (liTipConeccion == ConfiguracionNextel.EnumTipConexion.CONHTTP.ordinal())
			subConHttp();
		return null;
	}

	private void subConHttp() {

		KeyguardManager.KeyguardLock loKeyguardLock = null;
		KeyguardManager loKeyguardManager = (KeyguardManager) ioContext
				.getSystemService(Context.KEYGUARD_SERVICE);
		loKeyguardLock = loKeyguardManager.newKeyguardLock("MARTIN");
		// The keyguard stays disabled for the whole exchange; both the no-signal branch and the
		// request branch re-enable it before returning.
		loKeyguardLock.disableKeyguard();

		// With no signal no request is made, and the no-signal text with id -1 reaches the context
		// only when its class is exactly ActConsultarServicio.
		if (!Utilitario.fnVerSignal(ioContext)) {
			if (ioContext.getClass() == ActConsultarServicio.class) {
				((ActConsultarServicio) ioContext)
						.setHttpResultado("Fuera de cobertura, no se tiene señal ");
				((ActConsultarServicio) ioContext).setIdHttpResultado(-1);
			}

			loKeyguardLock.reenableKeyguard();

		} else {

			try {

				String ip1 = ioContext.getSharedPreferences("Actual", Context.MODE_PRIVATE)
						.getString("IP1", "1");

				// The URL comes from the CONSULTASERVICIO entry and IP1, which defaults to "1"
				// when unset.
				isURL = Configuracion.fnUrl(ioContext, Configuracion.EnumUrl.CONSULTASERVICIO, ip1);

				// Crear el objeto RestTemplate. Esta es la base para todos las
				// solicitudes.
				RestTemplate restTemplate = new RestTemplate(true);
				// The user's XML string is posted as the body, and the reply body comes back as a
				// String for XMLDAO.fromXML.
				String lsObjeto = restTemplate.postForObject(isURL,
						ioBeanUsuario.writeXMLObject(), String.class);

				BeanServicio loBeanServicio = (BeanServicio) XMLDAO.fromXML(
						lsObjeto, BeanServicio.class, ioContext);
				// Each branch below overwrites these defaults. Afterwards both values are pushed
				// through an unconditional cast, so this path expects the context to be an
				// ActConsultarServicio.
				int liIdHttprespuesta = -1;
				String lsHttpRespuesta = "Error";
				// A null parse result and an id of "-1" are handled alike: id -1, their own
				// message, and BeanServicioC overwritten so that no earlier service remains
				// stored.
				if (loBeanServicio == null) {
					loBeanServicio = new BeanServicio();
					liIdHttprespuesta = -1;
					lsHttpRespuesta = "Sin Servicio";

					SharedPreferences loSharedPreferences = ioContext
							.getSharedPreferences("Actual", Context.MODE_PRIVATE);
					SharedPreferences.Editor loEditor = loSharedPreferences.edit();

					loEditor.putString("BeanServicioC", "");
					loEditor.commit();

				} else if (loBeanServicio.getIdServicio().equals("-1")) {
					loBeanServicio = new BeanServicio();
					liIdHttprespuesta = -1;
					lsHttpRespuesta = "Sin Servicio Asignado";
					SharedPreferences loSharedPreferences = ioContext
							.getSharedPreferences("Actual", Context.MODE_PRIVATE);
					SharedPreferences.Editor loEditor = loSharedPreferences.edit();

					loEditor.putString("BeanServicioC", "");
					loEditor.commit();

				} else if (!loBeanServicio.getIdServicio().equals("-1")) {
					liIdHttprespuesta = 2;
					lsHttpRespuesta = "Servicio Obtenido";
					// The service is tagged "push" before serialization so the JSON under
					// BeanServicioC carries that type; a successful lookup reports id 2 rather
					// than 1.
					loBeanServicio.setIdTipoServicio("push");

					String lsBeanServicio = BeanMapper.toJson(loBeanServicio,
							false);

					SharedPreferences loSharedPreferences = ioContext
							.getSharedPreferences("Actual", Context.MODE_PRIVATE);
					SharedPreferences.Editor loEditor = loSharedPreferences.edit();

					loEditor.putString("BeanServicioC", lsBeanServicio);
					// commit writes synchronously, so the JSON is persisted before the activity is
					// told the result.
					loEditor.commit();
				}

				((ActConsultarServicio) ioContext)
						.setHttpResultado(lsHttpRespuesta);
				((ActConsultarServicio) ioContext)
						.setIdHttpResultado(liIdHttprespuesta);

			} catch (Exception e) {
				((ActConsultarServicio) ioContext)
						.setHttpResultado("Error HTTP: " + e.getMessage());
				((ActConsultarServicio) ioContext).setIdHttpResultado(-1);

			}
			// Re-enabled after the request, whether it succeeded or failed.
			loKeyguardLock.reenableKeyguard();
		}
	}

}
