package pe.com.torlalin.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import pe.com.torlalin.android.R;

/**
 * Dialogo Si/No que espera la respuesta: showDialog devuelve 1 para Si y 0 para No.
 */
public class AlertDialogYesNo {

	private final Context ioContext;
	private final String isMensaje;
	private final boolean ibCancelable;
	private int iiRespuesta = 0;

	public AlertDialogYesNo(Context poContext, String psMensaje, boolean pbCancelable) {
		ioContext = poContext;
		isMensaje = psMensaje;
		ibCancelable = pbCancelable;
	}

	public int showDialog() {
		// Se sale del bucle de mensajes anidado cuando se responde
		final Handler loHandler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				throw new RespuestaException();
			}
		};
		DialogInterface.OnClickListener loListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				iiRespuesta = which == DialogInterface.BUTTON_POSITIVE ? 1 : 0;
				loHandler.sendMessage(loHandler.obtainMessage());
			}
		};
		new AlertDialog.Builder(ioContext).setMessage(isMensaje).setCancelable(ibCancelable)
				.setPositiveButton(ioContext.getString(R.string.dlg_btnsi), loListener)
				.setNegativeButton(ioContext.getString(R.string.dlg_btnno), loListener).show();
		try {
			Looper.loop();
		} catch (RespuestaException e) {
			// respondido
		}
		return iiRespuesta;
	}

	private static class RespuestaException extends RuntimeException {
	}
}
