/*
 * Shows the driver of the unit last consulted, using the server response stored under
 * "BeanRespuestaServidor" in the "Actual" preferences. load_deta_Conductor sets the driver's name,
 * builds the photo URL from one of two server entries in the app properties, and starts the
 * information task. That task downloads the photo in the background and places it in imgFoto. Back
 * returns to ActDatosUnidad.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import greendroid.widget.ActionBarItem;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.bean.BeanRptConsulta;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;
import pe.com.torlalin.android.util.Utilitario;

public class ActDatosConductor extends NexActivity {

	@Override
	public void onCreate(Bundle pInicioBundle) {
		super.onCreate(pInicioBundle);
	}

	private final int CONSICOBACK = 0;
	private ImageView imgFoto;
	/**
	 * The background task writes this field and onPostExecute reads it, so the bitmap passes
	 * between the two threads through this field.
	 */
	private Bitmap bmpFoto;
	private TextView txtNombre;
	private BeanRptConsulta ioBeanUnidad;

	@Override
	protected void subSetControles() {

		this.setActionBarContentView(R.layout.info_conductor);

		imgFoto = (ImageView) this.findViewById(R.id.foto_imageview);
		txtNombre = (TextView) this.findViewById(R.id.txt_conductor_nombre);
		// This call comes after the views are found, because the load sets txtNombre and the
		// task's callback sets imgFoto.
		load_deta_Conductor();

	}

	void load_deta_Conductor() {
		try {
			String lsUnidad = getSharedPreferences("Actual", MODE_PRIVATE).getString("BeanRespuestaServidor", "");
			// "IP1" defaults to "1", so when no choice is stored the IP_SERVER entry is used.
			String ip1 = getSharedPreferences("Actual", MODE_PRIVATE).getString("IP1", "1");
			
			ioBeanUnidad = BeanMapper.fromJson(lsUnidad, BeanRptConsulta.class);

			// The empty-string prefix turns a null name into the text "null" instead of throwing.
			txtNombre.setText("" + ioBeanUnidad.nombre_conductor);
			Properties loProperties = Utilitario.readProperties(this);
			String ipiis;			
			//recoger la ip del servidor grabado en el properties
			if(ip1.equals("1")){
				ipiis=loProperties.getProperty("IP_SERVER");
			}else{
				ipiis=loProperties.getProperty("IP_SERVER2");
			}
			Log.w("IP Servidor", ipiis);
			String lsRuta = "http://" + ipiis.replace("/democonductor/cargaandroid","") + "/";
			information	infoIMG=new information();
			infoIMG.execute(lsRuta + ioBeanUnidad.ruta_foto_conductor);
			//carga de imagen online

		} catch (Exception ex) {
			// Any failure, including a missing property or JSON, is only logged, and no photo
			// download is started.
			Log.e("Error al cargar datos", ex.getMessage());

		}
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		switch (item.getItemId()) {
		case CONSICOBACK:
			onBackPressed();
			return true;

		default:
			return super.onHandleActionBarItemClick(item, position);
		}
	}

	@Override
	public void onBackPressed() {
		Intent loIntent = new Intent(ActDatosConductor.this, ActDatosUnidad.class);
		loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loIntent);

		finish();

	}

	@Override
	public void subIniActionBar() {
		getActionBarGD().setTitle("DATOS DE CONDUCTOR");
		addActionBarItem(ActionBarItem.Type.Nex_Back, CONSICOBACK);

	}
	
	/**
	 * Takes the photo URL as its only parameter and decodes the stream into bmpFoto off the UI
	 * thread, always returning null. onPostExecute then sets that bitmap on imgFoto.
	 */
	public class information extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				Log.w("Url IMG",params[0]);
				URL url = new URL(params[0]);
				InputStream is = new BufferedInputStream(url.openStream());
				bmpFoto = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception ex) {
				// If opening or decoding fails, only the error is logged; bmpFoto keeps its
				// previous value, which is null on first load, and onPostExecute still applies it.
				Log.e("Error en imagen", ex.getMessage());

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			imgFoto.setImageBitmap(bmpFoto);

		}
	}
}
