package pe.com.torlalin.android.item;

/**
 * Elemento de un combo: su id y el texto que muestra.
 */
public class BeanSpinner {

	private long iiId;
	private String isDescripcion = "";

	public long getId() {
		return iiId;
	}

	@Override
	public String toString() {
		return isDescripcion;
	}
}
