package pe.com.torlalin.android.item;

import java.util.List;

/**
 * Fila con un titulo y varias lineas de detalle.
 */
public class MultiRowTextView {

	private final String isTitulo;
	private final List<String> ioListSubtitulo;
	private final long iiId;
	private final String isValor;

	public MultiRowTextView(String psTitulo, List<String> poListSubtitulo, long piId, String psValor) {
		isTitulo = psTitulo;
		ioListSubtitulo = poListSubtitulo;
		iiId = piId;
		isValor = psValor;
	}

	public String getTitulo() {
		return isTitulo;
	}

	public List<String> getListSubtitulo() {
		return ioListSubtitulo;
	}

	public long getId() {
		return iiId;
	}
}
