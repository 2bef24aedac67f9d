package pe.com.torlalin.android.http;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import pe.com.torlalin.android.R;
import pe.com.torlalin.android.bean.BeanPhoto;
import pe.com.torlalin.android.util.BluetoothBridge;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.NexDataOutputStream;
import pe.com.torlalin.android.util.Utilitario;

public class HttpPhoto extends HttpConexion{

	protected String isKeyConexionType;
	protected BeanPhoto ioBeanPhoto;
	
	protected String isPathPhoto;
	
	protected BluetoothBridge ioBluetoothBridge;
	protected String isDispositivoEnMemoria = "";
	
	public HttpPhoto(Context poContext, ConfiguracionNextel.EnumTipActividad poEnumTipActividad,String psMensaje, 
			 String psKeyConexionType, BeanPhoto poBeanPhoto) {
		super(poContext, psMensaje, poEnumTipActividad);
		this.ioBeanPhoto = poBeanPhoto;
		this.isKeyConexionType = psKeyConexionType;
	}
	
	/**
	 * Segun el tipo de conexion que tengo en las preferencias se define en usar http o bluetooth
	 * */
	@Override
	public String fnConectar(){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ioContext);
		// The preference holds the connection type as a string ordinal of EnumTipConexion; an
		// absent key gives "0", and a non-numeric value throws NumberFormatException out of
		// doInBackground.
		int liTipConeccion = Integer.parseInt(sharedPreferences.getString(isKeyConexionType, "0"));
        //Conexion por HTTP
        if(liTipConeccion== ConfiguracionNextel.EnumTipConexion.CONHTTP.ordinal()){
          // Any other value matches neither branch and leaves the default result with id 2.
          subConHttp();
        }
        //Conexion por BlueTooth
        else if(liTipConeccion == ConfiguracionNextel.EnumTipConexion.CONBLUETOOTH.ordinal()){
        	subConBlueTooth();
        }
		// The result is always passed through subSetHttpResponseIdMessage, never through this
		// return value.
		return null;
	}
	
	/**
	 * Envia la foto al HttpServer por HTTP
	 * */
	private void subConHttp(){
		try{
			// Se inicializa el PhotoListener con los valores ingresados.
			ioBeanPhoto.initializePhotoListener(ioContext);
			
			// Se valida antes de realizar el envio.
			if (BeanPhoto.NEXPHOTOLISTENER == null)
				subSetHttpResponseIdMessage(-1, ioContext.getString(R.string.msg_photonolistener));
			else if (BeanPhoto.URL == null)
				subSetHttpResponseIdMessage(-1, ioContext.getString(R.string.msg_photonourl));
			else{
				// Esta dentro de la cobertura
				if(Utilitario.fnVerSignal(ioContext)){
					
					// Buscando el archivo, subiendolo al server
					isPathPhoto = BeanPhoto.NEXPHOTOLISTENER.fnPhotoName(ioBeanPhoto);
					String urlServer = BeanPhoto.URL;
					int maxBufferSize = 1024 * 1024;

					FileInputStream fileInputStream = new FileInputStream(new File(
							isPathPhoto));

					URL url = new URL(urlServer);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setUseCaches(false);
					connection.setRequestMethod("POST");
					Log.v("URL", urlServer);

					NexDataOutputStream outputStream = new NexDataOutputStream(
							connection.getOutputStream());

					// Se escribe el encabezado del archivo a enviar, nombre, peso, etc..
					BeanPhoto.NEXPHOTOLISTENER.subWriteHttp(outputStream,ioBeanPhoto);

					// Se inicia el proceso del envio en el servidor
					int bytesAvailable = fileInputStream.available();
					// available() is an estimate; once it reaches 0 the buffer size becomes 0 and
					// the read returns 0, which ends the loop.
					int bufferSize = Math.min(bytesAvailable, maxBufferSize);
					byte[] buffer = new byte[bufferSize];

					// Leyendo bytes del archivo a adjuntar
					int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

					// Escribiendo todos los bytes outputStream en HttpServer
					while (bytesRead > 0) {
						// Only the bytes actually read are sent; a short read fills part of the buffer.
						outputStream.write(buffer, 0, bytesRead);
						bytesAvailable = fileInputStream.available();
						bufferSize = Math.min(bytesAvailable, maxBufferSize);
						bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					}

					// Respuesta del Servidor
					InputStream inputStream = connection.getInputStream();
					BufferedReader in = new BufferedReader(new InputStreamReader(
							inputStream));
					String lsResultado = in.readLine();

					Log.v("URL", lsResultado);
					// The server reply is expected as "id;message"; a line without ";" throws on
					// index 1 and is reported by the catch below as an HTTP error with id -1.
					String[] laRespuesta = lsResultado.split(";");
					int liIdHttprespuesta = Integer.valueOf(laRespuesta[0]);
					String lsHttpRespuesta = laRespuesta[1];

					// Mostrar en pantalla respuesta de que todo esta bien
					subSetHttpResponseIdMessage(liIdHttprespuesta, lsHttpRespuesta);

					// close streams
					fileInputStream.close();
					outputStream.flush();
					outputStream.close();
					inputStream.close();
				}
				// Fuera de cobertura
				else{
					subSetHttpResponseIdMessage(-1, ioContext.getString(R.string.msg_fueracobertura));
				}
			}
		} catch (Exception ex) {
			// Any failure, including a missing file or a malformed reply, ends as id -1 with the
			// exception text.
			subSetHttpResponseIdMessage(-1, "Error HTTP: " + ex.getMessage());
		}
	}
	
	private Runnable proceso = new Runnable() {	
		public void run() {
			KeyguardManager myKeyGuard = 
				(KeyguardManager) ioContext.getSystemService(Context.KEYGUARD_SERVICE);
			KeyguardManager.KeyguardLock loKeyguardLock = myKeyGuard.newKeyguardLock("PEDRO");
	        // The keyguard is turned off so the Bluetooth exchange can run with the screen locked;
	        // the finally block re-enables it on every path.
	        loKeyguardLock.disableKeyguard();
			try {
				// Leyendo el BluetoothDevice guardado en las preferencias
				SharedPreferences loPreferences = ioContext
						.getSharedPreferences("Actual",
								Context.MODE_PRIVATE);
				String lsConReciente = loPreferences.getString("BluetoothDevice", "");
				ioBluetoothBridge = new BluetoothBridge(ioContext,
						lsConReciente);
				isDispositivoEnMemoria = ioBluetoothBridge.getDispositivoEnMemoria();
				Log.v("BLUE","BluetoothDevice: "+isDispositivoEnMemoria );
				// Hay un dispositivo Bluetooth en memoria
				if(!isDispositivoEnMemoria.equalsIgnoreCase("")){

					
					// Buscando el archivo, subiendolo al server
					String lsRuta = BeanPhoto.NEXPHOTOLISTENER.fnPhotoName(ioBeanPhoto);
					FileInputStream fileInputStream = new FileInputStream(new File(
							lsRuta));

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					NexDataOutputStream dos = new NexDataOutputStream(bos);

					// Se escribe el encabezado del archivo a enviar, nombre, peso, etc..
					BeanPhoto.NEXPHOTOLISTENER.subWriteHttp(dos, ioBeanPhoto);
					// Flush the buffer outputStream: result
					dos.flush();

					// The photo is copied one byte at a time into the same buffer, after the
					// header written by subWriteHttp.
					while (fileInputStream.available() > 0) {
						bos.write(fileInputStream.read());
					}
					// Convierto el encabezado y la foto en byte[] para enviarlo por BlueTooth
					byte[] bytes = bos.toByteArray();
					
					
					Log.v("BLUE","Inicia bridge bluetooth...");
					
					ioBluetoothBridge.setUrl(BeanPhoto.URL);
					ioBluetoothBridge.setTipoEnvio("POST");
					ioBluetoothBridge.setFoto(bytes);
					// Inicio la conexion
					ioBluetoothBridge.makeConnection();
					// Obtengo los resultados por Bluetooth y los muestro al usuario.
					String lsResultado = ioBluetoothBridge.getCadenaDatos();
					// The bridge returns the same "id;message" format as the HTTP server.
					String[] laRespuesta = lsResultado.split(";");
					int liIdHttprespuesta = Integer.valueOf(laRespuesta[0]);
					String lsHttpRespuesta = laRespuesta[1];

					// Mostrar en pantalla respuesta de que todo esta bien
					subSetHttpResponseIdMessage(liIdHttprespuesta, lsHttpRespuesta);
				}
				// No hay dispositivo Bluetooth en memoria
				else{
					Log.v("BLUE","No hay dispositivo Bluetooth en memoria.");
					subSetHttpResponseIdMessage(-1, 
							ioContext.getString(R.string.bluetooth_nomemoria));
				}
			} catch (Exception e) {
				subSetHttpResponseIdMessage(-1, 
						ioContext.getString(R.string.bluetooth_nomemoria));
			} finally {
				loKeyguardLock.reenableKeyguard();
				try {
					// If the BluetoothBridge constructor threw, ioBluetoothBridge is null or left
					// over from a previous run, and this call then acts on that value.
					ioBluetoothBridge.desconexion();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Envia la foto al HttpServer USANDO BLUETOOTH
	 * */
	private void subConBlueTooth(){
		
		// Se inicializa el PhotoListener con los valores ingresados.
		ioBeanPhoto.initializePhotoListener(ioContext);
		
		// Se valida antes de realizar el envio.
		if (BeanPhoto.NEXPHOTOLISTENER == null)
			subSetHttpResponseIdMessage(-1, ioContext.getString(R.string.msg_photonolistener));
		else if (BeanPhoto.URL == null)
			subSetHttpResponseIdMessage(-1, ioContext.getString(R.string.msg_photonourl));
		else{
			// The Bluetooth send runs here, on the task's background thread, so its result is set
			// before onPostExecute reads it.
			proceso.run();
		}
	}
}
