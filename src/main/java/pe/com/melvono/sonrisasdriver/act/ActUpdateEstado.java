/*
 * Screen shown while the driver's status is sent to the server. onCreate reads the stored user
 * from the "Actual" preferences and starts HttpActualizarEstadoXML at once. When the base class
 * calls subAccDesMensaje, it shows a toast on success, clears the stored service and returns to
 * the map.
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
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.http.HttpActualizarEstadoXML;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;

public class ActUpdateEstado extends NexActivity {
    
    private BeanUsuario loBeanUsuario = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setMsgOk(getString(R.string.actmenu_dlghttpok));
		this.setMsgError("Error en Actualización");		    
    	super.onCreate(savedInstanceState);
	    try{
	    	SharedPreferences loShared = getSharedPreferences("Actual", Context.MODE_PRIVATE);
			String lsBeanUsuario = loShared.getString("BeanUsuario", "");			
			// On a parse exception the field stays null, and it is still passed to the request.
			loBeanUsuario = BeanMapper.fromJson(lsBeanUsuario, BeanUsuario.class);
	    }catch(Exception e){
	    	Log.w("Error de parseo: ", e.getMessage());
	    }
        subActualizaServicio();
    }
    
    @Override
    protected void subSetControles() {
        setActionBarContentView(R.layout.grabar);
    }
    
    private void subActualizaServicio(){
    	new HttpActualizarEstadoXML(loBeanUsuario, this, fnTipactividad()).execute();
    }

    @Override
    public void subIniActionBar() {
        getActionBarGD().setType(ActionBarGD.Type.Empty);
        getActionBarGD().setTitle("Actualizando Estado...!");
    }

    @Override
    public void subAccDesMensaje() {
        // Only code 2 shows a toast; any result still goes on to clear the service and leave.
        if (this.getIdHttpResultado() == 2)
        {
            Toast.makeText(ActUpdateEstado.this,
                    "Estado actualizado con éxito!",
                    Toast.LENGTH_LONG).show();
        }
        subFinalizarActualizacion();
    }
    
    private void subFinalizarActualizacion(){
    	SharedPreferences loSharedPreferences;
		loSharedPreferences = getApplicationContext().getSharedPreferences (
						"Actual", Context.MODE_PRIVATE);
		SharedPreferences.Editor loEditor = loSharedPreferences.edit();
		// The service is cleared whatever the result was. commit writes synchronously before this
		// screen finishes, so the next screen reads the emptied value.
		loEditor.putString("BeanServicio", "");
		loEditor.commit();	
        finish();
        Intent loIntent;
        loIntent = new Intent(this, ActMapaDetalle.class);
        loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loIntent);
    }
}
