package pe.com.torlalin.android.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.actividad.NexListActivityBasic;
import pe.com.torlalin.android.actividad.NexListActivityTweaked;
import pe.com.torlalin.android.dal.BDFramework;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Decompress;
import pe.com.torlalin.android.util.Utilitario;

/**
 * Conexion del equipo con el servidor o HttpServer. Se extiende de
 * Asynctask para manejar la conexion en un hilo ajeno y no interrumpir las
 * demas funciones del dispositivo como lo es la llamada entrante
 */
public class HttpConexion extends AsyncTask<Void, Void, String> {

	// Mensaje a mostrar en la interfaz
	protected String isMensaje;
	// Contexto en donde se esta ejecutando la clase a partir del cual se
	// utiliza
	protected Context ioContext;
	// Representa al dialog de progreso para bloquear la interfaz
	protected ProgressDialog ioProgressDialog;

	/**
	 * Mensaje que se muestra en la interfaz comunicando el problema o
	 * procedimiento correcto en la conexion http en la interfaz de usuario
	 */
	private String isHttpResponseMessage;

	/**
	 * Identificador que se muestra en la interfaz comunicando el resultado
	 * correcto o incorrecto en la conexion http
	 */
	private int iiHttpResponseId;

	/** Identificar que tipo de actividad estamos utilizando */
	protected ConfiguracionNextel.EnumTipActividad ioEnumTipActividad;

	/**
	 * Guarda el contexto, el mensaje y el tipo de actividad; el resultado
	 * inicial es un mensaje vacio con el identificador 2
	 */
	public HttpConexion(Context poContext, String psMensaje,
			ConfiguracionNextel.EnumTipActividad poEnumTipActividad) {
		this.ioContext = poContext;
		this.isMensaje = psMensaje;
		this.ioEnumTipActividad = poEnumTipActividad;
		setHttpResponseMessage("");
		// The initial id 2 is neither the -1 used for failures nor a value the server sends, so a
		// caller reading it after onPostExecute can tell that fnConectar never set a result.
		setHttpResponseId(2);
	}

	/**
	 * Antes del background task es el lugar donde se construye el Dialog para
	 * bloquear la controles de la interfaz de usuario
	 */
	@Override
	protected void onPreExecute() {
		// construyo un processDialog con el mensaje a mostrar
		ioProgressDialog = ProgressDialog.show(ioContext, "", isMensaje, true);
		// The message is wrapped in a white font tag and rendered as HTML, so any markup
		// characters inside isMensaje are interpreted rather than shown literally.
		ioProgressDialog.setMessage(Html.fromHtml("<font color='#FFFFFF'>"
				+ isMensaje + "</font>"));
	}

	/**
	 * Background task aquí se ejecuta el hilo de conexion con el Servidor
	 * Http Se debe retorna el mensaje de salida
	 */
	@Override
	protected String doInBackground(Void... params) {
		return fnConectar();
	}

	/**
	 * Luego de culminar el ejecución en el backgroundtask.
	 * En la función fnConectar ya se pasaron las variables del id y mensaje
	 * a mostrar, podemos utilizar las siguientes funciones.
	 * 
	 * getHttpResponseMessage()
	 * getHttpResponseId()
	 * 
	 * Según el enum del contexto se llama a subHttpResultado() de la actividad
	 * o a subCallHttpResponse() de esta clase.
	 * */
	@Override
	protected void onPostExecute(String result) {
		// A null dialog means onPreExecute did not run, so no result callback is dispatched
		// either.
		if (ioProgressDialog != null) {

			// Cierro la interfaz
			ioProgressDialog.dismiss();

			// Basado en el Enum del activity que verifico si viene o no
			// desde la NEXACTIVITY entonces utilizo sus mismas funciones

			// La actividad es NEXACTIVITY
			if (ioEnumTipActividad == ConfiguracionNextel.EnumTipActividad.NEXACTIVITY)
				((NexActivity) (ioContext)).subHttpResultado();
			// La actividad es NEXLISTACTIVITYBASIC o NEXLISTACTIVITY (que la extiende)
			else if (ioEnumTipActividad == ConfiguracionNextel.EnumTipActividad.NEXLISTACTIVITYBASIC
					|| ioEnumTipActividad == ConfiguracionNextel.EnumTipActividad.NEXLISTACTIVITY)
				((NexListActivityBasic) (ioContext)).subHttpResultado();

			// LA actividad es Activity Android, implemento el onPostExecute
			else
				subCallHttpResponse();

			// Cierro Dialog
			ioProgressDialog.dismiss();
		}
	}

