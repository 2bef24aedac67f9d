package pe.com.torlalin.android.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registro de las pantallas abiertas, para cerrarlas todas al salir de la aplicacion.
 */
public class NexActivityGestor {

	private static final NexActivityGestor ioInstancia = new NexActivityGestor();
	private final List<Activity> ioActividades = new ArrayList<Activity>();

	public static NexActivityGestor getInstance() {
		return ioInstancia;
	}

	public void addActivity(Activity poActivity) {
		ioActividades.add(poActivity);
	}

	public void finishActivity(Activity poActivity) {
		ioActividades.remove(poActivity);
	}

	public void exitApplication(Activity poActivity) {
		for (Activity loActivity : new ArrayList<Activity>(ioActividades)) {
			if (!loActivity.isFinishing())
				loActivity.finish();
		}
		ioActividades.clear();
	}
}
