/*
 * Sends the stored current service to the server while showing a "saving" screen, then decides
 * whether that service stays stored. onCreate parses BeanServicio from the "Actual" preferences
 * and starts HttpActualizarServicioXML. subAccDesMensaje sets clearServicio from the result code,
 * the service status and the server message. subFinalizarActualizacion then empties the stored
 * service when the flag is set and returns to ActMapaDetalle.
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
import pe.com.melvono.sonrisasdriver.bean.BeanServicio;
import pe.com.melvono.sonrisasdriver.http.HttpActualizarServicioXML;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;

public class ActUpdateServicio extends NexActivity {
    
    private BeanServicio loBeanServicio = null;
    /**
     * Written by subAccDesMensaje and read by subFinalizarActualizacion; it stays false if the
     * result code is neither 1, 2 nor -1.
     */
    private boolean clearServicio = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    try{
	    	SharedPreferences loShared = getSharedPreferences("Actual", Context.MODE_PRIVATE);
			String lsBeanServicio = loShared.getString("BeanServicio", "");			
			loBeanServicio = BeanMapper.fromJson(lsBeanServicio, BeanServicio.class);
			// This line is inside the try, so the error message is set only when parsing did not
			// throw.
			this.setMsgError("Error en Actualización");
	    }catch(Exception e){
	    	Log.w("Error de parseo: ", e.getMessage());
	    }
    	// Loads the service before super.onCreate; if there is none or parsing fails it stays null,
    	// nothing is sent and the map opens again.
    	super.onCreate(savedInstanceState);
        if (loBeanServicio == null) {
            Toast.makeText(ActUpdateServicio.this, "No se pudo actualizar el servicio.", Toast.LENGTH_LONG).show();
            finish();
            startActivity(new Intent(this, ActMapaDetalle.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return;
        }
        subActualizaServicio();
    }
    
    @Override
    protected void subSetControles() {
        setActionBarContentView(R.layout.grabar);
    }
    
    private void subActualizaServicio(){
    	new HttpActualizarServicioXML(loBeanServicio, this, fnTipactividad()).execute();
    }

    @Override
    public void subIniActionBar() {
        getActionBarGD().setType(ActionBarGD.Type.Empty);
        getActionBarGD().setTitle("Grabando Servicio...!");
    }

    @Override
    public void subAccDesMensaje() {
        // Codes 1 and 2 both count as success. A terminated service is always cleared. Lost,
        // cancelled and rejected statuses are also cleared, and any other status stays stored, so
        // the driver keeps working on it.
        if (this.getIdHttpResultado() == 2 || this.getIdHttpResultado() == 1)
        {
        	if(loBeanServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_TERMINAR)){
        		Toast.makeText(ActUpdateServicio.this,
                    "Servicio finalizado con éxito!",
                    Toast.LENGTH_LONG).show();
        		clearServicio = true;
        	}else{
	            Toast.makeText(ActUpdateServicio.this,
	                    "Servicio actualizado con éxito!",
	                    Toast.LENGTH_LONG).show();
	            clearServicio = false;
	            if(loBeanServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_PERDIDO) 
	            		|| loBeanServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_CANCELAR)
	            		|| loBeanServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_RECHAZAR))
	            	clearServicio = true;
        	}
        }else if (this.getIdHttpResultado() == -1)
        {
        	// The server text must match one of these two strings exactly to clear the service;
        	// any other error text keeps the stored service.
        	if(getHttpResultado().equals("El servicio ya fue tomado por otra unidad.") ||
        			getHttpResultado().equals("El servicio ya no está disponible!."))
        		clearServicio = true;
        	else
        		clearServicio = false;
            Toast.makeText(ActUpdateServicio.this,
                    "No se pudo actualizar el servicio.",
                    Toast.LENGTH_LONG).show();
        }
        subFinalizarActualizacion();
    }
    
    private void subFinalizarActualizacion(){
    	
    	// Both branches write an empty BeanServicio only when clearServicio is true. An empty
    	// value is what recuperaServicio in ActTarifario treats as "no current service".
    	if(loBeanServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_TERMINAR) || loBeanServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_PERDIDO) 
        		|| loBeanServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_CANCELAR)
        		|| loBeanServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_RECHAZAR)){
    		if(clearServicio){
    			SharedPreferences loSharedPreferences;
        		loSharedPreferences = getApplicationContext().getSharedPreferences (
        						"Actual", Context.MODE_PRIVATE);
        		SharedPreferences.Editor loEditor = loSharedPreferences.edit();
        		loEditor.putString("BeanServicio", "");
        		loEditor.commit();
    		}
    	}else if(clearServicio){
    		SharedPreferences loSharedPreferences;
    		loSharedPreferences = getApplicationContext().getSharedPreferences (
    						"Actual", Context.MODE_PRIVATE);
    		SharedPreferences.Editor loEditor = loSharedPreferences.edit();
    		loEditor.putString("BeanServicio", "");
    		loEditor.commit();
		}    			
        // The map screen is reopened with FLAG_ACTIVITY_CLEAR_TOP whatever the outcome, after the
        // preference change has been committed.
        finish();
        Intent loIntent;
        loIntent = new Intent(this, ActMapaDetalle.class);
        loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loIntent);
    }

}
