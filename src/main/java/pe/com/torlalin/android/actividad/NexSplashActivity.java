/*
 * Splash screen that checks the operator and lets the subclass register its data framework package
 * and default preferences. It then verifies that both were set and that both target activities are
 * defined. If all checks pass, a background thread waits up to iiTiempo milliseconds before
 * starting the next activity or the invalid-operator activity. A failed check shows a yes/no
 * dialog instead, and the process is killed when that dialog returns 1. A touch ends the wait
 * early.
 */
package pe.com.torlalin.android.actividad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;

import pe.com.torlalin.android.R;
import pe.com.torlalin.android.dal.DalConfiguracion;
import pe.com.torlalin.android.util.AlertDialogYesNo;
import pe.com.torlalin.android.util.Utilitario;

public class NexSplashActivity extends Activity {
	private static final short PROCESS_DATAFRAMEWORK=0;
	private static final short PROCESS_PREFERENCES=1;
	private static final short PROCESS_NEXTACTIVITY=2;
	private static final short PROCESS_INVALIDOPERATOR=3;

	private String isPackageName=null;
	private Integer iiPreferenceResource=null;
	
	/**
	 * volatile because onTouchEvent clears it on the UI thread while the splash thread polls it.
	 */
	protected volatile boolean ibActivo = true;
	/**
	 * Wait in milliseconds, counted in 100 ms steps: the default 3000 allows up to 30 sleeps.
	 */
	protected int iiTiempo  = 3000;
	protected boolean ibOpeValido;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		ibOpeValido = Utilitario.fnVerOperador(this);
		// Must run before the fnVerify chain: the first two checks pass only if this hook calls
		// subIniDataFramework with a non-empty package name and calls subIniPreferences.
		subIniAppDataPreferences();
		// Thread for displaying the SplashScreen
		Thread loThreadSplash = new Thread() {
			@Override
			public void run() {				
				try {
					int waited = 0;
					// After a tap, waited stops growing and the loop ends at its next test. For
					// example, a tap at 1250 ms ends the wait at the end of the sleep then
					// running, about 1300 ms.
					while (ibActivo && (waited < iiTiempo)) {
						sleep(100);
						if (ibActivo) {
							waited += 100;
						}
					}
				} catch(InterruptedException e) {
					// se continua con la siguiente actividad
				} finally {
			    	// The finally block starts a target even when the sleep is interrupted; which
			    	// one depends on the operator check made in onCreate.
			    	if(ibOpeValido){
			    		startActivity(new Intent(NexSplashActivity.this, getNextActivity()));
			    		interrupt();
					}
					else{
						startActivity(new Intent(NexSplashActivity.this, getInvalidOperatorActivity()));
			    		interrupt();
					}
				}
			}
		};
		// Checks run in order and only the first failure is reported; the thread starts only when
		// all four pass.
		if (!fnVerify(PROCESS_DATAFRAMEWORK)){
			Log.v("PRO", this.getString(R.string.actsplash_dlgmeninidataframework));
			AlertDialogYesNo loAlert = new AlertDialogYesNo(this,this.getString(R.string.actsplash_dlgmeninidataframework),false);
			if(loAlert.showDialog()==1)
				android.os.Process.killProcess(android.os.Process.myPid());
		}
		else if (!fnVerify(PROCESS_PREFERENCES)){
			Log.v("PRO", this.getString(R.string.actsplash_dlgmeninipreferences));
			AlertDialogYesNo loAlert = new AlertDialogYesNo(this,this.getString(R.string.actsplash_dlgmeninipreferences),false);
			if(loAlert.showDialog()==1)
				android.os.Process.killProcess(android.os.Process.myPid());
		}
		else if (!fnVerify(PROCESS_NEXTACTIVITY)){
			Log.v("PRO", this.getString(R.string.actsplash_dlgmenininextactivity));
			AlertDialogYesNo loAlert = new AlertDialogYesNo(this,this.getString(R.string.actsplash_dlgmenininextactivity),false);
			if(loAlert.showDialog()==1)
				android.os.Process.killProcess(android.os.Process.myPid());
		}
		else if (!fnVerify(PROCESS_INVALIDOPERATOR)){
			Log.v("PRO", this.getString(R.string.actsplash_dlgmeniniinvalidperator));
			AlertDialogYesNo loAlert = new AlertDialogYesNo(this,this.getString(R.string.actsplash_dlgmeniniinvalidperator),false);
			if(loAlert.showDialog()==1)
				android.os.Process.killProcess(android.os.Process.myPid());
		}
		else
			// start thread
			loThreadSplash.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			// Only ACTION_DOWN ends the wait; returning true consumes every touch event.
			ibActivo = false;
		}
		return true;
	}	
	protected void subIniAppDataPreferences(){};
	
	/**
	 * Metodo que obtiene la siguiente activity
	 */
	protected Class<?> getNextActivity(){
		// Returning null makes the PROCESS_NEXTACTIVITY check fail, so a subclass has to override
		// this to get past the splash.
		return null;
	}
	/**
	 * Metodo que obtiene la activity que muestra cuando no es operador valido
	 */
	protected Class<?> getInvalidOperatorActivity(){
		return null;
	}
	
	protected void subIniDataFramework(String psPackageName){
		isPackageName=psPackageName;
		DalConfiguracion loDalConfiguracion =new DalConfiguracion(this);
		loDalConfiguracion.subDataFramework(psPackageName);
	}
	
	protected void subIniPreferences(int piPreferenceResource){
		iiPreferenceResource=piPreferenceResource;
		PreferenceManager.setDefaultValues(this, piPreferenceResource,false /* readAgain */);//SharedPreferences
	}
	
	/**
	 * Maps each process code to whether its setup was done; any other code counts as verified.
	 */
	private boolean fnVerify(short piProcess){
		boolean lbVerificado=false;

		if(piProcess==PROCESS_DATAFRAMEWORK){
			if(isPackageName!=null  && !isPackageName.equals("")){
				lbVerificado=true;
			}
		}
		else if(piProcess==PROCESS_PREFERENCES){
			if(iiPreferenceResource!=null){
				lbVerificado=true;
			}
		}
		else if(piProcess==PROCESS_NEXTACTIVITY){
			if(this.getNextActivity()!=null){
				lbVerificado=true;
			}
		}
		else if(piProcess==PROCESS_INVALIDOPERATOR){
			if(this.getInvalidOperatorActivity()!=null){
				lbVerificado=true;
			}
		}
		else{
			lbVerificado=true;
		}
		return lbVerificado;
	}			
}
