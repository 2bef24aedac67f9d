/*
 * Lists the settlement rows of one service type chosen on the summary screen. subSetControles
 * reads the title stored under "TDetalle" in the "Actual" preferences and maps it to a type. It
 * then loads the matching rows through DalRegistro.fnSelLiquidacion and shows their total as
 * either an amount to collect or one to return. Back returns to ActServiciosPagar.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import pe.com.melvono.sonrisasdriver.adapter.LiqServicioAdapter;
import pe.com.melvono.sonrisasdriver.bean.BeanPagoServ;
import pe.com.melvono.sonrisasdriver.dal.DalRegistro;
import pe.com.melvono.sonrisasdriver.util.MathUtil;
import pe.com.torlalin.android.actividad.NexActivity;

public class ActServiciosPagarDetalle extends NexActivity {
	
	private TextView txtNombreConductor;
	private TextView txtTotalFacturar;
	private ListView lstServicio;	
	
	private final int CONSICOBACK = 0;
	private ArrayList<BeanPagoServ> listaLiquidacion;
	private LiqServicioAdapter adapter;
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void subSetControles() {
		setActionBarContentView(R.layout.usuario_servicios);
		
		txtNombreConductor = (TextView)findViewById(R.id.txtNombreConductor);		
		txtTotalFacturar = (TextView)findViewById(R.id.txtMontoFacturar);
		lstServicio = (ListView)findViewById(R.id.lstServicios);
		
		SharedPreferences loSharedPref = this.getSharedPreferences("Actual", Context.MODE_PRIVATE);
		// Empty when nothing was stored; that does not equal "SERVICIOS POR COBRAR", so it selects
		// "PP".
		String tipoServicios = loSharedPref.getString("TDetalle", "");
		String montoServicios = "0";
		
		//Obteniendo los servicios del usuario
		try{	
			DalRegistro loDalServicios = new DalRegistro(this);
			// Only the exact collect title selects "PC"; any other value, including the return
			// title, selects "PP".
			String condicion = tipoServicios.equals("SERVICIOS POR COBRAR") ? "PC":"PP";
			listaLiquidacion = loDalServicios.fnSelLiquidacion(condicion);
			
			//Calcular el total de acuerdo al tipo de servicio
			for(int i = 0; i < listaLiquidacion.size(); i++){
				// For example, rows of 12.5 and 7.25 add up to 19.75, and setScale then keeps 2
				// decimals for the header.
				montoServicios = MathUtil.sumar(montoServicios, listaLiquidacion.get(i).getMontoLiquidar());
			}			
			montoServicios = MathUtil.setScale(montoServicios, 2);
		}catch(Exception e){
			// If the query itself throws, listaLiquidacion stays null and the empty branch below
			// runs.
			Log.w("Error obteniendo servicios", e.getMessage());
		}				
		
		if(listaLiquidacion == null || listaLiquidacion.size() == 0){
			txtNombreConductor.setText(Html.fromHtml(" Sin servicios"));
			//Visualizar mensaje			
			Toast.makeText(getApplicationContext(), "No tiene servicios para liquidar", Toast.LENGTH_SHORT).show();
		}else{
			// The label depends on the same exact title test, so it always matches the filter
			// chosen above.
			txtNombreConductor.setText(Html.fromHtml(tipoServicios.equals("SERVICIOS POR COBRAR") ? 
					"TOTAL COBRAR S/ <b>"+montoServicios+"</b>" : "TOTAL DEVOLVER S/ <b>"+montoServicios+ "</b>"));
			lstServicio.setVisibility(0);			
		}
		
		// The invoice total label in the shared layout belongs to the summary screen and is hidden
		// here.
		txtTotalFacturar.setVisibility(View.GONE);
		
		//Asignando al adapter para mostrar en el List View
		adapter=new LiqServicioAdapter(this,R.layout.liquidacion_item,listaLiquidacion);
		lstServicio.setAdapter(adapter);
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
		Intent loIntent = new Intent(ActServiciosPagarDetalle.this, ActServiciosPagar.class);
		// ActServiciosPagar finished when this screen opened, so this starts a new instance that
		// recomputes the summary; CLEAR_TOP removes anything above an existing one.
		loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(loIntent);
		finish();
	}
	
	@Override
	public void subIniActionBar() {				
		getActionBarGD().setTitle("DETALLE SERVICIOS");		
		addActionBarItem(ActionBarItem.Type.Nex_Back, CONSICOBACK);
	}
}
