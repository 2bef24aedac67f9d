package pe.com.torlalin.android.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Descomprime un ZIP en una carpeta, creando sus subcarpetas.
 */
public class Decompress {

	private final String isLocation;

	/** @param psZipFile nombre del zip, solo informativo; el contenido llega en el stream */
	public Decompress(String psZipFile, String psLocation) {
		isLocation = psLocation;
	}

	public boolean unzip(InputStream poInputStream) throws IOException {
		ZipInputStream loZip = new ZipInputStream(poInputStream);
		File loRaiz = new File(isLocation);
		byte[] laBuffer = new byte[8192];
		ZipEntry loEntry;
		while ((loEntry = loZip.getNextEntry()) != null) {
			File loDestino = new File(loRaiz, loEntry.getName());
			if (loEntry.isDirectory()) {
				loDestino.mkdirs();
				continue;
			}
			loDestino.getParentFile().mkdirs();
			FileOutputStream loSalida = new FileOutputStream(loDestino);
			int liLeidos;
			while ((liLeidos = loZip.read(laBuffer)) != -1)
				loSalida.write(laBuffer, 0, liLeidos);
			loSalida.close();
			loZip.closeEntry();
		}
		loZip.close();
		return true;
	}
}
