/*
 * Login screen for the driver. subEntrar checks both fields and saves or clears the remembered
 * user in the Actual preferences. It then fills a BeanUsuario with the typed credentials, the app
 * version and phone details, and sends it with HttpLoginXML. After the user dismisses a successful
 * result (id 1), subAccDesMensaje opens ActSincronizarDataIni. The settings item leaves for
 * ActPreferencias with the user role.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import greendroid.widget.ActionBarItem;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.http.HttpLoginXML;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.melvono.sonrisasdriver.util.Utilitario;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.util.ConfiguracionNextel;

/**
 * Ingreso del conductor: el usuario es su numero (idNextel) y la clave su DNI. Con el ingreso
 * correcto se sincronizan los datos iniciales.
 */
public class ActLogin extends NexActivity {

	/**
	 * Item id given to the settings action-bar item.
	 */
	private final int CONSPREFERENCIAS = 0;
	private EditText txtUsuario, txtPassword;
	private CheckBox chkGrabarUsuario;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Titles for the result dialog that NexActivity shows. They are set after super.onCreate,
		// which has already run subSetControles, but before any http result can arrive.
		this.setMsgOk(getString(R.string.actlogin_dlghttpok));
		this.setMsgError(getString(R.string.actlogin_dlghttperror));
	}

	@Override
	protected void subSetControles() {
		this.setActionBarContentView(R.layout.login);
		((TextView) findViewById(R.id.txtVersion)).setText(Utilitario.fnVersion(this));
		txtUsuario = (EditText) findViewById(R.id.txtUsuario);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		chkGrabarUsuario = (CheckBox) findViewById(R.id.chkGrabarUsuario);
		Button btnEntrar = (Button) findViewById(R.id.btnEntrar);

		SharedPreferences loPreferences = getSharedPreferences("Actual", Context.MODE_PRIVATE);
		// The user field is prefilled only when the last login asked to remember it.
		if (loPreferences.getBoolean(Configuracion.CONSPRECODGUARDADO, false)) {
			txtUsuario.setText(loPreferences.getString(Configuracion.CONSPRECODUSUARIO, ""));
			chkGrabarUsuario.setChecked(true);
		}

		btnEntrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				subEntrar();
			}
		});
	}

	@Override
	protected void subIniActionBar() {
		getActionBarGD().setTitle(getString(R.string.actlogin_bartitulo));
		addActionBarItem(ActionBarItem.Type.Settings, CONSPREFERENCIAS);
	}

	private void subEntrar() {
		String lsUsuario = txtUsuario.getText().toString().trim();
		String lsPassword = txtPassword.getText().toString().trim();
		// Both values are trimmed first, so a field of only spaces counts as empty and no request
		// is sent.
		if (lsUsuario.equals("") || lsPassword.equals("")) {
			Toast.makeText(this, getString(R.string.actlogin_dlgingdatos), Toast.LENGTH_LONG).show();
			return;
		}
		// Unchecking the box clears the saved user as well as the flag, so the next login screen
		// starts blank. commit() writes synchronously before the request starts.
		getSharedPreferences("Actual", Context.MODE_PRIVATE).edit()
				.putString(Configuracion.CONSPRECODUSUARIO, chkGrabarUsuario.isChecked() ? lsUsuario : "")
				.putBoolean(Configuracion.CONSPRECODGUARDADO, chkGrabarUsuario.isChecked()).commit();

		BeanUsuario loBeanUsuario = new BeanUsuario();
		loBeanUsuario.setIdNextel(lsUsuario);
		loBeanUsuario.setDNI(lsPassword);
		try {
			// Any failure while reading the package info falls back to an empty version instead of
			// stopping the login.
			loBeanUsuario.setVersionApp(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			loBeanUsuario.setVersionApp("");
		}
		loBeanUsuario.setMarcaPhone(Build.BRAND);
		loBeanUsuario.setModelPhone(Build.MODEL);
		// Processor count as text, for example "8" on an eight-core device.
		loBeanUsuario.setNumCores(String.valueOf(Runtime.getRuntime().availableProcessors()));
		TelephonyManager loTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		loBeanUsuario.setOperatorPhone(loTelephony.getNetworkOperatorName());
		try {
			// An exception here, such as a missing phone permission, is caught and replaced by an
			// empty IMEI.
			loBeanUsuario.setImeiPhone(Utilitario.fnNumIMEI(this));
		} catch (Exception e) {
			// sin permiso de lectura del telefono
			loBeanUsuario.setImeiPhone("");
		}
		// The request receives this screen and its fnTipactividad value, which is NEXACTIVITY as
		// inherited from the base class.
		new HttpLoginXML(loBeanUsuario, this, fnTipactividad()).execute();
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		if (item.getItemId() == CONSPREFERENCIAS) {
			Intent loIntent = new Intent(this, ActPreferencias.class);
			loIntent.putExtra(getString(R.string.sp_permiso),
					ConfiguracionNextel.EnumRolPreferencia.USUARIO.ordinal());
			startActivity(loIntent);
			// The login screen finishes when preferences open, so pressing back from
			// ActPreferencias does not land here.
			finish();
			return true;
		}
		return super.onHandleActionBarItemClick(item, position);
	}

	@Override
	protected void subAccDesMensaje() {
		// Only id 1 moves on. An error (-1) leaves the user on this screen to try again. The login
		// screen is not finished, so it stays beneath the sync screen.
		if (getIdHttpResultado() == 1)
			startActivity(new Intent(this, ActSincronizarDataIni.class));
	}
}
