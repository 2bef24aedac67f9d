/*
 * Runs the first master-data sync as soon as the screen opens and sends the driver on according to
 * the result. onCreate restores the BeanUsuario JSON from the "Actual" preferences and passes it,
 * with this activity, to HttpSincronizarXML. subAccDesMensaje reads getIdHttpResultado(). On
 * success it first requires GPS to be enabled, then opens the map for a driver with an active
 * service or the menu otherwise. On 0 or -1 it closes.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import greendroid.widget.ActionBarGD;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.http.HttpSincronizarXML;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;

@SuppressWarnings("unused")
public class ActSincronizarDataIni extends NexActivity{
	
	/**
	 * Read in onCreate before the sync starts and read again after it ends to choose the next
	 * screen.
	 */
	private BeanUsuario loBeanUsuario = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setMsgOk("SINCRONIZACION OK");
		setMsgError("ERROR");
		
		try {
			SharedPreferences loSharedPref = this.getSharedPreferences("Actual", Context.MODE_PRIVATE);
			String lsBeanUsuario = loSharedPref.getString("BeanUsuario", "");
					
			loBeanUsuario = BeanMapper.fromJson(lsBeanUsuario, BeanUsuario.class);
		} catch (Exception e) {
			Log.w("Error de sincronizacion: ", e.getMessage());
		}
		
		subSincronizarDatos();
	}
 	
	@Override
	protected void subSetControles(){
		setActionBarContentView(R.layout.grabar);
	}
	
	private void subSincronizarDatos(){
		try {			
			new  HttpSincronizarXML(loBeanUsuario, this, fnTipactividad()).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void subIniActionBar() {		
		getActionBarGD().setType(ActionBarGD.Type.Empty);
		getActionBarGD().setTitle("Sincronizando Datos...!");									
	}
	
	@Override
	public void subAccDesMensaje(){
		// Success alone does not let the driver continue; if the GPS provider is disabled, the
		// driver is sent to location settings instead.
		if (getIdHttpResultado() == 1) {
			final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			
			if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
			    buildAlertMessageNoGps();
			}else{
				//Mostrar mensaje de exito
				Toast.makeText(this, "Sincronización de data maestra correcta!", Toast.LENGTH_LONG).show();
				subFinalizarSincronizacion();
			}			
		}else if(getIdHttpResultado() == 0 || getIdHttpResultado() == -1){			
			//Mostrar mensaje de error
			Toast.makeText(this, "No se pudo sincronizar la información de manera correcta", Toast.LENGTH_LONG).show();
			subFinalizarSincronizacionError();
		}
	}
	
	private void buildAlertMessageNoGps() {

	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage("Tu GPS está desactivado, debe habilitarlo.")
	            .setCancelable(false)
	            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
	                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	                    // This activity finishes, so coming back from settings does not resume the
	                    // routing below.
	                    finish();
	                }
	            });       
	    final AlertDialog alert = builder.create();
	    alert.show();
	}	
	

	private void subFinalizarSincronizacion(){		
		// Either service flag in the last known state means a service is open, so the map detail
		// screen is shown.
		if(loBeanUsuario.getUltimoEstado().equals(Configuracion.FLAG_CON_SERVICIO) || loBeanUsuario.getUltimoEstado().equals(Configuracion.FLAG_EN_SERVICIO)){
			//Creo el nuevo Intent
			Intent loIntent = new Intent(ActSincronizarDataIni.this, ActMapaDetalle.class);
			loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(loIntent);
			
			finish();
		}else{
			SharedPreferences loSharedPref = this.getSharedPreferences("Actual", Context.MODE_PRIVATE);
			SharedPreferences.Editor loEd = loSharedPref.edit();
	
			// Any other state stores status_user as "I" in the shared preferences before the menu
			// opens.
			loEd.putString("status_user", "I");
	        loEd.commit();
			
			//Creo el nuevo Intent
			Intent loIntent = new Intent(ActSincronizarDataIni.this, ActMenuLista.class);
			loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(loIntent);	
			
			finish();
		}		
	}
	
	private void subFinalizarSincronizacionError(){		
		finish();
	}
}
