/*
 * Dialog that times one stop during the current service of ActMapaDetalle and adds that stop to
 * the service's stop list. The OK button works as a two-step toggle: the first press starts the
 * chronometer and records the start time and position, and the second records the resume time and
 * position, stops the timer, adds the BeanParada and closes. Positions come from DalGeneral, with
 * fixed fallback coordinates when no GPS row exists. Cancel closes without adding anything, so a
 * stop that was already started is discarded.
 */
package pe.com.melvono.sonrisasdriver.util;

import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.act.ActMapaDetalle;
import pe.com.melvono.sonrisasdriver.bean.BeanCoordenada;
import pe.com.melvono.sonrisasdriver.bean.BeanParada;
import pe.com.melvono.sonrisasdriver.dal.DalGeneral;

public class CustomDialogParadas extends Dialog implements View.OnClickListener {
	 
    public ActMapaDetalle activity;
    public Dialog dialog;
    public TextView txtnroParada, txtInfoParada;
    public Chronometer chrParada;
    public Button btnAceptar, btnCancelar;
    /**
     * Stays false until the first OK press; it decides which half of onClick runs.
     */
    boolean paradaIniciada=false;
    BeanParada parada;
    
    
    public CustomDialogParadas(ActMapaDetalle poActivity) {
        super(poActivity);
        this.activity = poActivity;
        paradaIniciada = false;
    }
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_parada);
        txtnroParada =  (TextView) findViewById(R.id.txt_dialog_parada_titulo);
        txtInfoParada = (TextView) findViewById(R.id.txt_dialog_parada_texto1);
        chrParada=(Chronometer) findViewById(R.id.chr_dialog_parada);
        btnAceptar = (Button) findViewById(R.id.btn_dialog_parada_ok);
        btnCancelar = (Button) findViewById(R.id.btn_dialog_parada_cancel);
        
        // The new stop is numbered one past the existing count: with two stops already listed, the
        // title reads PARADA N°3.
        txtnroParada.setText("PARADA N°"+(activity.currentServicio.getListDetaParadas().size()+1));
        btnAceptar.setText("OK");
        // A fresh bean is made in each onCreate; both OK presses fill it, and only the second adds
        // it to the list.
        parada = new BeanParada();
        
        btnAceptar.setOnClickListener(this);
        btnCancelar.setOnClickListener(this);
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_dialog_parada_ok:
        	if(!paradaIniciada){
        		paradaIniciada=true;
        		btnAceptar.setText("TERMINAR");
        		txtInfoParada.setText(" Se inició el cronómetro para una parada!!! ");
        		// Setting the base to the current elapsed time makes the display count up from
        		// zero.
        		chrParada.setBase(SystemClock.elapsedRealtime());
        		chrParada.start();
        		
        		parada.setFechaParada(DateUtils.getFechaActualCompleta());
        		try {
	    			DalGeneral loDalGeneral = new DalGeneral(activity.getApplicationContext());			    										
	    			// With no stored GPS row, the fixed pair below is used; if the query throws,
	    			// the error is only logged and the start coordinates stay unset.
	    			int existePosicion = loDalGeneral.fnSelCountPosicionGPS();
	    			if(existePosicion>0){
	    				BeanCoordenada posicion = loDalGeneral.fnSelCoordenadaBean();
	    				parada.setLatitudParada(posicion.getLatitud());
	    				parada.setLongitudParada(posicion.getLongitud());	    				
	    			}
	    			else{
	    				parada.setLatitudParada("-8.111753");
	    				parada.setLongitudParada("-79.027801");
	    			}	    			
	    		} catch (Exception e) {		    			
	    			Log.e("DialogParadas-obtenerCoordenadas",e.toString());	    				    		
	    		}
        	}
        	else{
        		// The same lookup fills the resume fields; a failure here is also only logged, and
        		// the stop is still added below.
        		parada.setFechaContinuar(DateUtils.getFechaActualCompleta());
        		chrParada.stop();
        		try {
	    			DalGeneral loDalGeneral = new DalGeneral(activity.getApplicationContext());			    										
	    			int existePosicion = loDalGeneral.fnSelCountPosicionGPS();
	    			if(existePosicion>0){
	    				BeanCoordenada posicion = loDalGeneral.fnSelCoordenadaBean();
	    				parada.setLatitudContinuar(posicion.getLatitud());
	    				parada.setLongitudContinuar(posicion.getLongitud());	    				
	    			}
	    			else{
	    				parada.setLatitudContinuar("-8.111753");
	    				parada.setLongitudContinuar("-79.027801");
	    			}	    			
	    		} catch (Exception e) {		    			
	    			Log.e("DialogParadas-obtenerCoordenadas",e.toString());	    				    		
	    		}
        		// The bean goes into the live list of the activity's current service, so the next
        		// dialog title counts it.
        		activity.currentServicio.getListDetaParadas().add(parada);
        		Toast.makeText(activity, "Se agregó una parada al servicio", Toast.LENGTH_LONG).show();
        		dismiss();
        	}
        	break;
        case R.id.btn_dialog_parada_cancel:
        	dismiss();
			break;
        default:
        	break;
        }
       
    }
    
    
	
}
