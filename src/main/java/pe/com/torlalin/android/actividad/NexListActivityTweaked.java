package pe.com.torlalin.android.actividad;

import pe.com.torlalin.android.util.ConfiguracionNextel;

/**
 * Pantalla de lista que recibe el resultado http como NEXLISTACTIVITY.
 */
public class NexListActivityTweaked extends NexListActivityBasic {

	@Override
	public ConfiguracionNextel.EnumTipActividad fnTipactividad(){
		// Only the screen type reported to http tasks changes: NEXLISTACTIVITY.
		return ConfiguracionNextel.EnumTipActividad.NEXLISTACTIVITY;
	}
}
