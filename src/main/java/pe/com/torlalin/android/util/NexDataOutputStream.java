package pe.com.torlalin.android.util;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * Flujo de datos con el que se escribe una foto y su encabezado hacia el servidor.
 */
public class NexDataOutputStream extends DataOutputStream {

	public NexDataOutputStream(OutputStream poOutputStream) {
		super(poOutputStream);
	}
}
