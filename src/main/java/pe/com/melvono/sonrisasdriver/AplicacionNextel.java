/*
 * Configures the GreenDroid application: ActMenuLista is the home activity, and the main
 * application intent is a bare ACTION_VIEW intent carrying no data.
 */
package pe.com.melvono.sonrisasdriver;

import android.content.Intent;

import greendroid.app.GDApplication;

import pe.com.melvono.sonrisasdriver.act.ActMenuLista;

public class AplicacionNextel extends GDApplication {
	@Override
    public Class<?> getHomeActivityClass() {
        return ActMenuLista.class;
    }

    @Override
    public Intent getMainApplicationIntent() {
    	return new Intent(Intent.ACTION_VIEW);
    }
}
