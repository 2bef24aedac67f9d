/*
 * Base list screen that, on creation, registers itself with NexActivityGestor and parses a JSON
 * "filtro" extra into a BeanExtras. It then runs the subclass hooks that fill the list and set up
 * the action bar, and logs hints when the title or list was left unset. Subclasses can build the
 * list through subLlenarMenu. To report an HTTP outcome they set the result text, its id and the
 * OK and error titles, then call subHttpResultado. Exceptions go through subShowException, whose
 * dialog passes the stored case code to subMakeCaseError when OK is pressed. The activity leaves
 * the same manager in onDestroy.
 */
package pe.com.torlalin.android.actividad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import greendroid.app.GDListActivity;
import greendroid.widget.ItemAdapter;
import greendroid.widget.item.Item;
import greendroid.widget.item.ThumbnailItem;

import java.util.ArrayList;
import java.util.List;

import pe.com.torlalin.android.R;
import pe.com.torlalin.android.bean.BeanExtras;
import pe.com.torlalin.android.bean.BeanMapper;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.NexActivityGestor;

/**
 * Pantalla Base para todas aquellas que necesiten de listar pero que no realizan un menu.
 *  
 **/

public class NexListActivityBasic extends GDListActivity {
	/**
	 * Result id -1 picks the error dialog in subHttpResultado and is the case code that
	 * subShowException(Exception) stores.
	 */
	protected final static int CONSCASEERROR=-1;
	/**
	 * Dialog id for the exception dialog built in onCreateDialog; it shares the value -1 with
	 * CONSCASEERROR, but dialog ids and result ids are compared in separate places.
	 */
	protected final static int CONSDLGEXCEPTION=-1;
	
	private String httpResultado;
	/**
	 * Selects the branch of subHttpResultado: -1 shows the error dialog, 1 the success dialog, 2
	 * shows no dialog, and any other value an untitled dialog.
	 */
	private int idHttpResultado;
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


	/**
	 * Title of the success dialog; while it is empty, subVerificar(2) logs a reminder each time a
	 * result is shown.
	 */
	private String msgOk="";
	public void setMsgOk(String msgOk) {
		this.msgOk = msgOk;
	}

	public String getMsgOk() {
		return msgOk;
	}

	/**
	 * Title of the error dialog; it is checked the same way as msgOk.
	 */
	private String msgError="";
	public void setMsgError(String msgError) {
		this.msgError = msgError;
	}

	public String getMsgError() {
		return msgError;
	}

	protected List<Item> ioLista;
	protected BeanExtras ioBeanExtras;
	private AlertDialog ioAlertDialog;
	protected String isMessageException="";
	
	public ConfiguracionNextel.EnumTipActividad fnTipactividad(){
		return ConfiguracionNextel.EnumTipActividad.NEXLISTACTIVITYBASIC;
	}
	
