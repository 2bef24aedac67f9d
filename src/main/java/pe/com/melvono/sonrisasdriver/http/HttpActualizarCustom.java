package pe.com.melvono.sonrisasdriver.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.torlalin.android.util.Utilitario;

/**
 * Descarga el APK de actualización e inicia su instalación.
 */
public abstract class HttpActualizarCustom extends AsyncTask<Void, Void, String> {

	/** The ctx. */
	public Context ioContext;
	/** Id del progress dialog. */
	private int iiIdDialogProgress;
	/** The http message response. */
	private String isHttpResponseMessage = null;
	/** The http id response. */
	private int iiHttpResponseId = 2;
	/** make the connection. */
	private boolean ibMakeConnection = false;
	/** existe el servidor. */
	private boolean ibExiServidor;
	/** url localizacion del servidor. */
	private String isUrlVerServidor = "";
	private String isMensaje;
	private String isUrl;
	private Intent ioIntent;
	/**
	 * Instantiates a new http actualizar custom.
	 * 
	 * @param poContext
	 *            the context
	 * @param psMensaje
	 *            the msj
	 * @param psUrl
	 *            Url de descarga del APK
	 */
	public HttpActualizarCustom(Context poContext, String psMensaje, String psUrl) {
		this.ioContext = poContext;
		this.isMensaje = psMensaje;
		this.isUrl = psUrl;
		// Without a server-check URL there is no server to check.
		this.ibExiServidor = true;
	}

	/**
	 * Instantiates a new http actualizar custom.
	 * 
	 * @param poContext
	 *            the context
	 * @param psMensaje
	 *            the msj
	 * @param psUrl
	 *            Url de descarga del APK
	 * @param psUrlVerServidor
	 *            Url de localizacion del Servidor
	 */
	public HttpActualizarCustom(Context poContext, String psMensaje, String psUrl,
			String psUrlVerServidor) {
		// ibExiServidor stays false until subVerURL sets it, and subVerURL runs only for a
		// non-empty check URL. Passing "" here therefore always ends in msg_dirnoencontrada.
		this.ioContext = poContext;
		this.isMensaje = psMensaje;
		this.isUrl=psUrl;
		this.isUrlVerServidor = psUrlVerServidor;
	}

	/**
	 * Attach.
	 * 
	 * @param poContext
	 *            the context
	 */
	public void attach(Context poContext) {
		this.ioContext = poContext;
	}

	/**
	 * Detach.
	 */
	public void detach() {
		// After detach, getContext() returns null until attach is called again, and every step
		// that reads the context needs it set.
		this.ioContext = null;
	}

	/**
	 * Obtiene contexto de la actividad.
	 * 
	 * @return the context
	 */
	public Context getContext() {
		return this.ioContext;
	}

	/**
	 * obtiene el mensaje que envía el HTTP, es notificado al usuario
	 * 
	 * @return the http message response
	 */
	public String getHttpResponseMessage() {
		return this.isHttpResponseMessage;
	}

	/**
	 * Sets the http message response.
	 * 
	 * @param psHttpMessageResponse
	 *            the new http message response
	 */
	public void setHttpResponseMessage(String psHttpMessageResponse) {
		this.isHttpResponseMessage = psHttpMessageResponse;
	}

	/**
	 * Get el id del mensaje enviado.
	 * 
	 * @return the http id response
	 */
	public int getHttpResponseId() {
		return this.iiHttpResponseId;
	}

	/**
	 * Sets the http id response.
	 * 
	 * @param piHttpIdResponse
	 *            the new http id response
	 */
	public void setHttpResponseId(int piHttpIdResponse) {
		this.iiHttpResponseId = piHttpIdResponse;
	}

