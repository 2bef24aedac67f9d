package pe.com.torlalin.android.actividad;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import pe.com.torlalin.android.R;

/**
 * Pantalla que muestra una animacion de progreso con un mensaje
 * 
 */

public class  NexProgressActivity extends NexActivity  {
	/**
	 * Null means the subclass never set a message; the text view then shows an empty string.
	 */
	private String isProgressMessage=null;
	/** Set the first time the window gains focus, when the animation and the progress start. */
	private boolean ibProgresoIniciado=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		if(isProgressMessage==null)
			Log.v("PRO", getString(R.string.msg_progressmensajefalta));
	}

	/**
	 * The animation is started here because the drawable cannot run before the window has focus;
	 * only the first gain of focus starts it and subIniProgress, later focus changes do not.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus || ibProgresoIniciado)
			return;
		ibProgresoIniciado=true;
		//la animacion se inicia antes de ejecutar el progreso
		ImageView loImageView = (ImageView) findViewById(R.id.progress_animation_imageview);
		loImageView.setBackgroundResource(R.drawable.progress_drawable);
	    
		AnimationDrawable animationDrawable = (AnimationDrawable) loImageView.getBackground();	    	
		animationDrawable.start();
		
		subIniProgress();
	}
    
	protected void subSetProgressMessage(String psProgressMessage){
		isProgressMessage=psProgressMessage;
	}

	@Override
	protected void subSetControles() {
		// subSetProgressMessage must be called before this runs, or the message stays empty.
		this.setActionBarContentView(R.layout.progress_animation);
		TextView loTextView = (TextView) findViewById(R.id.progress_animation_textview);
		loTextView.setText(isProgressMessage!=null?isProgressMessage:"");
	}

	protected void subIniProgress(){
		Log.v("PRO", getString(R.string.msg_progressmensajefalta));
	}
}
