/*
 * Shows the driver's settlement summary. Each row from DalRegistro.fnSelLiquidacion is split by
 * service type into an amount to collect or an amount to return, and two summary rows are listed.
 * The header shows collect minus return rounded to 2 decimals, and a second label shows the sum of
 * the invoice amounts. Tapping a summary row stores its title under "TDetalle" in the "Actual"
 * preferences and opens ActServiciosPagarDetalle. That screen turns the title back into a type
 * filter, so the two titles here must stay in step with it.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import greendroid.widget.ActionBarItem;

import java.util.ArrayList;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.adapter.ResumenLiquidacionAdapter;
import pe.com.melvono.sonrisasdriver.bean.BeanPagoServ;
import pe.com.melvono.sonrisasdriver.bean.BeanResumenPagoServ;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.dal.DalRegistro;
import pe.com.melvono.sonrisasdriver.util.MathUtil;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;
import pe.com.torlalin.android.util.Utilitario;

public class ActServiciosPagar extends NexActivity {
		
	private TextView txtNombreConductor;
	private TextView txtTotalFacturar;
	private ListView lstServicio;	
	
	private final int CONSICOBACK = 0;
	private ArrayList<BeanPagoServ> listaLiquidacion;
	/**
	 * Receives exactly two rows, collect then return, once the totals loop completes; the click
	 * listener reads it by list position.
	 */
	private ArrayList<BeanResumenPagoServ> listaResumen = new ArrayList<BeanResumenPagoServ>();
	private ResumenLiquidacionAdapter adapter;
	private BeanUsuario ioBeanUsuario = new BeanUsuario();
	
	//Listener
	private DetalleLiquidacionOnItemClickListener listenerDetalleResumen;
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void subSetControles() {
		setActionBarContentView(R.layout.usuario_servicios);		
		
		SharedPreferences loSharedPref = this.getSharedPreferences("Actual", Context.MODE_PRIVATE);
		String lsBeanUsuario = loSharedPref.getString("BeanUsuario", "");	
		ioBeanUsuario = BeanMapper.fromJson(lsBeanUsuario, BeanUsuario.class);
		
		txtNombreConductor = (TextView)findViewById(R.id.txtNombreConductor);		
		txtTotalFacturar = (TextView)findViewById(R.id.txtMontoFacturar);		
		lstServicio = (ListView)findViewById(R.id.lstServicios);
		
		// Amounts and counts are kept as decimal strings and combined through MathUtil.
		String montoTotal = "0"; //cobrar - devolver
		String montoCobrar = "0";
		String montoPagar = "0";
		
		String montoFacturar = "0";
 		
		//Obteniendo los servicios del usuario
		try{	
			String totalServiciosCobrar = "0";
			String totalServiciosPagar = "0";
			DalRegistro loDalServicios = new DalRegistro(this);
			listaLiquidacion = loDalServicios.fnSelLiquidacion();
			
			//Calcular el total de acuerdo al tipo de servicio
			for(BeanPagoServ be : listaLiquidacion){
				// Only type "PP" counts as money to return; every other type, not just "PC", goes
				// to the collect side.
				if(be.getTipoServicio().equals("PP")){
					montoPagar = MathUtil.sumar(be.getMontoLiquidar(), montoPagar); 
					
					// Counts use the same string arithmetic, adding "1" for each row.
					totalServiciosPagar = MathUtil.sumar("1", totalServiciosPagar);
				} else {
					montoCobrar = MathUtil.sumar(be.getMontoLiquidar(), montoCobrar);
					
					totalServiciosCobrar = MathUtil.sumar("1", totalServiciosCobrar);
				}
				
				// Invoice amounts are summed across both types.
				montoFacturar = MathUtil.sumar(be.getMontoFacturar(), montoFacturar);					
			}			
			// For example, collect rows of 30 and 20 and one return row of 15 give montoCobrar 50,
			// montoPagar 15 and montoTotal 35.
			montoTotal = MathUtil.restar(montoCobrar, montoPagar);
			
			listaResumen.add(new BeanResumenPagoServ("SERVICIOS POR COBRAR", totalServiciosCobrar, montoCobrar));
			listaResumen.add(new BeanResumenPagoServ("SERVICIOS POR DEVOLVER", totalServiciosPagar, montoPagar));
		}catch(Exception e){
			Log.w("Error obteniendo servicios", e.getMessage());
		}		
		
		// Null (query failed) and empty both show a zero invoice total and a toast, and attach no
		// adapter or click listener.
		if(listaLiquidacion == null || listaLiquidacion.size() == 0){
			txtNombreConductor.setText(Html.fromHtml(ioBeanUsuario.getNombreConductor())+" - sin servicios");
			txtTotalFacturar.setText(Html.fromHtml("Total a Facturar: <b>S/ " +
					montoFacturar + "</b>"));
			//Visualizar mensaje			
			Toast.makeText(getApplicationContext(), "No tiene servicios para liquidar", Toast.LENGTH_SHORT).show();
		}else{
			txtNombreConductor.setText(Html.fromHtml(ioBeanUsuario.getNombreConductor() + "</br> Monto cobrar: S/ "+ Utilitario.fnRound(montoTotal, 2)));
			txtTotalFacturar.setText(Html.fromHtml("Total a Facturar: <b>S/ " +
					montoFacturar + "</b>"));
			lstServicio.setVisibility(0);			
			
			//Asignando al adapter para mostrar en el List View
			adapter=new ResumenLiquidacionAdapter(this,R.layout.resumen_liq_item,listaResumen);
			lstServicio.setAdapter(adapter);
			
			//LISTENERS 
			//Detalle Resumen
			listenerDetalleResumen = new DetalleLiquidacionOnItemClickListener();
			lstServicio.setOnItemClickListener(listenerDetalleResumen);
					
		}		
		
		// ActServiciosPagarDetalle uses the same usuario_servicios layout and sets this label to
		// GONE; here it is always made visible.
		txtTotalFacturar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		boolean lbValor = false;
		
		switch (item.getItemId()) {
	        case CONSICOBACK:
	        	onBackPressed();
	        	lbValor = true;
	        	break;
	        default:
	            lbValor = super.onHandleActionBarItemClick(item, position);
        }
		
		return lbValor;
	}

	@Override
	public void onBackPressed() { 		
		//Creo el nuevo Intent		
		Intent loIntent = new Intent(ActServiciosPagar.this, ActMenuLista.class);
		// CLEAR_TOP removes the activities above an existing ActMenuLista in the task instead of
		// adding another copy.
		loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(loIntent);
		finish();
	}
	
	@Override
	public void subIniActionBar() {				
		getActionBarGD().setTitle("LIQUIDACION SERVICIOS");		
		addActionBarItem(ActionBarItem.Type.Nex_Back, CONSICOBACK);
	}
	
	//Listener Handlers
	private class DetalleLiquidacionOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parentView,
				View selectedItemView, int position, long id) {
			try {
				// Position 0 is the collect row and position 1 the return row, in the order they
				// were added above.
				BeanResumenPagoServ detalleR = listaResumen.get(position);
				
				SharedPreferences loSharedPref = ActServiciosPagar.this.getSharedPreferences("Actual", Context.MODE_PRIVATE);
				SharedPreferences.Editor loEd = loSharedPref.edit();				
	
				// Only the title is passed on; ActServiciosPagarDetalle compares it with
				// "SERVICIOS POR COBRAR" to choose its filter.
				loEd.putString("TDetalle", detalleR.getTituloResumen());
				loEd.commit();		
				
				//Creo el nuevo Intent
				Intent loIntent = new Intent(ActServiciosPagar.this, ActServiciosPagarDetalle.class);
				loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loIntent);	
				
				// The summary closes here; the back action on the detail screen starts a new
				// ActServiciosPagar, which recomputes the totals.
				ActServiciosPagar.this.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
