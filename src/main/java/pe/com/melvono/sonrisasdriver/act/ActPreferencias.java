/*
 * Shows the app's settings screen from the preferences resource and wires actions to some entries:
 * starting a version update task, deleting sent photos, and zipping the database file on external
 * storage. Summaries of the SD checkboxes, the connection type and the server URL are filled in
 * onResume and refreshed by onSharedPreferenceChanged, which is registered only between onResume
 * and onPause. The update task is carried across configuration changes through
 * onRetainNonConfigurationInstance and reattached in onCreate. Its progress dialog is a managed
 * dialog built in onCreateDialog. Choosing HTTP as the connection type, or a Bluetooth request
 * result other than 1, turns Bluetooth off.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.http.HttpActualizarCustom;
import pe.com.melvono.sonrisasdriver.util.DateUtils;
import pe.com.melvono.sonrisasdriver.util.SDCard;
import pe.com.torlalin.android.bean.BeanMapper;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Utilitario;

public class ActPreferencias extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	/*********** CONSTANTES ********/
	
	private final int iiReqCodBluetooth = 1;
	private final String isMessageException = "";
	/**
	 * Dialog id for the error dialog; it differs from the PROGRESS ordinal (0), so onCreateDialog
	 * can tell the two apart.
	 */
	protected static final int CONSDLGEXCEPTION = -1;
	
	/**
	 * Ordinals of these constants serve as managed dialog ids; PROGRESS has ordinal 0.
	 */
	private enum EnumDlgPrefer{PROGRESS};
	
	/*********** CONTROLES ********/
	
	private Preference preActualizar;
	private Preference preBorrarFotos;
	private Preference preEnviarBDServer;
	private CheckBoxPreference chkGrabadoSinSD;
	private CheckBoxPreference chkGrabadoImgSD;
	private ListPreference lisTipConeccion;
	private EditTextPreference txtUrl;

	/*********** MIEMBROS Y VARIABLES ********/
	
	private String[] iaLisView;
	private String[] iaLisValue;
	SharedPreferences ioSharedPreferences;
	/**
	 * Update task running for this screen, recorded when the task shows its progress dialog; null
	 * until an update starts.
	 */
	private HttpActualizarCustom ioHttpActualizarCustom = null;
	
	public HttpActualizarCustom getHttpActualizarCustom() {
		return ioHttpActualizarCustom;
	}
	public void setHttpActualizarCustom(HttpActualizarCustom poHttpActualizarCustom) {
		this.ioHttpActualizarCustom = poHttpActualizarCustom;
	}
	
	/**
	 * Calls detach() on the running update task and hands it to the instance recreated after a
	 * configuration change, whose onCreate reads it back and calls attach(this); returns null when
	 * no update has started.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		if (getHttpActualizarCustom() != null){
			getHttpActualizarCustom().detach();
		}
		return getHttpActualizarCustom();
	}
	
	/**
	 * The message argument is not used. The PROGRESS dialog is shown under its enum ordinal as the
	 * dialog id; onCreateDialog builds it.
	 */
	public void showProgressDialog (CharSequence piMessage){
		showDialog(EnumDlgPrefer.PROGRESS.ordinal());
	}

	/*********** METODOS ********/
	
	//Cargar preferencas y escuchadores
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferencias);
		// An update task retained across a configuration change is attached to this screen.
		setHttpActualizarCustom((HttpActualizarCustom) getLastNonConfigurationInstance());
		if (getHttpActualizarCustom() != null){
			getHttpActualizarCustom().attach(this);
		}
	
		this.getListView().setBackgroundColor(Color.rgb(0, 0, 0));
	
	    Bundle loExtras = getIntent().getExtras();
	    // The starting intent must carry extras; when the permission key is missing, ordinal 1 of
	    // EnumRolPreferencia is used, and an ordinal outside the enum's range throws
	    // ArrayIndexOutOfBoundsException.
	    int liEnuOrdinal = loExtras.getInt(getString(R.string.sp_permiso), 1);
	    ConfiguracionNextel.EnumRolPreferencia loEnuRol = ConfiguracionNextel.EnumRolPreferencia.values()[liEnuOrdinal];    
	    
	    chkGrabadoSinSD = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.keypre_sd));
	    chkGrabadoImgSD = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.keypre_sdimagen));
	    preActualizar = getPreferenceScreen().findPreference(getString(R.string.keypre_actualizar));
	    lisTipConeccion = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.keypre_tipconeccion));
	    
        preActualizar.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				// The same URL_ACTUALIZAR property is passed as both URL arguments of the task.
				String ipUpdate = 
						Utilitario.readProperties(ActPreferencias.this).getProperty(
								"URL_ACTUALIZAR");
				HttpActualizarCustom loHttpActualizar = new HttpActualizarCustom(
						ActPreferencias.this,
						getString(R.string.msg_actualizandoversion),
						ipUpdate,
						ipUpdate)
				{
					// Called by the task when it starts: besides showing the dialog, it records
					// the task in this screen so onRetainNonConfigurationInstance can hand it
					// over, and it returns the dialog id that the task later passes to
					// dismissProgressDialog.
					@Override
					public int showProgressDialog(CharSequence msgTitle) {
						ActPreferencias.this.showProgressDialog(msgTitle);
						ActPreferencias.this.setHttpActualizarCustom(this);
						return EnumDlgPrefer.PROGRESS.ordinal();
					}
					
					// The dialog is dismissed on the screen the task is attached to now, which is a
					// new one after a rotation.
					@Override
					public void dismissProgressDialog(int piIdDialogProgress) {
						((ActPreferencias) getContext()).dismissDialog(EnumDlgPrefer.PROGRESS.ordinal());
					}
				};
				
				loHttpActualizar.execute();				
				return true;
			}
        });
	    
        preBorrarFotos = getPreferenceScreen().findPreference(getString(R.string.keypre_borrarfotos));
        preBorrarFotos.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Deletes the files of the folder given by SDCard.Ruta(11), then closes this
                // screen and opens the login screen; finish() only schedules the close, so the
                // toast and startActivity still run.
                SDCard.eliminarFilesToDirectory(SDCard.Ruta(11));
                Intent loIntent = new Intent(ActPreferencias.this,
                        ActLogin.class);
                finish();
                Toast loToast = Toast.makeText(
                        ActPreferencias.this,
                        "Se borraron las fotos ya enviadas al servidor",
                        Toast.LENGTH_LONG);
                loToast.setGravity(Gravity.CENTER, 0, 0);
                loToast.show();
                startActivity(loIntent);
                return true;

            }
        });
        
        preEnviarBDServer = getPreferenceScreen().findPreference(getString(R.string.keypre_enviarBDserver));
        preEnviarBDServer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference arg0) {
				try {
					// Zips the database file at the root of external storage into the same folder,
					// naming the zip from the user's IdNextel and the string from DateUtils, e.g.
					// IdNextel 123 gives 123_<that string>.zip.
					String lsNombreFileBD = getString(R.string.db_name);
					Log.v("XXX","Nombre File BD: " + lsNombreFileBD);
					String directorioBackup = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	            	SharedPreferences loSharedPreferences = getApplicationContext().getSharedPreferences("Actual", MODE_PRIVATE);
			    	String lsBeanUsuario = loSharedPreferences.getString("BeanUsuario", "");
		    	    // Any exception while reading or mapping the user JSON from the "Actual"
		    	    // preferences, building the name or zipping lands in the catch below and is
		    	    // shown in a toast.
		    	    BeanUsuario loBeanUsuario = BeanMapper.fromJson(  lsBeanUsuario, BeanUsuario.class);
	            	
					String nombreSalida = loBeanUsuario.getIdNextel()+"_"+DateUtils.getFechaActualCompletaSinSeparadores()+".zip";
					
					// Nothing is zipped unless the database file already exists there; otherwise
					// the user is asked to generate the backup first.
					if(SDCard.existsFile(directorioBackup + lsNombreFileBD)){
						String nombreComprimido = SDCard.comprimirFicheroNAME(directorioBackup, lsNombreFileBD, directorioBackup, nombreSalida);
						Log.v("XXX", "nombreComprimido: " + nombreComprimido);
		        	}else{
		        		Toast.makeText(ActPreferencias.this, "Primero debe generar el backup de la aplicacion", Toast.LENGTH_LONG).show();
		        	}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ActPreferencias.this, "No se pudo generar el backup: " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
				return true;
			}
        });
	    
	    lisTipConeccion = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.keypre_tipconeccion));
	    txtUrl = (EditTextPreference) getPreferenceScreen().findPreference(getString(R.string.keypre_url));
	    
	    Resources loResources = getResources();
	    // These arrays replace the entries and values defined in the XML; labels and values must
	    // line up index by index.
	    iaLisView = loResources.getStringArray(R.array.keylistview_tipconeccion);
	    iaLisValue = loResources.getStringArray(R.array.keylistvalue_tipconeccion);
	    
	    lisTipConeccion.setEntries(iaLisView);
	    lisTipConeccion.setEntryValues(iaLisValue);
	    
	    // Default shared preferences, read in onResume and onSharedPreferenceChanged to build the
	    // summaries.
	    ioSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    //--- RECUPERA EL PERFIL ---//
	    
	    if(loEnuRol == ConfiguracionNextel.EnumRolPreferencia.USUARIO){
	    	preBorrarFotos.setEnabled(false);
		   	txtUrl.setEnabled(false);
		   	chkGrabadoSinSD.setEnabled(false);
		   	chkGrabadoImgSD.setEnabled(false);
	    }
	}
	
	//Crear y mostrar dialogo de texto
	@Override
	protected Dialog onCreateDialog (int id) 
	{
		// Managed dialogs are built here once per id and reused by later showDialog calls with
		// that id.
		Dialog loDialog;
		
		switch (id)
		{
			case CONSDLGEXCEPTION:
				final AlertDialog loAlertDialogError = new AlertDialog.Builder(this).create();
				loDialog = loAlertDialogError;
				
				loAlertDialogError.setCancelable(false);
				loAlertDialogError.setButton(getString(R.string.dlg_btnok), new DialogInterface.OnClickListener() 
				{
		    	  public void onClick(DialogInterface dialog, int which) 
		    	  {
		    		  loAlertDialogError.dismiss();
		    	  }
				});
				
				loAlertDialogError.setTitle(getString(R.string.dlg_titerror));
				loAlertDialogError.setMessage(isMessageException);
				loAlertDialogError.setIcon(android.R.drawable.ic_dialog_alert);

				break;
			default:
				// The PROGRESS ordinal is not a compile-time constant, so it cannot be a case
				// label and is checked here; any other id goes to the superclass.
				if (id == EnumDlgPrefer.PROGRESS.ordinal()) {
					ProgressDialog loProgressDialog = new ProgressDialog(this);
					// Not cancelable, so it stays until the update task dismisses it.
					loProgressDialog.setCancelable(false);
					loProgressDialog.setMessage(getString(R.string.msg_actualizandoversion));
					loDialog = loProgressDialog;
				} else {
					loDialog = super.onCreateDialog(id);
				}
		}
		
	    return loDialog;
	}
	
	//Ejecutar lista de preferencias
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		//--- MUESTRA EL IP ACTUAL ---//
		String ipiis = Utilitario.readProperties(this).getProperty(
				"IP_SERVER");
		// Here the summary shows the IP_SERVER property, while onSharedPreferenceChanged later
		// shows the stored URL preference.
		txtUrl.setSummary(ipiis);
		//--- CHECK GRABACION EN SD ---//
	    chkGrabadoSinSD.setSummary
	    	(
    			ioSharedPreferences.getBoolean(getString(R.string.keypre_sd),false)?
    					getString(R.string.keypreresumen_sdsi):
    					getString(R.string.keypreresumen_sdno)
			);
	    chkGrabadoImgSD.setSummary
	    	(
    			ioSharedPreferences.getBoolean(getString(R.string.keypre_sdimagen),false)?
    					getString(R.string.keypreresumen_sdimagensi):
    					getString(R.string.keypreresumen_sdimagenno)
			);
	    //--- TIPO DE CONEXION ---//
	    int liResTipConeccion = 
	    		Integer.parseInt(ioSharedPreferences.getString(
	    				getString(R.string.keypre_tipconeccion),"0"));
	    String lsResTipConeccion = iaLisView[liResTipConeccion];
	    lisTipConeccion.setSummary(lsResTipConeccion);
	    
	    // Registered here and unregistered in onPause, so summary updates and the Bluetooth
	    // shutdown run only while this screen is in front.
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	//Terminar lista de preferencias
	@Override
	protected void onPause()
	{
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	//Actualizar resumenes al cambiar una preferencia
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// Changes to any key other than these four are ignored.
		if(key.equals(getString(R.string.keypre_sd)))
		{
			chkGrabadoSinSD.setSummary
	    	(
    			ioSharedPreferences.getBoolean(key,false)?
    					getString(R.string.keypreresumen_sdsi):
    					getString(R.string.keypreresumen_sdno)
			);
		}
		else if (key.equals(getString(R.string.keypre_tipconeccion)))
		{
		    int liResTipConeccion = 
		    		Integer.parseInt(ioSharedPreferences.getString(key,"0"));
		    
			String lsResTipConeccion = iaLisView[liResTipConeccion];
	        lisTipConeccion.setSummary(lsResTipConeccion);
	        
	        // When the stored index equals the CONHTTP ordinal, Bluetooth is turned off and a
	        // toast confirms the HTTP mode.
	        if ((Integer.parseInt(ioSharedPreferences.getString(
	        		key,"0"))) == ConfiguracionNextel.EnumTipConexion.CONHTTP.ordinal())
	        {
	        	subDesBluetooth();
	        	Toast loToast = Toast.makeText(this, 
	        			getString(R.string.actpreferencias_toatipconhttp), Toast.LENGTH_LONG);
	        	loToast.setGravity(Gravity.CENTER, 0, 0);
	        	loToast.show();
	        }
		}
		else if (key.equals(getString(R.string.keypre_url)))
		{
			// Falls back to the keypredef_url string when the key has no value.
			txtUrl.setSummary(ioSharedPreferences.getString(key, getString(R.string.keypredef_url)));
		}
		else if (key.equals(getString(R.string.keypre_sdimagen)))
		{
			chkGrabadoImgSD.setSummary
	    	(
    			ioSharedPreferences.getBoolean(key,false)?
    					getString(R.string.keypreresumen_sdimagensi):
    					getString(R.string.keypreresumen_sdimagenno)
			);
		}
	}

	/**
	 * onActivityResult runs before onResume, so the change listener is not registered yet and the
	 * Bluetooth shutdown for HTTP mode is done here directly.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == iiReqCodBluetooth)
	    {
			// A result code of 1 only shows a toast; any other result stores CONHTTP as the
			// connection type, turns Bluetooth off and restarts this screen with its original
			// intent so the summaries are rebuilt.
			if (resultCode == 1)
			{
				Toast loToast = Toast.makeText(this, 
						getString(R.string.actpreferencias_toatipconbluetooth), Toast.LENGTH_LONG);
				loToast.setGravity(Gravity.CENTER, 0, 0);
				loToast.show();	
			}
	        else
	        {
	        	SharedPreferences loSharedPreferences = getPreferenceScreen().getSharedPreferences();
	        	SharedPreferences.Editor loEditor = loSharedPreferences.edit();
	        	loEditor.putString(getString(R.string.keypre_tipconeccion), 
	        			String.valueOf(ConfiguracionNextel.EnumTipConexion.CONHTTP.ordinal()));
	        	// commit() writes synchronously, so the restarted screen reads the new value.
	        	loEditor.commit();
	        	
	        	subDesBluetooth();
	        	Toast loToast = Toast.makeText(this, 
	        			getString(R.string.actpreferencias_toatipconhttp), Toast.LENGTH_LONG);
	        			loToast.setGravity(Gravity.CENTER, 0, 0);
	        			loToast.show();	   
	        	
	        	finish();
	        	startActivity(getIntent());
	        }
	    }
		
	}
	

	@Override
	public void onBackPressed() {
		// Back always leads to the login screen and closes this one, instead of returning to
		// whatever opened it.
		Intent act = new Intent(getApplicationContext(),
			                    ActLogin.class);
		startActivity(act);
		finish();
	}
	
	/*------------------------------------------------------------------------
	Deshabilitar el Bluetooth
	------------------------------------------------------------------------*/
	private void subDesBluetooth()
	{
		// getDefaultAdapter returns null on a device without Bluetooth, which has nothing to turn off.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) mBluetoothAdapter.disable();
	}

}
