/*
 * Fetches the driver's list of services as soon as the screen is created, showing a progress title
 * in an otherwise empty action bar. The stored user from "BeanUsuario" in the "Actual" preferences
 * goes with this activity to HttpConsultaServiciosXML. subAccDesMensaje shows a toast with the
 * outcome and opens ActServiciosChofer.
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
import pe.com.melvono.sonrisasdriver.http.HttpConsultaServiciosXML;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;

public class ActConsultarServicios extends NexActivity {
	private BeanUsuario loBeanUsuario = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMsgOk("CONSULTA OK");
		setMsgError("ALERTA");
		try {
			SharedPreferences loSharedPreferences = getSharedPreferences("Actual", MODE_PRIVATE);
			String lsBeanUsuario = loSharedPreferences.getString("BeanUsuario", "");
			// A read or parse failure is only logged as a warning, and the query still starts.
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
			HttpConsultaServiciosXML loConsultaServicios = new HttpConsultaServiciosXML(loBeanUsuario, this,
					this.fnTipactividad());
			loConsultaServicios.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void subIniActionBar() {
		getActionBarGD().setType(ActionBarGD.Type.Empty);
		getActionBarGD().setTitle("Consultando Servicios...!");
	}

	@Override
	public void subAccDesMensaje() {
		// Code 1 is success, and codes 0 or -1 are failure; other codes give no toast, but the
		// screen still finishes.
		if (this.getIdHttpResultado() == 1) {
			Toast.makeText(this, "Servicios obtenidos!", Toast.LENGTH_LONG).show();
		} else if (this.getIdHttpResultado() == 0 || this.getIdHttpResultado() == -1) {
			Toast.makeText(this, "No se pudo obtener servicios!", Toast.LENGTH_LONG).show();
		}
		this.finish();
		// Unlike the other query screens, no CLEAR_TOP flag is set here.
		Intent loIntent = new Intent(this, ActServiciosChofer.class);
		startActivity(loIntent);
	}

}
