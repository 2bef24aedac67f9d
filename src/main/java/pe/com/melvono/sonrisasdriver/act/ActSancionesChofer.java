/*
 * Shows the sanctions recorded on the device for the current driver. subSetControles greets the
 * driver by the name from the stored user JSON and loads sanctions through
 * DalGeneral.fnSelSanciones. When there are none, it notes that next to the name. The list is
 * always bound to a SancionAdapter but only made visible when it has entries. Back goes to
 * ActMenuLista.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import greendroid.widget.ActionBarItem;

import java.util.ArrayList;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.adapter.SancionAdapter;
import pe.com.melvono.sonrisasdriver.bean.BeanSancion;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.dal.DalGeneral;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;

public class ActSancionesChofer extends NexActivity {
	private final int CONSICOBACK = 0;

	private TextView txtNombreConductor;
	private ListView lstSanciones;
	private SancionAdapter adapter;

	private ArrayList<BeanSancion> listaSanciones;
	private BeanUsuario ioBeanUsuario = new BeanUsuario();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void subSetControles() {
		setActionBarContentView(R.layout.usuario_sanciones);
		txtNombreConductor = (TextView) findViewById(R.id.txtNombreConductor);
		lstSanciones = (ListView) findViewById(R.id.lstSanciones);

		String lsBeanUsuario = this.getSharedPreferences("Actual", Context.MODE_PRIVATE).getString("BeanUsuario", "");
		// This parse is outside the try, so a failure reading the user is not caught in this
		// method.
		ioBeanUsuario = BeanMapper.fromJson(lsBeanUsuario, BeanUsuario.class);
		txtNombreConductor.setText(Html.fromHtml("<b>BIENVENIDO: </b>" + ioBeanUsuario.getNombreConductor()));

		try {
			DalGeneral loDalGeneral = new DalGeneral(this);
			// If the query throws, listaSanciones stays null, which the check below treats the
			// same as an empty list.
			listaSanciones = loDalGeneral.fnSelSanciones();
		} catch (Exception e) {
			Log.w("Error obteniendo sanciones", e.getMessage());
		}

		if (listaSanciones == null || listaSanciones.size() == 0) {
			// This replaces the greeting set above with the plain name plus the no-sanctions note.
			txtNombreConductor.setText(Html.fromHtml(ioBeanUsuario.getNombreConductor()) + " - sin sanciones");
		} else {
			lstSanciones.setVisibility(View.VISIBLE);
		}

		// The adapter is bound in both branches, even when listaSanciones is null or empty.
		adapter = new SancionAdapter(this, R.layout.sancion_item, listaSanciones);
		lstSanciones.setAdapter(adapter);
	};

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

		Intent loIntent=new Intent(this,ActMenuLista.class);
		// CLEAR_TOP brings back an ActMenuLista already in the task and removes the screens above
		// it.
		loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finish();
		startActivity(loIntent);

	}

	@Override
	public void subIniActionBar() {
		getActionBarGD().setTitle("Reporte Sanciones");
		addActionBarItem(ActionBarItem.Type.Nex_Back,CONSICOBACK);

	}
}
