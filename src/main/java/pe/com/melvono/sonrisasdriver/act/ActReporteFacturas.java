/*
 * Shows the logged-in driver's billing documents and their total. subSetControles reads the user
 * and the report JSON from the "Actual" preferences and copies the report's lstFacturas into the
 * list. It adds each importeDocumento to a string total with MathUtil.sumar. The list view is
 * filled and made visible only when there is at least one document. The back item and the hardware
 * back key both return to ActMenuLista.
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
import android.widget.Toast;

import greendroid.widget.ActionBarItem;

import java.util.ArrayList;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.adapter.ReporteFacturasAdapter;
import pe.com.melvono.sonrisasdriver.bean.BeanFacturacion;
import pe.com.melvono.sonrisasdriver.bean.BeanRptFacturacion;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.util.MathUtil;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;

public class ActReporteFacturas extends NexActivity {
	/**
	 * Id given to the back action bar item in subIniActionBar and matched in
	 * onHandleActionBarItemClick.
	 */
	private final int CONSICOBACK = 0;
	private TextView txtNombreConductor,txtTotalFacturas;
	private ListView lstDocumentos;
	private ReporteFacturasAdapter adapter;
	/**
	 * Starts empty, so if reading the report throws before the copy, the empty-list branch below
	 * is taken.
	 */
	private ArrayList<BeanFacturacion> listaFacturas = new ArrayList<BeanFacturacion>();
	private BeanUsuario ioBeanUsuario = new BeanUsuario();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void subSetControles() {
		setActionBarContentView(R.layout.usuario_servicios);
		txtNombreConductor = (TextView) findViewById(R.id.txtNombreConductor);
		txtTotalFacturas = (TextView) findViewById(R.id.txtMontoFacturar);
		lstDocumentos = (ListView) findViewById(R.id.lstServicios);
		// The total is kept as a string and starts at "0", so no documents, or a failure before
		// the loop, shows "S/ 0".
		String montoTotal = "0";

		try {
			String lsBeanUsuario = this.getSharedPreferences("Actual", Context.MODE_PRIVATE).getString("BeanUsuario", "");
			ioBeanUsuario = BeanMapper.fromJson(lsBeanUsuario, BeanUsuario.class);

			BeanRptFacturacion loBeanRptFacturas = new BeanRptFacturacion();
			String lsBeanRptFacturas = this.getSharedPreferences("Actual", Context.MODE_PRIVATE).getString("BeanRptFacturacion", "");
			loBeanRptFacturas = BeanMapper.fromJson(lsBeanRptFacturas, BeanRptFacturacion.class);
			// A new list is built from lstFacturas, so the adapter works on its own list rather
			// than the parsed report's.
			listaFacturas = new ArrayList<BeanFacturacion>(loBeanRptFacturas.lstFacturas);

			for (BeanFacturacion be: listaFacturas){
				// If an exception stops the loop partway, the total covers only the documents
				// summed before it while the full list is still shown.
				montoTotal = MathUtil.sumar(be.importeDocumento, montoTotal);
			}

		} catch (Exception e) {
			Log.w("Error obteniendo servicios", e.getMessage());
		}

		// With no documents the adapter is never set, and the list keeps the visibility given by
		// the layout.
		if (listaFacturas.size() == 0) {
			txtNombreConductor.setText(Html.fromHtml(ioBeanUsuario.getNombreConductor()) + " - sin facturas");
			txtTotalFacturas.setText(Html.fromHtml("Total Documentos: <b>S/ " + montoTotal + "</b>"));
			Toast.makeText(getApplicationContext(), "No tiene servicios para liquidar", Toast.LENGTH_SHORT).show();
		} else {
			txtNombreConductor.setText(Html.fromHtml(ioBeanUsuario.getNombreConductor()));
			txtTotalFacturas.setText(Html.fromHtml("Total Documentos: <b>S/ " + montoTotal + "</b>"));
			lstDocumentos.setVisibility(View.VISIBLE);
			adapter = new ReporteFacturasAdapter(this, R.layout.factura_item, listaFacturas);
			lstDocumentos.setAdapter(adapter);
		}
		txtTotalFacturas.setVisibility(View.VISIBLE);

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
		// CLEAR_TOP reuses an ActMenuLista already in the task and removes the screens above it
		// instead of stacking a new copy.
		loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loIntent);
		finish();

	}

	@Override
	public void subIniActionBar() {

		getActionBarGD().setTitle("ORDENES DE FACTURACIÓN");
		addActionBarItem(ActionBarItem.Type.Nex_Back,CONSICOBACK);

	}
}
