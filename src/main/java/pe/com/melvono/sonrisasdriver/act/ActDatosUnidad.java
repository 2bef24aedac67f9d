/*
 * Shows the vehicle and driver fields of the unit stored as JSON under BeanRespuestaServidor in
 * the Actual preferences. The labels are left untouched when that entry is missing or unparsable.
 * The button opens ActDatosConductor. The action-bar back item and the system back key both go to
 * ActBuscarUnidad. Each of these navigations finishes this screen.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import greendroid.widget.ActionBarItem;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.bean.BeanRptConsulta;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;

/**
 * Datos de la unidad encontrada por ActBuscarUnidad (guardada como BeanRespuestaServidor); desde
 * aqui se ven los datos del conductor.
 */
public class ActDatosUnidad extends NexActivity {

	/**
	 * Item id given to the back action-bar item and matched in onHandleActionBarItemClick.
	 */
	private final int CONSBACK = 0;

	@Override
	protected void subSetControles() {
		this.setActionBarContentView(R.layout.datos_unidad);
		BeanRptConsulta loUnidad = BeanMapper.fromJson(
				getSharedPreferences("Actual", MODE_PRIVATE).getString("BeanRespuestaServidor", ""), BeanRptConsulta.class);
		if (loUnidad != null) {
			((TextView) findViewById(R.id.txtUnidad)).setText(loUnidad.unidad_vehiculo);
			((TextView) findViewById(R.id.txtPlaca)).setText(loUnidad.placa_vehiculo);
			((TextView) findViewById(R.id.txtMarca)).setText(loUnidad.marca_vehiculo);
			((TextView) findViewById(R.id.txtModelo)).setText(loUnidad.modelo_vehiculo);
			((TextView) findViewById(R.id.txtColor)).setText(loUnidad.color_vehiculo);
			((TextView) findViewById(R.id.txtConductor)).setText(loUnidad.nombre_conductor);
			((TextView) findViewById(R.id.txtDni)).setText(loUnidad.dni_conductor);
			((TextView) findViewById(R.id.txtTelefono)).setText(loUnidad.telefono_conductor);
		}
		((Button) findViewById(R.id.btnVerConductor)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent loIntent = new Intent(ActDatosUnidad.this, ActDatosConductor.class);
				// If ActDatosConductor is already in the task, CLEAR_TOP brings it forward and
				// closes the screens above it.
				loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loIntent);
				finish();
			}
		});
	}

	@Override
	protected void subIniActionBar() {
		getActionBarGD().setTitle("DATOS DE UNIDAD");
		addActionBarItem(ActionBarItem.Type.Nex_Back, CONSBACK);
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		if (item.getItemId() == CONSBACK) {
			// Routed through onBackPressed so that both back paths navigate the same way.
			onBackPressed();
			return true;
		}
		return super.onHandleActionBarItemClick(item, position);
	}

	@Override
	public void onBackPressed() {
		// Back goes explicitly to the search screen instead of relying on the back stack; finish()
		// then removes this screen.
		Intent loIntent = new Intent(ActDatosUnidad.this, ActBuscarUnidad.class);
		loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loIntent);
		finish();
	}
}
