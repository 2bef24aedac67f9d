/*
 * Fetches the payment settlement of the driver's services as soon as the screen is created,
 * showing a progress title in an otherwise empty action bar. The stored user from "BeanUsuario"
 * goes with this activity to HttpConsultaServiciosPagoXML. subAccDesMensaje opens
 * ActServiciosPagar on success and falls back to ActMenuLista on failure.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import greendroid.widget.ActionBarGD;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.http.HttpConsultaServiciosPagoXML;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;

public class ActConsultarServiciosPago extends NexActivity {
	private BeanUsuario loBeanUsuario = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMsgOk("CONSULTA OK");
		setMsgError("ADVERTENCIA");
		try {
			SharedPreferences loSharedPreferences = getSharedPreferences("Actual", MODE_PRIVATE);
			String lsBeanUsuario = loSharedPreferences.getString("BeanUsuario", "");
			// A read or parse failure only logs a warning, and the query is still sent.
			loBeanUsuario = BeanMapper.fromJson(lsBeanUsuario, BeanUsuario.class);
		} catch (Exception e) {
			Log.w("Error de sincronizacion: ", e.getMessage());
		}
		subConsultaServicios();
	}

	@Override
	protected void subSetControles() {
		this.setActionBarContentView(R.layout.grabar);
	}

	private void subConsultaServicios() {
		try {
			HttpConsultaServiciosPagoXML loConsultaServicios = new HttpConsultaServiciosPagoXML(loBeanUsuario, this,
					this.fnTipactividad());
			loConsultaServicios.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void subIniActionBar() {
		getActionBarGD().setType(ActionBarGD.Type.Empty);
		getActionBarGD().setTitle("Consultando Liquidación de Servicios...!");
	}

	@Override
	public void subAccDesMensaje() {
		// Code 1 opens ActServiciosPagar, and codes 0 or -1 return to ActMenuLista, both with
		// CLEAR_TOP. Any other code neither navigates nor finishes, so this screen stays open.
		if (this.getIdHttpResultado() == 1) {
			Toast.makeText(this, "Liquidación obtenida!", Toast.LENGTH_LONG).show();
			Intent loIntent = new Intent(this, ActServiciosPagar.class);
			loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(loIntent);
			this.finish();
		} else if (this.getIdHttpResultado() == 0 || this.getIdHttpResultado() == -1) {
			Toast.makeText(this, "No se pudo obtener la liquidación!", Toast.LENGTH_LONG).show();
			Intent loIntent = new Intent(this, ActMenuLista.class);
			loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(loIntent);
			this.finish();
		}

	}

}
