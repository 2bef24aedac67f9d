/*
 * Runs the incoming-call screen for a Sinch call whose id arrives in the CALL_ID extra. onCreate
 * loads the current service from the "Actual" preferences, starts the ringtone and binds
 * SinchService. onServiceConnected then finds the call, attaches a SinchCallListener and labels
 * the caller. Answering starts a Timer that refreshes the elapsed time on the UI thread from the
 * shared mCallStart. Declining, hanging up or the call ending finishes the screen, and onDestroy
 * unbinds the service.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sinch.android.rtc.MissingPermissionException;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallListener;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.SinchService;
import pe.com.melvono.sonrisasdriver.bean.BeanServicio;
import pe.com.melvono.sonrisasdriver.util.AudioPlayer;
import pe.com.torlalin.android.bean.BeanMapper;

public class ActRecepcionLlamada extends Activity implements ServiceConnection {

  private String mCallId;
  private SinchService.SinchServiceInterface mSinchServiceInterface;
  private AudioPlayer mAudioPlayer;
  private Timer mTimer;
  private UpdateCallDurationTask mDurationTask;
  private TextView mCallDuration;
  private TextView mCallState;
  
  Button answer;
  Button decline;
  private BeanServicio currentServicio;

  /**
   * Call start in milliseconds; 0 means not answered yet, and updateCallDuration shows nothing
   * then.
   */
  private long mCallStart = 0;

  private View.OnClickListener mClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.answerButton:
        	answerClicked();
          break;
        case R.id.declineButton:
        	declineClicked();
          break;
      }
    }
  };

  /**
   * Timer tasks run on the timer's own thread, so the text view is updated through runOnUiThread.
   */
  private class UpdateCallDurationTask extends TimerTask {

    @Override
    public void run() {
      ActRecepcionLlamada.this.runOnUiThread(new Runnable() {
        @Override
        public void run() {
        	updateCallDuration();
        }
      });
    }
  }

  /**
   * Turns milliseconds into mm:ss with whole seconds: 125000 ms is 125 s, printed as 02:05;
   * minutes are not wrapped into hours, so 3700000 ms gives 61:40.
   */
  private String formatTimespan(long timespan) {
    long totalSeconds = timespan / 1000;
    long minutes = totalSeconds / 60;
    long seconds = totalSeconds % 60;
    return String.format(Locale.US, "%02d:%02d", minutes, seconds);
  }

  private void updateCallDuration() {
    if (mCallStart > 0) {
    	mCallDuration.setText(formatTimespan(System.currentTimeMillis() - mCallStart));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.llamada_entrante);
  //---- RECUPERA EL SERVICIO ACTUAL ---
    try {
    	// When nothing is stored, or reading or parsing throws, an empty BeanServicio is used so
    	// onServiceConnected can still read it.
    	String lsBeanServicio = getSharedPreferences("Actual", MODE_PRIVATE).getString("BeanServicio", "");
    	if ((lsBeanServicio.equals(""))){	    		
    		Log.w("Creacion controles","nuevo servicio null");
    		currentServicio=new BeanServicio();
    	}else{	    		
    		Log.w("Creacion controles","servicio existente:"+ lsBeanServicio);
    		currentServicio =  BeanMapper.fromJson(  lsBeanServicio, BeanServicio.class);
    	}
	} catch (Exception e) {
		currentServicio=new BeanServicio();
		Log.w("Captura de servicio actual","No se pudo obtener el servicio actual");
	}

    // The service is bound through the application context, and unbound in onDestroy. The call is
    // resolved only in onServiceConnected, because mSinchServiceInterface is null until then.
    getApplicationContext().bindService(new Intent(this, SinchService.class), this,
        BIND_AUTO_CREATE);

    answer=((Button) findViewById(R.id.answerButton));
    answer.setOnClickListener(mClickListener);
    decline=((Button) findViewById(R.id.declineButton));
    decline.setOnClickListener(mClickListener);
    

    mAudioPlayer = new AudioPlayer(this);
    // The ringtone plays from here until answer, decline or the end of the call stops it.
    mAudioPlayer.playRingtone();
  
    mCallDuration = (TextView) findViewById(R.id.callDuration);
    mCallState = (TextView) findViewById(R.id.callState);
 
    // bindService returns before onServiceConnected runs on the main thread, so mCallId set here
    // is ready when the call is looked up there.
    mCallId = getIntent().getStringExtra("CALL_ID");
  }

  @Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
	    if (SinchService.class.getName().equals(componentName.getClassName())) {
	      mSinchServiceInterface = (SinchService.SinchServiceInterface) iBinder;
	      Call call = mSinchServiceInterface.getCall(mCallId);
	      if (call != null) {
	    	  call.addCallListener(new SinchCallListener());
	    	  TextView remoteUser = (TextView) findViewById(R.id.remoteUser);
	    	  // The stored service's client name is shown only when its client id equals the
	    	  // caller's user id; otherwise a generic label is shown.
	    	  if(currentServicio.getIdCliente().equals(call.getRemoteUserId())){
	    	  		remoteUser.setText(currentServicio.getNombreCliente());
	    	  }else {
	    		    remoteUser.setText("Cliente Taxi Sonrisas");	
			  }
	      } else {
	        // A call id the service doesn't know closes the screen.
	        Log.e("Recepcion de llamada", "Started with invalid callId, aborting");
	        finish();
	      }
	    }
	  }

  @Override
  public void onPause() {
    super.onPause();
    // mTimer and mDurationTask are created together in answerClicked, so a non-null task means the
    // timer exists too; cancelling both stops the duration updates.
    if(mDurationTask!=null){
    	mDurationTask.cancel();
    	mTimer.cancel();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unbinding uses the application context, the same one that bound the service in onCreate.
    getApplicationContext().unbindService(this);
  }

  @Override
  public void onServiceDisconnected(ComponentName componentName) {
    if (SinchService.class.getName().equals(componentName.getClassName())) {
      mSinchServiceInterface = null;
    }
  }

  
  private class SinchCallListener implements CallListener {

    @Override
    public void onCallEnded(Call call) {
      // Stops the ringtone, gives the volume keys back their default stream, hangs up and closes
      // the screen.
      CallEndCause cause = call.getDetails().getEndCause();
      Log.d("Recepcion de llamada", "Call ended, cause: " + cause.toString());
      mAudioPlayer.stopRingtone();
      setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
      
      if(call!=null){
    	  call.hangup();
      }
      finish();
    }

    @Override
    public void onCallEstablished(Call call) {
      Log.d("Recepcion de llamada", "Call established");
      mAudioPlayer.stopProgressTone();
      mCallState.setText(call.getState().toString());
      // Volume keys now control the voice call stream, and mCallStart is reset to this moment,
      // replacing the value set when answer was tapped.
      setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
      // Calculo inicio de llamada
      mCallStart = System.currentTimeMillis();
    }

    @Override
    public void onCallProgressing(Call call) {
      Log.d("Recepcion de llamada", "Call progressing");
    }

    @Override
    public void onShouldSendPushNotification(Call call, List<PushPair> pushPairs) {
    }

  }
  /**
   * Sets mCallStart before answering so the timer counts from the tap, relabels the decline button
   * as an end button, disables answering and refreshes the duration every 500 ms, starting at
   * once. A missing permission is reported in a toast naming it; a call that no longer exists
   * closes the screen.
   */
  private void answerClicked() {
    // Until the service is connected there is no call to answer; the tap is ignored.
    if (mSinchServiceInterface == null) {
      return;
    }
    mAudioPlayer.stopRingtone();
    Call call = mSinchServiceInterface.getCall(mCallId);
    if (call != null) {
      try {
        mCallStart = System.currentTimeMillis();
        call.answer();
        mCallState.setText(call.getState().toString());
        mCallDuration.setVisibility(View.VISIBLE);
        decline.setText("Terminar");
        answer.setEnabled(false);
        mTimer = new Timer();
        mDurationTask = new UpdateCallDurationTask();
        mTimer.schedule(mDurationTask, 0, 500);
      } catch (MissingPermissionException e) {
        Toast.makeText(this, e.getRequiredPermission(), Toast.LENGTH_LONG).show();
      }
    } else {
      finish();
    }
  }

  /**
   * Serves both to decline before answering and, once relabeled, to end an answered call: the
   * ringtone stops, the call is hung up if it still exists, and the screen closes.
   */
  private void declineClicked() {
	if(mAudioPlayer!=null){
		mAudioPlayer.stopRingtone();
    }
    // Before onServiceConnected there is no call to hang up yet; the tap is ignored.
    if (mSinchServiceInterface == null) {
      return;
    }
    Call call = mSinchServiceInterface.getCall(mCallId);
    if (call != null) {
      call.hangup();
    }
    finish();
  }
  
}
