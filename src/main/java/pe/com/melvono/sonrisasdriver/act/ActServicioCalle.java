/*
 * Registers a street service for the driver as soon as the screen opens, then returns to the map.
 * onCreate restores the BeanUsuario JSON kept in the "Actual" preferences.
 * subRegistraServicioCalle stamps that bean with the current time and the last GPS position and
 * hands it, with this activity, to HttpRegistraServicioXML. The result read through
 * getIdHttpResultado() in subAccDesMensaje changes only the toast. Both paths end in
 * subFinalizarRegistro, which promotes any pending consulted service in the preferences and
 * reopens ActMapaDetalle.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import greendroid.widget.ActionBarGD;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.bean.BeanCoordenada;
import pe.com.melvono.sonrisasdriver.bean.BeanServicio;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.dal.DalGeneral;
import pe.com.melvono.sonrisasdriver.http.HttpRegistraServicioXML;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.melvono.sonrisasdriver.util.DateUtils;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;

@SuppressWarnings("unused")
public class ActServicioCalle extends NexActivity {
		
	/**
	 * Stays null if the stored JSON can't be parsed; the setter calls in subRegistraServicioCalle
	 * then throw and land in its catch.
	 */
	private BeanUsuario loBeanUsuario = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			SharedPreferences loSharedPref = this.getSharedPreferences("Actual", Context.MODE_PRIVATE);
			String lsBeanUsuario = loSharedPref.getString("BeanUsuario", "");		
			
			loBeanUsuario = BeanMapper.fromJson(lsBeanUsuario, BeanUsuario.class);
		} catch (Exception e) {
			Log.w("Error de REGISTRO: ", e.getMessage());
		}
		
		setMsgOk("SERV. DE CALLE");
		subRegistraServicioCalle();
	}
 	
	@Override
	protected void subSetControles(){
		setActionBarContentView(R.layout.grabar);
	}
	
	private void subRegistraServicioCalle(){
		try {			
			DalGeneral loDalGeneral = new DalGeneral(getApplicationContext());
			String latitudUsu = "";
			String longitudUsu = "";
			
			// A count above zero means a stored position exists; otherwise the coordinates are
			// sent as the strings "0.0" and "0.0".
			int existePosicion = loDalGeneral.fnSelCountPosicionGPS();
			
			if(existePosicion > 0){
				BeanCoordenada loBECoordenada = loDalGeneral.fnSelCoordenadaBean(); 
				latitudUsu = loBECoordenada.getLatitud();   
				longitudUsu = loBECoordenada.getLongitud();
			}else{
				latitudUsu = "0.0";   
				longitudUsu = "0.0";
			}
			
			// The current full date-time from DateUtils is written into the push registration id
			// field before sending.
			loBeanUsuario.setIdRegPush(DateUtils.getFechaActualCompleta());
			loBeanUsuario.setUltLatitud(latitudUsu);
			loBeanUsuario.setUltLongitud(longitudUsu);			
			
			new  HttpRegistraServicioXML(loBeanUsuario, this, fnTipactividad()).execute();
		} catch (Exception e) {
			e.printStackTrace();
			// No request was sent: the failure is shown and the map opens again.
			subAccDesMensaje();
		}
		
	}
	
	@Override
	public void subIniActionBar() {		
		getActionBarGD().setType(ActionBarGD.Type.Empty);
		getActionBarGD().setTitle("Registrando Servicio...!");									
	}
	
	@Override
	public void subAccDesMensaje(){
		// Only a result of 1 counts as success; 0, -1 or any other value shows the error toast,
		// and both branches finish the same way.
		if (getIdHttpResultado() == 1) {			
			//Mostrar mensaje de exito
			Toast.makeText(this, "Servicio registrado con éxito!", Toast.LENGTH_LONG).show();
			subFinalizarRegistro();
		}else{			
			//Mostrar mensaje de error
			Toast.makeText(this, "No se registrar el servicio", Toast.LENGTH_LONG).show();
			subFinalizarRegistro();
		}
	}
	
	private void subFinalizarRegistro(){
		
		//Asignar el valor a Bean Actual
		SharedPreferences loSharedPreferences = this.getSharedPreferences("Actual", Context.MODE_PRIVATE);
		// A pending consulted service is promoted only when this key holds JSON and its service id
		// is non-empty; otherwise the preferences are left untouched, whatever the HTTP result
		// was.
		String lsServicioConsultado = loSharedPreferences.getString("BeanServicioC", "");
		
		if(!lsServicioConsultado.equals("")){
			BeanServicio oServicio = BeanMapper.fromJson(lsServicioConsultado, BeanServicio.class);
			
			if(!oServicio.getIdServicio().equals("")){
				oServicio.setIdTipoServicio("calle");
				oServicio.setIdEstadoServicio(Configuracion.FLAG_SERVICIO_ASIGNADO);
				
				String lsServicio = BeanMapper.toJson(oServicio, false);
			
				// This is the same "Actual" preferences file read above, so the editor overwrites
				// the shared current service.
				loSharedPreferences = this.getApplicationContext().getSharedPreferences("Actual", Context.MODE_PRIVATE);
				SharedPreferences.Editor loEditor = loSharedPreferences.edit();
				loEditor.putString("BeanServicio", lsServicio);
				//Null al registrar el servicio consultado
				loEditor.putString("BeanServicioC", "");
				// commit writes synchronously, so ActMapaDetalle, started below, already sees the
				// new BeanServicio and an empty BeanServicioC.
				loEditor.commit();						
			}
			
		}
		
		//Finalizar Activity
		finish();
		//Creo el nuevo Intent
		Intent loIntent = new Intent(ActServicioCalle.this, ActMapaDetalle.class);
		// CLEAR_TOP removes any activities above an existing ActMapaDetalle in the task instead of
		// stacking a second one.
		loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loIntent);
	}
}
