package pe.com.torlalin.android.http;

/**
 * Interfaz que llama al método subHttpResultado en AsyncTask cuando se
 * implementa el onPostExecute() el mensaje recuperado del HTTPSERVER, este
 * metodo lo implementan las clases que heredan del NEXACTIVITY | NEXLISTACTIVITYBASIC
 *
 */
public interface IhttpMensaje {
	
	/**
	 * Este método se implemente en las actividades que extienden del NEXACTIVITY y NEXLISTACTIVITYBASIC
	 * la forma de presentar el mensaje recuperado del HTTPSERVER
	 * */
	public void subHttpResultado();
}
