/*
 * Fetches the driver's sanctions as soon as the screen is created, showing a progress title in an
 * otherwise empty action bar. The stored user is read from "BeanUsuario" in the "Actual"
 * preferences and passed with this activity to HttpConsultaSancionesXML. subAccDesMensaje shows a
 * toast with the outcome and moves on to ActSancionesChofer.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import greendroid.widget.ActionBarGD;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.http.HttpConsultaSancionesXML;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;

public class ActConsultarSanciones extends NexActivity{
    private BeanUsuario loBeanUsuario=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMsgOk("CONSULTA OK");
		setMsgError("ALERTA");
        try {
            SharedPreferences loSharedPreferences = getSharedPreferences("Actual", MODE_PRIVATE);
            String lsBeanUsuario = loSharedPreferences.getString("BeanUsuario", "");
            // If reading or parsing fails, only a warning is logged and the query below still
            // runs, possibly with a null user.
            loBeanUsuario= BeanMapper.fromJson(lsBeanUsuario, BeanUsuario.class);  
        } catch (Exception e) {
            Log.w("Error de sincronizacion: ", e.getMessage());
        }
        subConsultaSanciones();
	}

	@Override
	protected void subSetControles() {
		this.setActionBarContentView(R.layout.grabar);
		
	}
	 private void subConsultaSanciones() {
	        try {
	            HttpConsultaSancionesXML loConsultaSanciones = new HttpConsultaSancionesXML(loBeanUsuario,this,this.fnTipactividad());
	           loConsultaSanciones.execute();
	        }
	        catch ( Exception ex) { 
	            ex.printStackTrace();          
	        }

	    }

	@Override
	public void subIniActionBar() {
		getActionBarGD().setType(ActionBarGD.Type.Empty);
        getActionBarGD().setTitle("Consultando Sanciones...!");
		
	}

	@Override
	public void subAccDesMensaje() {
		 // Code 1 gives the success toast, and codes 0 or -1 give the failure toast. Whatever the
		 // code, the screen finishes and opens ActSancionesChofer with CLEAR_TOP.
		 if (this.getIdHttpResultado() == 1) {
	        	Toast.makeText(this,"Sanciones obtenidas!",Toast.LENGTH_LONG).show();
		 }else if (this.getIdHttpResultado() == 0 || this.getIdHttpResultado() == -1) {
	        	Toast.makeText(this,"No se pudo obtener sanciones!",Toast.LENGTH_LONG).show(); 
	        }
		this.finish();
		Intent loIntent = new Intent(this, ActSancionesChofer.class);
		loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loIntent);
	}  

	
}
