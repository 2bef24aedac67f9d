/*
 * Registers the device for push messages, reports the registration to the server, and then opens
 * the next screen. onCreate reads the stored user JSON and an origin flag from the "Actual"
 * preferences, then subRegistroGCM checks for a cached registration id through getRegistrationId.
 * A cached id is reused only when the app version, the user and the one-week expiry all still
 * match. Otherwise the RegistroGCM task registers on a background thread and posts the user as XML
 * to the server. It then records the id, user, version and expiry with setRegistrationId. The
 * fields gcm, regid and loBeanUsuario are shared between the UI thread and that task.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import greendroid.widget.ActionBarGD;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.springframework.web.client.RestTemplate;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.melvono.sonrisasdriver.util.XMLDAO;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;

public class ActRegistroGCM extends NexActivity {
    private BeanUsuario loBeanUsuario = null;
    private GoogleCloudMessaging gcm;
    private String regid;
    /**
     * These keys live in the same "Actual" preferences file that also holds the user JSON and the
     * origin flag.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_EXPIRATION_TIME = "onServerExpirationTimeMs";
    private static final String PROPERTY_USER = "user";
    /**
     * Seven days in milliseconds: 1000 * 3600 * 24 * 7 = 604,800,000, which still fits in an int
     * before it is widened to long.
     */
    public static final long EXPIRATION_TIME_MS = 1000 * 3600 * 24 * 7;
    private String isURL;
    /**
     * A value of "M" routes to ActMapaDetalle once the task finishes; any other value, including
     * the empty default, routes to ActMenuLista.
     */
    private String origen="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMsgOk("REGISTRO CORRECTO");
        setMsgError("ERROR EN REGISTRO");

        try{
            // If the stored user cannot be parsed, loBeanUsuario stays null and the registration
            // step below fails with a caught exception, and the screen returns as after any
            // failed registration.
            String lsBeanUsuario = this.getSharedPreferences("Actual", Context.MODE_PRIVATE).getString("BeanUsuario", "");
            origen      = this.getSharedPreferences("Actual", Context.MODE_PRIVATE).getString("Origen", "");
            loBeanUsuario =  BeanMapper.fromJson(lsBeanUsuario,BeanUsuario.class);
        }
        catch (Exception e){
            Log.w("Error de sincronizacion: ", e.getMessage());
        }
        // Registration starts at once from onCreate, so the screen only shows progress and then
        // moves on.
        subRegistroGCM();
    }

    @Override
    protected void subSetControles() {
        setActionBarContentView(R.layout.grabar);
    }

    /**
     * An empty id from getRegistrationId means no usable registration, so the async task runs. A
     * non-empty id is reused and the screen closes without contacting the server. Exceptions here
     * only show a toast and leave the screen open.
     */
    private void subRegistroGCM(){
        try {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(this);
            if (regid.equals("")) {
                new RegistroGCM().execute();
            }
            else {
                // The reused id is set only on the in-memory user; nothing is written back to
                // preferences on this path.
                loBeanUsuario.setIdRegPush(regid);
                Toast.makeText(this,"El registro ya existe!",Toast.LENGTH_LONG).show();
                finish();
                super.onBackPressed();
            }
        } catch (Exception ex) {
            Toast.makeText(this,"Error Registro " + ex.getMessage(),Toast.LENGTH_LONG).show();
            ex.printStackTrace();

        }
    }

    /**
     * Runs the blocking register and HTTP calls off the UI thread. onPostExecute runs whatever
     * happened in doInBackground, because every exception there is caught.
     */
    private class RegistroGCM extends AsyncTask<Void, Void, Void> {
        private ProgressDialog ioProgressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            ioProgressDialog = new ProgressDialog(ActRegistroGCM.this);
            // A non-cancelable dialog keeps the user on this screen until onPostExecute dismisses
            // it.
            ioProgressDialog.setCancelable(false);
            ioProgressDialog.setMessage(Html.fromHtml("<font color='#FFFFFF'>Procesando</font>"));
            ioProgressDialog.show();
        }

        protected Void doInBackground(Void... params) {
            try {
                // gcm is normally set in subRegistroGCM; it is fetched again with the application
                // context only if that step did not run.
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                }
                // If register throws, control jumps to the outer catch, so neither the user JSON
                // nor the local registration record is written.
                regid = gcm.register(Configuracion.SENDER_ID);
                Log.d("Registro GCM", "Registrado en GCM: registration_id=" + regid);

                loBeanUsuario.setIdRegPush(regid);
                // The inner try keeps a server failure from skipping setRegistrationId below, so
                // the id is still cached locally.
                try {
                    String lsIP = getSharedPreferences("Actual", MODE_PRIVATE).getString("IP1", "1");
                    isURL = Configuracion.fnUrl(ActRegistroGCM.this, Configuracion.EnumUrl.REGISTROGCM, lsIP) ;

                    RestTemplate restTemplate = new RestTemplate(true);
                    Log.v("URL", isURL);
                    Log.v("URL", "Request: " + loBeanUsuario.writeXMLObject());
                    String lsObjeto = restTemplate.postForObject(isURL, loBeanUsuario.writeXMLObject(), String.class);
                    Log.v("URL", "Response: " + lsObjeto);

                    // Any response that parses to a non-null user counts as success; the
                    // response's own fields are not copied into loBeanUsuario.
                    BeanUsuario loBeanUsuarioRespuesta = (BeanUsuario) XMLDAO.fromXML(lsObjeto, BeanUsuario.class);
                    if (loBeanUsuarioRespuesta == null) {
                        loBeanUsuario.setIdResultado(-1);
                        loBeanUsuario.setResultado("Registro Incorrecto");
                    } else {
                        loBeanUsuario.setIdResultado(1);
                        loBeanUsuario.setResultado("Registro Correcto!");
                    }
                    Log.v("URL", BeanMapper.toJson(loBeanUsuario, false));
                    // Only a successful server call overwrites the stored user JSON, which then
                    // carries the new push id.
                    if (loBeanUsuario.getIdResultado() == 1) {
                        String lsBeanUsuario = BeanMapper.toJson(loBeanUsuario, false);
                        SharedPreferences loSharedPreferences = getApplicationContext().getSharedPreferences("Actual", Context.MODE_PRIVATE);
                        SharedPreferences.Editor loEditor = loSharedPreferences.edit();
                        loEditor.putString("BeanUsuario", lsBeanUsuario);
                        loEditor.commit();
                    }
                } catch (Exception en) {
                    Log.e("Error en registro", String.valueOf(en.getMessage()));
                }

                // This runs even after a failed server call, so the next getRegistrationId finds a
                // valid id and skips re-registration for up to seven days.
                setRegistrationId(ActRegistroGCM.this, loBeanUsuario.getIdNextel(), regid);

            } catch (Exception ex) {
                Log.d("Registro GCM", "Error registro en GCM:" + ex.getMessage());
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ioProgressDialog.dismiss();
            ActRegistroGCM.this.finish();
            // The flag is set to true whatever the outcome of doInBackground.
            GCMRegistrar.setRegisteredOnServer(ActRegistroGCM.this, true);
            Intent loIntent;
            if (origen.equals("M")) {
                loIntent = new Intent(getApplicationContext(), ActMapaDetalle.class);
            } else {
                loIntent = new Intent(getApplicationContext(), ActMenuLista.class);
            }
            startActivity(loIntent);
        }
    }

    @Override
    public void subIniActionBar() {
        getActionBarGD().setType(ActionBarGD.Type.Empty);
        getActionBarGD().setTitle("Registrando celular...!");
    }

    /**
     * Stores the id together with the user, the current versionCode and an expiry one week from
     * now. These are the values getRegistrationId later compares against. Example: saved at time
     * T, the record expires at T + 604,800,000 ms.
     */
    private void setRegistrationId(Context context, String user,
                                   String regId) {
        final SharedPreferences prefs = getSharedPreferences("Actual",
                Context.MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        Log.w("Actualizacion de datos del usuario", user + "-" + regId);
        editor.putString(PROPERTY_USER, user);
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.putLong(PROPERTY_EXPIRATION_TIME, System.currentTimeMillis() + EXPIRATION_TIME_MS);
        editor.commit();
    }

    /**
     * Returns the cached id, or "" when there is none, when the version changed, when the time is
     * past expiry, or when the stored user differs from the loaded one. Example: a record saved
     * eight days ago returns "" from the expiry check.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getSharedPreferences("Actual",Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            Log.d("GCM", "Registro GCM no encontrado.");
            return "";
        }
        String registeredUser = prefs.getString(PROPERTY_USER, "user");
        // Integer.MIN_VALUE cannot match a normal versionCode, and an expiry of -1 is always in
        // the past, so incomplete records count as stale.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        long expirationTime = prefs.getLong(PROPERTY_EXPIRATION_TIME, -1);

        // The formatted date is used only for the log line.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        String expirationDate = sdf.format(new Date(expirationTime));
        Log.d("GCM", "Registro GCM encontrado (usuario=" + registeredUser + ", version=" +
                registeredVersion + ", expira=" + expirationDate + ")");
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.d("GCM", "Nueva versi\u00c3\u00b3n de la aplicaci\u00c3\u00b3n.");
            return "";
        } else if (System.currentTimeMillis() > expirationTime) {
            Log.d("GCM", "Registro GCM expirado.");
            return "";
        } else if (!loBeanUsuario.getIdNextel().equals(registeredUser)) {
            Log.d("GCM", "Nuevo nombre de usuario.");
            return "";
        }
        return registrationId;
    }

    /**
     * Returns this package's own versionCode. The not-found case is wrapped in a RuntimeException,
     * which the callers' catch blocks then handle.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Error al obtener versi\u00c3\u00b3n: " + e);
        }
    }
}
