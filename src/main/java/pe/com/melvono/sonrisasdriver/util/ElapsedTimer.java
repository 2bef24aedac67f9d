package pe.com.melvono.sonrisasdriver.util;

/**
 * Tiempo transcurrido entre dos instantes.
 */
public class ElapsedTimer {

	/** Segundos enteros de inicio a fin (milisegundos), como texto */
	public String calculateTimeSecondsDifference(long plInicio, long plFin) {
		// Integer division truncates: 2999 ms gives "2".
		return String.valueOf((plFin - plInicio) / 1000);
	}
}
