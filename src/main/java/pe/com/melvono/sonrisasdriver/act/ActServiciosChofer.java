/*
 * Lists the services the driver has attended today. subSetControles is the setup hook used instead
 * of onCreate. It reads the BeanUsuario JSON from the "Actual" preferences for the welcome header,
 * loads services through DalRegistro.fnSelServicios and binds them to a ServicioAdapter. The back
 * item in the action bar and the system back key both leave for ActMenuLista.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import greendroid.widget.ActionBarItem;

import java.util.ArrayList;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.adapter.ServicioAdapter;
import pe.com.melvono.sonrisasdriver.bean.BeanServicio;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.dal.DalRegistro;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;

public class ActServiciosChofer extends NexActivity {
	
	private TextView txtNombreConductor;
	private ListView lstServicio;	
	
	/**
	 * Item id given to the back item in subIniActionBar and matched again in
	 * onHandleActionBarItemClick.
	 */
	private final int CONSICOBACK = 0;
	private ArrayList<BeanServicio> listaServicios; 
	private ServicioAdapter adapter;
	private BeanUsuario ioBeanUsuario = new BeanUsuario();
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void subSetControles() {
		setActionBarContentView(R.layout.usuario_servicios);
		
		txtNombreConductor = (TextView)findViewById(R.id.txtNombreConductor);		
		lstServicio = (ListView)findViewById(R.id.lstServicios);
		
		SharedPreferences loSharedPref = this.getSharedPreferences("Actual", Context.MODE_PRIVATE);
		String lsBeanUsuario = loSharedPref.getString("BeanUsuario", "");	
		ioBeanUsuario = BeanMapper.fromJson(lsBeanUsuario, BeanUsuario.class);
		
		txtNombreConductor.setText(Html.fromHtml("<b>BIENVENIDO: </b>"+ioBeanUsuario.getNombreConductor()));
		 		
		//Obteniendo los servicios del usuario
		try{	
			DalRegistro loDalServicios = new DalRegistro(this);
			// A failure here is only logged and leaves listaServicios null; the check below then
			// treats it like an empty list.
			listaServicios = loDalServicios.fnSelServicios();
		}catch(Exception e){
			Log.w("Error obteniendo servicios", e.getMessage());
		}		
		
		// Null and empty both replace the welcome header with the plain driver name plus " - sin
		// servicios" and show a toast.
		if(listaServicios == null || listaServicios.size() == 0){
			txtNombreConductor.setText(Html.fromHtml(ioBeanUsuario.getNombreConductor())+" - sin servicios");
			//Visualizar mensaje			
			Toast.makeText(getApplicationContext(), "No tiene servicios para el día de hoy", Toast.LENGTH_SHORT).show();
		}else{
			// 0 is View.VISIBLE.
			lstServicio.setVisibility(0);			
		}
		
		//Asignando al adapter para mostrar en el List View
		adapter=new ServicioAdapter(this,R.layout.servicio_item,listaServicios);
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
	            // Any other item id is passed on to the NexActivity handling.
	            lbValor = super.onHandleActionBarItemClick(item, position);
        }
		
		return lbValor;
	}

	@Override
	public void onBackPressed() {		
		//Creo el nuevo Intent		
		Intent loIntent = new Intent(ActServiciosChofer.this, ActMenuLista.class);				
		// This activity finishes before the menu starts, with no intent flags, so the list screen
		// does not remain in the back stack.
		finish();			
		startActivity(loIntent);
	}
	
	@Override
	public void subIniActionBar() {				
		getActionBarGD().setTitle("SERVICIOS ATENDIDOS");		
		addActionBarItem(ActionBarItem.Type.Nex_Back, CONSICOBACK);
	}
}
