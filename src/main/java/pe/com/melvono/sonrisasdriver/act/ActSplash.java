/*
 * Shows the splash layout and runs DalConfiguracion.subDataFramework with the package name. After
 * a short wait on a background thread, it opens ActLogin and closes itself.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.torlalin.android.dal.DalConfiguracion;

/**
 * 
 * @descripcion Muestra pantalla de inicio
 *
 */
public class ActSplash extends Activity{
		
	protected boolean ibActivo = true;
	/**
	 * Wait limit in milliseconds; the loop sleeps in 100 ms steps while the counter is below 2001,
	 * so it ends after 21 sleeps, about 2.1 s.
	 */
	protected int iiTiempo = 2001;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash);
		
		DalConfiguracion loDalConfiguracion = new DalConfiguracion(this);
		loDalConfiguracion.subDataFramework(this.getPackageName());

		Thread loThreadSplash = new Thread(){			
			
			@Override
			public void run(){
				try{
					int liWaited = 0;
					
					while(ActSplash.this.ibActivo && (liWaited < ActSplash.this.iiTiempo)){
                        sleep(100);
                        if(ActSplash.this.ibActivo){
                            liWaited += 100;
                        }
                    }                        
				}catch(InterruptedException e){
					// NO HACE NADA
				}finally{
					// This runs in finally, so the login screen opens even if the sleep is
					// interrupted.
					startActivity(new Intent(ActSplash.this, ActLogin.class));
					finish();
				}
			}
		};
		
		loThreadSplash.start();
	}
}