	/**
	 * Se definen los valores de retorno para el identificado HttpResponse e
	 * HttpResponseMessage
	 * 
	 * @return null: Esto se hace desde la hija
	 */
	public String fnConectar() {
		// Subclasses override this and report their outcome through subSetHttpResponseIdMessage;
		// the returned string reaches onPostExecute but is not used there.
		return null;
	}

	/**
	 * Cada actividad que extienda de este objeto debe poner sus propios
	 * mensajes.
	 */
	protected void subCallHttpResponse() {
		// Reached only for activities that are not NEXACTIVITY, NEXLISTACTIVITYBASIC or
		// NEXLISTACTIVITY; subclasses override it to read getHttpResponseId and
		// getHttpResponseMessage.
		Log.v("PRO",
				"" + this.getClass().getName() + "=>"
						+ "Falta implemetar subCallHttpResultado");
	}
	
	/**
	 * Guarda el stream recibido en un archivo fisico (sincro.txt), en la
	 * memoria SD o en la memoria interna de la aplicacion, y luego crea la BD
	 * e inserta los datos a partir de ese archivo.
	 * 
	 * @param poInputStream, el stream de informacion que existe en el servidor para accesar vs la DB
	 * @param psDBName, nombre del BD en el dispoditivo
	 * @param piDBVersion, version de la BD Cliente
	 * @param poBDFramework, objeto principal para crear la BD 
	 * @param pbMemoriaSD, valor para decirme si la extrea el archivo en la memoria SD
	 * 
	 * @exception IOException En accesos IO.
	 */
	protected boolean fnSinSD(InputStream poInputStream, String psDBName,
			int piDBVersion, BDFramework poBDFramework, boolean pbMemoriaSD,
			Context poContext, String psNomAplicacion) throws IOException {
		
		//Raiz donde se guarda la SD
		String PATH = "";
		//Carpeta destino
		final File folder;
		
		//Esta en la SD
		if (pbMemoriaSD) {
			// The folder name comes from the application name, so two applications passing the
			// same name write to the same sincro.txt.
			PATH = Environment.getExternalStorageDirectory() + Utilitario.fnNomCarTxt(psNomAplicacion);
			folder = new File(PATH);
		}
		//En la memoria interna
		else {  
			   // getDir returns the private app_media directory inside the application's data
			   // folder, and PATH stays empty, so the log below shows an empty path in this
			   // branch.
			   folder = new ContextWrapper(poContext).getDir("media",
			   Context.MODE_PRIVATE);
		}
			
		Log.v("XXX","PATH: "+PATH);
		
		//creo la carpeta en la raiz
		folder.mkdirs();

		//Creando el archivo en la raiz
		final File outputFile = new File(folder, "sincro.txt");
		
		// An existing sincro.txt is overwritten, not appended to, so each synchronisation starts
		// from the new stream only.
		FileOutputStream fos = new FileOutputStream(outputFile);

		//Copio todo el stream al archivo
		byte[] buffer = new byte[8192];
		int rc;
		// read returns -1 only at end of stream; rc can be less than 8192, which is why only rc
		// bytes are written each time.
		try {
			while ((rc = poInputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, rc);
			}
		} finally {
			//Cierro el escritor en el arhcivo
			fos.close();
			// The caller's stream is closed here, so it cannot be read again after this call.
			poInputStream.close();
		}
		
		
		// The database step runs only after the file is complete and closed, so insertBatch sees
		// the whole download.
		return fnCrearDBInsertar(outputFile, psDBName, piDBVersion, poBDFramework);
	}
	