	/**
	 * Sets the id mensaje http.
	 * 
	 * @param piHttpResponseId
	 *            the pi http id response
	 * @param psHttpResponseMessage
	 *            the ps http message response
	 */
	public void subSetHttpResponseIdMessage(int piHttpResponseId,
			String psHttpResponseMessage) {
		this.setHttpResponseMessage(psHttpResponseMessage);
		this.setHttpResponseId(piHttpResponseId);
	}

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		this.ibMakeConnection = false;
		if (!Utilitario.fnVerSignal(this.getContext())) {
			subSetHttpResponseIdMessage(-1, this.getContext().getString(
					R.string.msg_fueracobertura));
		} else {
			// Only the four-argument constructor can leave this null. The three-argument one keeps
			// "" and skips the check.
			if (this.isUrlVerServidor == null) {
				subSetHttpResponseIdMessage(-1, this.getContext().getString(
						R.string.msg_dirnoencontrada));
			} else {
				// The server is checked in doInBackground, off the main thread.
				iiIdDialogProgress = showProgressDialog(Html.fromHtml("<font color='white'>" +isMensaje+ "</font>"));
				this.ibMakeConnection = true;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(Void... params) {
		// This is false when onPreExecute already recorded -1, so nothing runs and that result
		// drives the toast.
		if (this.ibMakeConnection) {
			if (!this.isUrlVerServidor.equalsIgnoreCase("")) {
				subVerURL();
			}
			if (!this.ibExiServidor) {
				subSetHttpResponseIdMessage(-1, this.getContext()
						.getString(R.string.msg_dirnoencontrada));
			} else {
				fnConectar();
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		// The id starts at 2, and a successful download never changes it. So the toast appears
		// only after something set it, in practice -1.
		if (this.getHttpResponseId() != 2) {
			if (this.getHttpResponseMessage() == null) {
				// fnConectar reports an IOException with a null message, which is replaced here by
				// msg_fuecoblogincorrecto.
				this.setHttpResponseMessage(this.ioContext
						.getString(R.string.msg_fuecoblogincorrecto));
			}
			Toast.makeText(this.ioContext, this.getHttpResponseMessage(),
					Toast.LENGTH_LONG).show();

		}
		try {
			this.dismissProgressDialog(iiIdDialogProgress);
		} catch (Exception e) {
			Log.e("PRO", "HttpActualizar", e);
		}
	}

	/**
	 * Mostrar progress dialog.
	 * 
	 * @param msgTitle
	 *            the msg title
	 * @return the int
	 */
	public abstract int showProgressDialog(final CharSequence msgTitle);

	/**
	 * Dismiss progress dialog.
	 * 
	 * @param piIdDialogProgress
	 *            the i id dialog progress
	 */
	public abstract void dismissProgressDialog(int piIdDialogProgress);

	/**
	 * Descarga el APK en /download/app.apk y lanza su instalación.
	 */
	public void fnConectar() {

		try {
			URL url = new URL(isUrl);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				c.setDoOutput(true);
			c.connect();

			String PATH =
					Environment.getExternalStorageDirectory() + "/download/";
			File file = new File(PATH);
			// mkdirs also returns false when the folder already exists, so its result alone does
			// not mean failure.
			file.mkdirs();
			// The file name is fixed, so each download overwrites the previous app.apk.
			File outputFile = new File(file, "app.apk");

			FileOutputStream fos = new FileOutputStream(outputFile);

			InputStream is = c.getInputStream();

			byte[] buffer = new byte[1024];
			int len1;
			// Only len1 bytes of each 1024-byte read are written, since a read may return fewer.
			while ((len1 = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len1);
			}
			fos.close();
			is.close();

		
			ioIntent =new Intent(Intent.ACTION_VIEW);
		

			// This path has to match PATH plus "app.apk" above, or the installer opens a different
			// file.
			ioIntent.setDataAndType(Uri.fromFile(new File(Environment
					.getExternalStorageDirectory()
					+ "/download/app.apk")),
					"application/vnd.android.package-archive");

			ioContext.startActivity(ioIntent);
		} catch (IOException e) {
			subSetHttpResponseIdMessage(-1, null);
		}

	}

	// **************************************************************************
	// MÉTODOS PRIVADOS
	// **************************************************************************

	private void subVerURL() {
		// Starts false, so any exception or any status other than 200, 204 included, leaves the
		// server as not found.
		this.ibExiServidor = false;
		HttpGet httpRequest = new HttpGet(this.isUrlVerServidor);
		HttpClient client = new DefaultHttpClient();
		HttpResponse loHttpResponse;
		try {
			loHttpResponse = client.execute(httpRequest);
			if (loHttpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				this.ibExiServidor = true;
			}
		} catch (Exception ex) {
			Log.v("CC", String.valueOf(ex.getMessage()));
			this.ibExiServidor = false;
		}

	}

}