	/** Metodo heredado de la clase GDListActivity **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
		//agregar esta actividad para definir token
		NexActivityGestor.getInstance().addActivity(this);
		
		// Extras are optional; without them ioBeanExtras stays null, so subclasses have to check
		// it before use.
		Bundle loBundle = this.getIntent().getExtras();
		if(loBundle!=null){
			String lsFiltro = loBundle.getString("filtro");
			ioBeanExtras = BeanMapper.fromJson(lsFiltro, BeanExtras.class);
		}		
		
		// The fill and action bar hooks run first so that subVerificar(1) and subVerificar(3) can
		// check the title and ioLista they should have set.
		this.subLLenarLista();
		this.subIniActionBar();
		this.subVerificar(1);
		this.subVerificar(3);
		
		/** fondo blanco para la lista de GreenDroid **/
		getListView().setBackgroundColor(0xFFFFFFFF);
		// Matching the cache color hint to the white background stops the list from drawing its
		// default dark hint while scrolling.
		getListView().setCacheColorHint(0xFFFFFFFF);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//sacar esta actividad para definir token
		NexActivityGestor.getInstance().finishActivity(this);	
	}	
	
	protected void subIniActionBar(){}
	protected void subLLenarLista(){}
	/**
	 * Adds one ThumbnailItem per index of paTitulos, so paDetalles and paIdImagenes need at least
	 * as many entries or an ArrayIndexOutOfBoundsException is thrown. Each call replaces ioLista
	 * and the adapter.
	 */
	protected void subLlenarMenu(String[] paTitulos,String[] paDetalles,int[] paIdImagenes){
		ioLista = new ArrayList<Item>();
		for (int i = 0; i < paTitulos.length; i++) {
			ioLista.add(new ThumbnailItem(paTitulos[i],paDetalles[i],paIdImagenes[i]));
		}
		ItemAdapter adapter = new ItemAdapter(this, ioLista);
		this.setListAdapter(adapter);		
	}
	
	/**
	 * The dialog cannot be cancelled, so subAccDesMensaje runs only when OK is pressed, or
	 * directly when the id is 2.
	 */
	public void subHttpResultado() {
		this.subVerificar(2);
		ioAlertDialog = new AlertDialog.Builder(this).create();
		ioAlertDialog.setCancelable(false);
		ioAlertDialog.setButton(this.getString(R.string.dlg_btnok), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int whichButton) {
				NexListActivityBasic.this.subAccDesMensaje();
			}
		});
		switch(this.getIdHttpResultado()){
		case CONSCASEERROR:
			ioAlertDialog.setTitle(getMsgError());
			ioAlertDialog.setMessage(getHttpResultado());
			ioAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			ioAlertDialog.show();
			break;
		case 1:
			ioAlertDialog.setTitle(getMsgOk());
			ioAlertDialog.setMessage(getHttpResultado());
			ioAlertDialog.setIcon(android.R.drawable.ic_dialog_info);
			ioAlertDialog.show();
			break;
		case 2:
			this.subAccDesMensaje();
			break;
		default:
			// Any other id shows a dialog with no title or message, only the OK button.
			ioAlertDialog.show();
			break;
		}		
	}
	
	protected void subAccDesMensaje(){}
	
	/**
	 * Development checks that only write verbose logs; none of them stop the activity.
	 */
	private void subVerificar(int piIndice){
		switch (piIndice) {
		case 1:
			/** despues de llamar a metodo subIniActionBar()**/
			if(this.getTitle().equals("")){
				Log.v("PRO", this.getClass().getName()+"=>Sobreescribir metodo subIniActionBar() y poner titulo");
			}			
			break;

		case 2:
			/** lo hacemos al momento de mostrar el resultado http**/
			if(msgOk.equals("")){
				Log.v("PRO", this.getClass().getName()+"=>falta implementar this.setMsgOk(getString(R.string.actxxx_dlglogok)); en metodo onCreate");
			}
			if(msgError.equals("")){
				Log.v("PRO", this.getClass().getName()+"=>falta implementar this.setMsgError(getString(R.string.actxxx_dlglogerror)); en metodo onCreate");
			}
			break;

		case 3:
			if(ioLista==null){
				Log.v("PRO", this.getClass().getName()+"=>falta implementar this.subLLenarLista no se lleno la lista");
			}
			
			break;
		}
	}
	//**********************EXCEPCIONES**********************//
	private int iiCaseError=0;
	private int getCaseError(){
		return this.iiCaseError;
	}
	private void setCaseError(int piCaseError){
		this.iiCaseError=piCaseError;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog loDialog=null;
		switch (id) {
		// The dialog is built again for each subShowException; the button listener reads
		// getCaseError() at click time.
		case CONSDLGEXCEPTION:
			final AlertDialog loAlertDialogError= new AlertDialog.Builder(this).create();
			loDialog=loAlertDialogError;
			loAlertDialogError.setCancelable(false);
			loAlertDialogError.setButton(this.getString(R.string.dlg_btnok), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					loAlertDialogError.dismiss();
					subMakeCaseError(getCaseError());
				}
			});
			loAlertDialogError.setTitle(this.getString(R.string.dlg_titerror));
			// The message is read when the dialog is built; subShowException removes the dialog
			// first, so each exception builds it again with its own text.
			loAlertDialogError.setMessage(isMessageException);
			loAlertDialogError.setIcon(android.R.drawable.ic_dialog_alert);				
			break;
		
		default:
			// Other ids fall back to Activity, which returns null for ids it does not know.
			loDialog=super.onCreateDialog(id);
		break;
		}		
		return loDialog;
	}
	/**
	 * Called after the exception dialog is dismissed, with -1 from the one-argument
	 * subShowException or with the code given to the two-argument form.
	 */
	protected void subMakeCaseError(int piCaseError){	
		Log.v("PRO", this.getClass().getName()+"=>falta implementar 'protected void subMakeCaseError(int piCaseError){}'");	
	}
	public void subShowException(Exception poE){
		this.setCaseError(CONSCASEERROR);
		// Concatenating with an empty string gives the exception's toString, or the text "null"
		// when poE is null, instead of throwing.
		isMessageException=""+poE;
		removeDialog(CONSDLGEXCEPTION);
		showDialog(CONSDLGEXCEPTION);
	}
	protected void subShowException(Exception poE, int piCaseError){
		this.setCaseError(piCaseError);
		isMessageException=""+poE;
		removeDialog(CONSDLGEXCEPTION);
		showDialog(CONSDLGEXCEPTION);
	}
}
