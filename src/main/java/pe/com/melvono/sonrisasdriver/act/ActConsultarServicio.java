/*
 * Fetches the service currently assigned to the driver, using the stored user read from
 * "BeanUsuario" and HttpConsultaSXML. After subAccDesMensaje shows a toast,
 * subFinalizarSincronizacion moves a valid queried service from the "BeanServicioC" key to
 * "BeanServicio" in the "Actual" preferences. It then opens ActMapaDetalle. The two keys act as a
 * hand-off: "BeanServicioC" holds the fresh query result and "BeanServicio" holds the service in
 * use.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import greendroid.widget.ActionBarGD;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.bean.BeanServicio;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.http.HttpConsultaSXML;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;

public class ActConsultarServicio extends NexActivity{
    private BeanUsuario loBeanUsuario=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMsgOk("RESPUESTA OK");
		setMsgError("ALERTA");
        try {
            SharedPreferences loSharedPreferences = getSharedPreferences("Actual", MODE_PRIVATE);
            String lsBeanUsuario = loSharedPreferences.getString("BeanUsuario", "");
            loBeanUsuario= BeanMapper.fromJson(lsBeanUsuario, BeanUsuario.class);  
        } catch (Exception e) {
            // On a read or parse failure only a warning is logged, and the query still starts.
            Log.w("Error de sincronizacion: ", e.getMessage());
        }
        subConsultaServicio();
	}
	@Override
	protected void subSetControles() {
		this.setActionBarContentView(R.layout.grabar);
		
	}
	 private void subConsultaServicio() {
	        try {
	        	HttpConsultaSXML loConsultaSXML = new HttpConsultaSXML(loBeanUsuario,this,this.fnTipactividad());
	        	loConsultaSXML.execute();
	        }
	        catch ( Exception ex) { 
	            ex.printStackTrace();          
	        }

	    }
	@Override
	public void subIniActionBar() {
		getActionBarGD().setType(ActionBarGD.Type.Empty);
        getActionBarGD().setTitle("Consultando Servicio...!");
		
	}

	@Override
	public void subAccDesMensaje() {
		// On this screen success is code 2, while -1 means no service was assigned or another unit
		// already took it; other codes pass without a toast. Finishing follows in every case.
		if (this.getIdHttpResultado() == 2) {
			Toast.makeText(this, "Servicio obtenido con éxito!", Toast.LENGTH_LONG).show();
		}else if (this.getIdHttpResultado() == -1){
			Toast.makeText(this, "No se le asignó servicio o ya fué atendido por otra unidad!", Toast.LENGTH_LONG).show();
		}
		subFinalizarSincronizacion();
	}
	private void subFinalizarSincronizacion(){
		SharedPreferences loSharedPreferences = getSharedPreferences("Actual", MODE_PRIVATE);
		String lsServicioConsultado = loSharedPreferences.getString("BeanServicioC", "");
		// An empty "BeanServicioC" leaves both stored keys untouched.
		if (!(lsServicioConsultado.equals(""))) {
			BeanServicio oServicio = BeanMapper.fromJson(lsServicioConsultado, BeanServicio.class);
			Log.w("encuentra servicio", "id: " + oServicio.getIdServicio());
			// The ids "" and "-1" count as no service; in that case "BeanServicioC" is not cleared
			// and "BeanServicio" keeps its earlier value.
			if (!oServicio.getIdServicio().equals("") && !oServicio.getIdServicio().equals("-1")) {
				try {
					String lsServicio = BeanMapper.toJson(oServicio, false);
					SharedPreferences loEditorPreferences = getApplicationContext().getSharedPreferences("Actual", MODE_PRIVATE);
					SharedPreferences.Editor loEditor = loEditorPreferences.edit();
					loEditor.putString("BeanServicio", lsServicio);
					// Clearing "BeanServicioC" in the same commit stops a later run from promoting
					// the same service again.
					loEditor.putString("BeanServicioC", "");
					loEditor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// The map detail screen opens whether or not a service was stored.
		this.finish();
		Intent loIntent = new Intent(this, ActMapaDetalle.class);	
		loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loIntent);
	}
	
}
