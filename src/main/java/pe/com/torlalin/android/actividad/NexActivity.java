/*
 * Base screen that fixes the setup order and how http results are shown. onCreate registers the
 * screen with NexActivityGestor and then calls subSetControles and subIniActionBar; onDestroy
 * removes it. subHttpResultado reads httpResultado and idHttpResultado, so both must be set before
 * it runs. It shows a dialog whose OK button calls subAccDesMensaje. subShowException shows a
 * separate error dialog with the exception text.
 */
package pe.com.torlalin.android.actividad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import greendroid.app.GDActivity;

import pe.com.torlalin.android.R;
import pe.com.torlalin.android.http.IhttpMensaje;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.NexActivityGestor;

/**
 * Pantalla Base con barra de acciones: la pantalla pone sus controles en subSetControles() y su
 * barra en subIniActionBar(); el resultado http se muestra como en NexListActivityBasic.
 */
public class NexActivity extends GDActivity implements IhttpMensaje {

	/**
	 * -1 is both the error result id and the managed-dialog id. They never meet: one is a switch
	 * value, the other a showDialog id.
	 */
	protected final static int CONSCASEERROR=-1;
	protected final static int CONSDLGEXCEPTION=-1;

	private String httpResultado;
	/**
	 * Defaults to 0. If subHttpResultado runs before an id is set, 0 falls to the default case and
	 * an empty dialog appears.
	 */
	private int idHttpResultado;
	private String msgOk="";
	private String msgError="";
	private String isMessageException="";

	public String getHttpResultado() {
		return httpResultado;
	}

	public void setHttpResultado(String psHttpResultado) {
		this.httpResultado = psHttpResultado;
	}

	public void setIdHttpResultado(int idHttpResultado) {
		this.idHttpResultado = idHttpResultado;
	}

	public int getIdHttpResultado() {
		return idHttpResultado;
	}

	public void setMsgOk(String msgOk) {
		this.msgOk = msgOk;
	}

	public String getMsgOk() {
		return msgOk;
	}

	public void setMsgError(String msgError) {
		this.msgError = msgError;
	}

	public String getMsgError() {
		return msgError;
	}

	public ConfiguracionNextel.EnumTipActividad fnTipactividad(){
		return ConfiguracionNextel.EnumTipActividad.NEXACTIVITY;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//agregar esta actividad para definir token
		NexActivityGestor.getInstance().addActivity(this);
		// Subclasses build their views here, inside super.onCreate. Anything a subclass sets after
		// calling super, such as msgOk, is not yet set while its controls are being built.
		this.subSetControles();
		// Runs after subSetControles, so the action bar is set up once the content view exists.
		this.subIniActionBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//sacar esta actividad para definir token
		NexActivityGestor.getInstance().finishActivity(this);
	}

	protected void subSetControles(){}
	protected void subIniActionBar(){}
	protected void subAccDesMensaje(){}

	/**
	 * -1 muestra el error, 1 el resultado correcto, 2 pasa directo a subAccDesMensaje y otro
	 * valor muestra un dialogo vacio.
	 */
	public void subHttpResultado() {
		AlertDialog loAlertDialog = new AlertDialog.Builder(this).create();
		// The dialog cannot be cancelled, so the only way to close it is the OK button, which
		// reaches subAccDesMensaje.
		loAlertDialog.setCancelable(false);
		loAlertDialog.setButton(this.getString(R.string.dlg_btnok), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int whichButton) {
				NexActivity.this.subAccDesMensaje();
			}
		});
		switch(this.getIdHttpResultado()){
		case CONSCASEERROR:
			loAlertDialog.setTitle(getMsgError());
			loAlertDialog.setMessage(getHttpResultado());
			loAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			loAlertDialog.show();
			break;
		case 1:
			loAlertDialog.setTitle(getMsgOk());
			loAlertDialog.setMessage(getHttpResultado());
			loAlertDialog.setIcon(android.R.drawable.ic_dialog_info);
			loAlertDialog.show();
			break;
		case 2:
			// Id 2 skips the dialog and calls subAccDesMensaje at once. Subclasses compare the id
			// there themselves, as ActLogin does with 1.
			this.subAccDesMensaje();
			break;
		default:
			loAlertDialog.show();
			break;
		}
	}

	//**********************EXCEPCIONES**********************//
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the exception dialog is built here; any other id goes to the framework.
		if (id != CONSDLGEXCEPTION)
			return super.onCreateDialog(id);
		AlertDialog loAlertDialogError = new AlertDialog.Builder(this).create();
		loAlertDialogError.setCancelable(false);
		loAlertDialogError.setButton(this.getString(R.string.dlg_btnok), (DialogInterface.OnClickListener) null);
		loAlertDialogError.setTitle(this.getString(R.string.dlg_titerror));
		loAlertDialogError.setMessage(isMessageException);
		loAlertDialogError.setIcon(android.R.drawable.ic_dialog_alert);
		return loAlertDialogError;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// showDialog reuses the dialog built the first time. Without this refresh, a second
		// exception would still display the first message.
		if (id == CONSDLGEXCEPTION)
			((AlertDialog) dialog).setMessage(isMessageException);
		super.onPrepareDialog(id, dialog);
	}

	public void subShowException(Exception poE){
		// The message is the exception's toString, for example "java.io.IOException: timeout".
		isMessageException=""+poE;
		showDialog(CONSDLGEXCEPTION);
	}
}
