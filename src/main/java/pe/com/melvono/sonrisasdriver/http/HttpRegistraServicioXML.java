/*
 * Asks the server for a street service for the current user, but only when the saved
 * connection-type preference selects HTTP; fnConectar checks that preference and hands off to
 * subConHttp. subConHttp keeps the keyguard disabled for the request, checks for signal, posts the
 * user as XML and parses the XML reply into a BeanServicio. A service found is saved as JSON under
 * "BeanServicioC" in the "Actual" preferences, and that key is emptied when none is found. The
 * outcome goes back to the calling activity through setHttpResultado and setIdHttpResultado, with
 * 1 for a service and -1 otherwise.
 */
package pe.com.melvono.sonrisasdriver.http;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.springframework.web.client.RestTemplate;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.act.ActConsultarServicio;
import pe.com.melvono.sonrisasdriver.act.ActServicioCalle;
import pe.com.melvono.sonrisasdriver.bean.BeanServicio;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.melvono.sonrisasdriver.util.XMLDAO;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;
import pe.com.torlalin.android.dal.BDFramework;
import pe.com.torlalin.android.http.HttpConexion;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Utilitario;

public class HttpRegistraServicioXML extends HttpConexion {
	private final BeanUsuario ioBeanUsuario;
	private final Context ioContext;
	private String isURL;
	final BDFramework bd;

	/**
	 * The progress text comes from a string resource; the context must be an activity, because
	 * results are later cast to NexActivity.
	 */
	public HttpRegistraServicioXML(BeanUsuario poBeanUsuario, Context poContext,
			ConfiguracionNextel.EnumTipActividad poEnumTipActividad) {
		super(poContext, poContext
				.getString(R.string.hhtpsincronizar_dlgregistrandoservicio),
				poEnumTipActividad);
		ioBeanUsuario = poBeanUsuario;
		ioContext = poContext;
		bd = new BDFramework(poContext);
	}

	@Override
	public String fnConectar() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(ioContext);
		// The preference is stored as text with a default of "0" and is compared with the ordinal
		// of CONHTTP; any other value skips the request, and non-numeric text makes parseInt
		// throw.
		int liTipConeccion = Integer.parseInt(sharedPreferences.getString(
				ioContext.getString(R.string.keypre_tipconeccion),
				"0"));
		if (liTipConeccion == ConfiguracionNextel.EnumTipConexion.CONHTTP.ordinal()) {
			subConHttp();
		}
		// Always null; callers read the outcome from the activity's result fields instead.
		return null;
	}

	private void subConHttp() {
		KeyguardManager.KeyguardLock loKeyguardLock = ((KeyguardManager) ioContext
				.getSystemService(Context.KEYGUARD_SERVICE))
				.newKeyguardLock("JULIO");
		loKeyguardLock.disableKeyguard();
		// With no signal, a message is set only when the context's class is exactly
		// ActConsultarServicio, since getClass equality does not match subclasses.
		if (!Utilitario.fnVerSignal(ioContext)) {
			if (ioContext.getClass() == ActConsultarServicio.class) {
				((ActServicioCalle) ioContext)
						.setHttpResultado("Fuera de cobertura, no se tiene señal ");
				((ActServicioCalle) ioContext).setIdHttpResultado(-1);
			}
			loKeyguardLock.reenableKeyguard();
		} else {
			try {
				SharedPreferences loSharedPreferences2 = ioContext
						.getSharedPreferences("Actual", Context.MODE_PRIVATE);
				// IP1, defaulting to "1", is passed to fnUrl to build the address, so isURL is
				// rebuilt on each call.
				String ip1 = loSharedPreferences2.getString("IP1", "1");
				isURL = Configuracion.fnUrl(ioContext,
						Configuracion.EnumUrl.SERVICIOLIBRE, ip1);

				BeanServicio loBeanServicio;
				// The true argument registers the default message converters, which lets the reply
				// be read as a String.
				RestTemplate restTemplate = new RestTemplate(true);
				String lsObjeto = restTemplate.postForObject(isURL,
						ioBeanUsuario.writeXMLObject(), String.class);
				loBeanServicio = (BeanServicio) XMLDAO.fromXML(lsObjeto,
						BeanServicio.class, ioContext);
				// These defaults are replaced in every branch below.
				int liIdHttprespuesta = -1;
				String lsHttpRespuesta = "Error";
				// A null parse result and an id of "-1" are handled alike: the stored service is
				// blanked so an earlier one is not reused.
				if (loBeanServicio == null) {
					// Se usara un mensaje predefinido
					loBeanServicio = new BeanServicio();
					liIdHttprespuesta = -1;
					lsHttpRespuesta = "Sin Servicio";
					SharedPreferences loSharedPreferences = ioContext
							.getSharedPreferences("Actual", Context.MODE_PRIVATE);
					SharedPreferences.Editor loEditor = loSharedPreferences
							.edit();
					loEditor.putString("BeanServicioC", "");
					loEditor.commit();
				} else {
					if (loBeanServicio.getIdServicio().equals("-1")) {
						loBeanServicio = new BeanServicio();
						liIdHttprespuesta = -1;
						lsHttpRespuesta = "Sin Servicio";
						SharedPreferences loSharedPreferences = ioContext
								.getSharedPreferences("Actual", Context.MODE_PRIVATE);
						SharedPreferences.Editor loEditor = loSharedPreferences
								.edit();
						loEditor.putString("BeanServicioC", "");
						loEditor.commit();
					} else {
						if (!loBeanServicio.getIdServicio().equals("-1")) {
							// The type is set to "calle" before serializing, so the stored JSON
							// carries it.
							liIdHttprespuesta = 1;
							lsHttpRespuesta = "Servicio Obtenido";
							// Guarda el bean servicio calle como temporal
							loBeanServicio.setIdTipoServicio("calle");
							String lsBeanServicio = BeanMapper.toJson(
									loBeanServicio, false);
							SharedPreferences loSharedPreferences = ioContext
									.getSharedPreferences("Actual", Context.MODE_PRIVATE);
							SharedPreferences.Editor loEditor = loSharedPreferences
									.edit();
							loEditor.putString("BeanServicioC", lsBeanServicio);
							loEditor.commit();
						}
					}
				}
				((NexActivity) ioContext)
						.setHttpResultado(lsHttpRespuesta);
				((NexActivity) ioContext)
						.setIdHttpResultado(liIdHttprespuesta);
			} catch (Exception e) {
				((NexActivity) ioContext).setHttpResultado("Error HTTP: "
						+ e.getMessage());
				((NexActivity) ioContext).setIdHttpResultado(-1);
			}
			// Runs after both the success path and the catch, because the catch does not return.
			loKeyguardLock.reenableKeyguard();
		}
	}

}