	/**
	 * Descomprime el stream recibido (un ZIP con imagenes) en la memoria SD o
	 * en la memoria interna de la aplicacion.
	 * 
	 * @param poInputStream, el stream de informacion que existe en el servidor para accesar vs la DB
	 * @param pbMemoriaSD, valor para decirme si la extrea el archivo en la memoria SD
	 * @param poContext que recibe el binario
	 * @param psNomAplicacion donde se crea la imagen
	 * 
	 * @exception IOException En accesos IO.
	 */
	protected boolean fnSinSD(InputStream poInputStream, boolean pbMemoriaSD,
			Context poContext, String psNomAplicacion) throws IOException {
		
		//Raiz donde se guarda la SD
		String PATH = "";
		//Carpeta destino
		final File folder;
		
		//Esta en la SD
		if (pbMemoriaSD) {
			// Images go to a folder distinct from the text folder, both derived from the same
			// application name.
			PATH = Environment.getExternalStorageDirectory()
			+ Utilitario.fnNomCarImg(psNomAplicacion);
			folder = new File(PATH);
		}
		//En la memoria interna
		else {  
			   folder = new ContextWrapper(poContext).getDir("media",
			   Context.MODE_PRIVATE);
		}
			
		Log.v("XXX","PATH: "+PATH);
		
		//creo la carpeta en la raiz
		folder.mkdirs();

		//Descomprimo el stream para extraer las imgs
		Decompress decompress = new Decompress("", folder.getPath());
		// The boolean from unzip is returned unchanged to the caller.
		return decompress.unzip(poInputStream);
	}
	
	/**
	 * Se creaa las tablas y se insertan los valores
	 * 
	 * @param poFile, archivo fÍsico para leerlo
	 * @param psDBName, nombre del BD en el dispoditivo
	 * @param piDBVersion, version de la BD Cliente
	 * @param poBDFramework, objeto que maneja la BD del dispositivo
	 * */
	protected boolean fnCrearDBInsertar(File poFile, String psDBName, int piDBVersion, BDFramework poBDFramework){
		//Nombre de la BD
		poBDFramework.setDB_NOMBRE(psDBName);
        //Versión de la BD
		poBDFramework.setDB_VERSION(piDBVersion);
		//Verifico existencia del BD, sino lo crea en el Framework
		boolean lbValor = poBDFramework.verificaExistencia();
		//La creación de la tabla fue satisfactoria
		if (lbValor)
			//Inserta los datos del archivo
			lbValor = poBDFramework.insertBatch(poFile);
		// False if the database check fails, in which case no insert is attempted, or if the batch
		// insert fails.
		return lbValor;
	}

	public String getHttpResponseMessage() {
		return isHttpResponseMessage;
	}

	public void setHttpResponseMessage(String psHttpMessageResponse) {
		this.isHttpResponseMessage = psHttpMessageResponse;

	}

	public int getHttpResponseId() {
		return iiHttpResponseId;
	}

	public void setHttpResponseId(int piHttpIdResponse) {
		this.iiHttpResponseId = piHttpIdResponse;
	}

	/**
	 * Segun el tipo de actividad las diferentes actividades (Activity,
	 * NexActivity, NexListAcitivty) tienen sus setters en donde se envía el
	 * resultado a la interfaz de usuario
	 * 
	 * Activity: setHttpResponseMessage(mensajeresultado) setHttpResponseId(idresultado)
	 * NEXACTIVITY: setHttpResultado(mensajeresultado) setIdHttpResultado(idresultado)
	 * NEXLISTACTIVITYBASIC: setHttpResultado(mensajeresultado) setIdHttpResultado(idresultado)
	 * NEXLISTACTIVITY: setHttpResultado(mensajeresultado) setIdHttpResultado(idresultado)
	 * 
	 * */
	public void subSetHttpResponseIdMessage(int piHttpResponseId,
			String psHttpResponseMessage) {

		//NexActivity
		if (ioEnumTipActividad == ConfiguracionNextel.EnumTipActividad.NEXACTIVITY) {
			((NexActivity) (ioContext))
					.setHttpResultado(psHttpResponseMessage);
			((NexActivity) (ioContext)).setIdHttpResultado(piHttpResponseId);
		}
		//ActivityListBasic
		else if (ioEnumTipActividad == ConfiguracionNextel.EnumTipActividad.NEXLISTACTIVITYBASIC) {
			((NexListActivityBasic) (ioContext))
					.setHttpResultado(psHttpResponseMessage);
			((NexListActivityBasic) (ioContext))
					.setIdHttpResultado(piHttpResponseId);
		}
		//NexListActivity
		else if (ioEnumTipActividad == ConfiguracionNextel.EnumTipActividad.NEXLISTACTIVITY) {
			((NexListActivityTweaked) (ioContext))
					.setHttpResultado(psHttpResponseMessage);
			((NexListActivityTweaked) (ioContext))
					.setIdHttpResultado(piHttpResponseId);
		}
		//Activity
		else {
			// The plain Activity case keeps the result in this object, where subCallHttpResponse
			// can read it after the task ends.
			this.setHttpResponseMessage(psHttpResponseMessage);
			this.setHttpResponseId(piHttpResponseId);
		}
	}
}
