/*
 * Fetches the driver's messages as soon as the screen is created, showing a progress title in an
 * otherwise empty action bar. onCreate reads the stored user JSON under "BeanUsuario" in the
 * "Actual" preferences and passes it with this activity to HttpConsultaMensajesXML.
 * subAccDesMensaje then shows a toast with the outcome and moves on to ActReporteMsg.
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
import pe.com.melvono.sonrisasdriver.http.HttpConsultaMensajesXML;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;

public class ActConsultarMensajes extends NexActivity{
    private BeanUsuario loBeanUsuario=null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMsgOk("CONSULTA OK");
		setMsgError("ALERTA");
        try {            
            SharedPreferences loSharedPreferences = getSharedPreferences("Actual", MODE_PRIVATE);
            String lsBeanUsuario = loSharedPreferences.getString("BeanUsuario", "");
            // If the stored JSON is missing or fails to parse, only a warning is logged;
            // loBeanUsuario may then be null, and the query still starts.
            loBeanUsuario= BeanMapper.fromJson(lsBeanUsuario, BeanUsuario.class);  
        } catch (Exception e) {
            Log.w("Error de sincronizacion: ", e.getMessage());
        }
        subConsultaMensajes();
	}

	@Override
	protected void subSetControles() {
		this.setActionBarContentView(R.layout.grabar);

	}
    private void subConsultaMensajes() {
        try {
           new HttpConsultaMensajesXML(loBeanUsuario,this,this.fnTipactividad()).execute();
        }
        catch ( Exception ex) { 
            ex.printStackTrace();          
        }

    }
    @Override
    public void subIniActionBar() {
        getActionBarGD().setType(ActionBarGD.Type.Empty);
        getActionBarGD().setTitle("Consultando Mensajes...!");
        
    }

    @Override
    public void subAccDesMensaje() {
    		// A toast appears only for code 1, or for codes 0 and -1; any other code shows none.
    		// In every case the screen finishes and opens ActReporteMsg with CLEAR_TOP.
    		if (this.getIdHttpResultado() == 1) {
    			Toast.makeText(this,"Mensajes obtenidos!",Toast.LENGTH_LONG).show();
    		}else if (this.getIdHttpResultado() == 0 || this.getIdHttpResultado() == -1) {
    			Toast.makeText(this,"No se pudo obtener mensajes!",Toast.LENGTH_LONG).show(); 
    		}
    		this.finish();
    		Intent loIntent = new Intent(this, ActReporteMsg.class);
			loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(loIntent);
        
    }
}
