package pe.com.melvono.sonrisasdriver.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;

/**
 * Sonidos de la llamada: el timbre de una llamada entrante y el tono de espera de una saliente.
 * Ambos suenan hasta detenerlos; detener lo que no suena no hace nada.
 */
public class AudioPlayer {

	private final Context ioContext;
	private Ringtone ioRingtone;
	private ToneGenerator ioProgressTone;

	public AudioPlayer(Context poContext) {
		// The application context keeps the player from holding an activity.
		ioContext = poContext.getApplicationContext();
	}

	public void playRingtone() {
		// Stopping first keeps a single ringtone playing when this is called twice.
		stopRingtone();
		ioRingtone = RingtoneManager.getRingtone(ioContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		// getRingtone gives null when no ringtone can be resolved; then nothing plays.
		if (ioRingtone != null) {
			ioRingtone.setLooping(true);
			ioRingtone.play();
		}
	}

	public void stopRingtone() {
		if (ioRingtone != null)
			ioRingtone.stop();
		ioRingtone = null;
	}

	public void playProgressTone() {
		stopProgressTone();
		// Half of maximum volume, on the voice-call stream.
		ioProgressTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME / 2);
		ioProgressTone.startTone(ToneGenerator.TONE_SUP_RINGTONE);
	}

	public void stopProgressTone() {
		if (ioProgressTone != null) {
			ioProgressTone.stopTone();
			// The generator is released here and a new one is built on each play.
			ioProgressTone.release();
		}
		ioProgressTone = null;
	}
}
