/*
 * Builds the main menu for the user whose bean is stored in the "Actual" preferences, as a list
 * whose positions 0 to 8 each open a screen or start a request, plus action bar items for the map,
 * push registration and exit. The bean is kept there as JSON under "BeanUsuario" and read back
 * into ioBeanUsuario each time the menu is rebuilt, while "status_user" holds "A" or "I" to pick
 * the label of the state toggle and to allow or block the map. Each server request started here
 * first sets PROCESOHTTP, and subAccDesMensaje branches on that value and on getIdHttpResultado to
 * save the new state, stop the location services, open the next screen or leave the app. The key
 * change runs its own AsyncTask that posts a BeanConsulta with RestTemplate and, when the post
 * succeeds, writes the new key into the stored bean.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dsbmobile.dsbframework.util.GPSTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import greendroid.widget.ActionBarGD;
import greendroid.widget.ActionBarItem;

import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import pe.com.melvono.sonrisasdriver.GPSService;
import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.SinchService;
import pe.com.melvono.sonrisasdriver.UbicacionService;
import pe.com.melvono.sonrisasdriver.bean.BeanConsulta;
import pe.com.melvono.sonrisasdriver.bean.BeanRptFacturacion;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.http.HttpActivarMovilXML;
import pe.com.melvono.sonrisasdriver.http.HttpActualizarEstadoFinXML;
import pe.com.melvono.sonrisasdriver.http.HttpActualizarEstadoXML;
import pe.com.melvono.sonrisasdriver.http.HttpReporteFacturacion;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.torlalin.android.actividad.NexListActivityBasic;
import pe.com.torlalin.android.bean.BeanMapper;
import pe.com.torlalin.android.util.Gps;
import pe.com.torlalin.android.util.NexActivityGestor;
import pe.com.torlalin.android.util.Utilitario;

public class ActMenuLista extends NexListActivityBasic{

    /**
     * Ids given to addActionBarItem in subIniActionBar and matched again by item.getItemId() in
     * onHandleActionBarItemClick, so each pair of values must stay equal.
     */
    private final int CONSMENUCONSULTAR=6;
    private final int CONSMENUSALIR=7;
    private final int CONSMENUPUSH=8;

    /**
     * Values for PROCESOHTTP that tell subAccDesMensaje which request the current result code
     * belongs to.
     */
    private final int CONSPROCESOCONSULTA=1;
    private final int CONSPROCESOACTUALIZA=2;
    private final int CONSPROCESOREPORTE=3;

    /**
     * Working copy of the user bean, replaced from the "BeanUsuario" JSON whenever the menu is
     * rebuilt; after any change that must survive, it is serialized with BeanMapper.toJson and
     * written back under the same key.
     */
    private BeanUsuario ioBeanUsuario;
    /**
     * Set right before each request is started, so only the request started last is the one
     * subAccDesMensaje handles.
     */
    private int PROCESOHTTP;

    /*****CAMBIAR CLAVE******/
    Dialog dlgCambioClave;
    /**
     * Views of the key-change dialog, reassigned each time that dialog is built in onListItemClick
     * case 7.
     */
    EditText txtClaveActual,txtNuevaClave;
    /**
     * New key taken from the dialog, read later by ActualizarClaveUsuario on the UI thread to
     * update the bean once the server call returns without an exception.
     */
    String nuevaClave;
    /**
     * Progress dialog owned by ActualizarClaveUsuario, shown in onPreExecute and dismissed in
     * onPostExecute.
     */
    ProgressDialog DialogNotifCambio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Texts for the base class's result messages, set before any request can start.
        setMsgOk(getString(R.string.actmenu_dlghttpok));
        setMsgError(getString(R.string.actmenu_dlghttperror));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With &&, permissions are requested only when both coarse and fine location are
            // missing; if either one is granted, the GPS starts and the bean loads right away.
            if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                validarPermisos();
            } else {
                try {
                    // Location listening must start before the bean is loaded, because later steps
                    // read the last coordinates stored in the default preferences.
                    Gps.startListening(this);
                    SharedPreferences loSharedPref = getSharedPreferences("Actual", MODE_PRIVATE);
                    String lsBeanUsuario = loSharedPref.getString("BeanUsuario", "");
                    // An empty or malformed "BeanUsuario" string makes the mapper throw or return
                    // no bean; any exception goes to subShowException.
                    ioBeanUsuario = BeanMapper.fromJson(lsBeanUsuario, BeanUsuario.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    subShowException(e);
                }
            }
        } else {
            // Below API 23 permissions come from the manifest at install time, so this branch does
            // the same start-up with no runtime request.
            try {
                Gps.startListening(this);
                SharedPreferences loSharedPref = getSharedPreferences("Actual", MODE_PRIVATE);
                String lsBeanUsuario = loSharedPref.getString("BeanUsuario", "");
                ioBeanUsuario = BeanMapper.fromJson(lsBeanUsuario, BeanUsuario.class);
            } catch (Exception e) {
                e.printStackTrace();
                subShowException(e);
            }
        }
    }

    //=============PERMISOS
    private static final int PERMISSIONS_IDENTIFICADOR = 127;
    /**
     * The answer comes back in onRequestPermissionsResult with request code 127, in the same
     * coarse-then-fine order as the array.
     */
    public void validarPermisos() {
        this.requestPermissions(new String[]{
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION
        }, PERMISSIONS_IDENTIFICADOR);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == PERMISSIONS_IDENTIFICADOR){
            // grantResults follows the order of the request, so [0] is coarse and [1] is fine
            // location, and both must be granted for the normal start-up.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                try {
                    Gps.startListening(this);
                    SharedPreferences loSharedPref = getSharedPreferences("Actual", MODE_PRIVATE);
                    String lsBeanUsuario = loSharedPref.getString("BeanUsuario","");
                    ioBeanUsuario = BeanMapper.fromJson(lsBeanUsuario, BeanUsuario.class);
                } catch (Exception e){
                    e.printStackTrace();
                    subShowException(e);
                }
            } else {
                String mensaje = "No ha aceptado todos los permisos que se necesitan para que la aplicacón funcione correctamente.";
                Toast.makeText(this,mensaje, Toast.LENGTH_LONG).show();
                // When the permissions are refused, the unit is marked out of service and the
                // end-of-shift request is sent, using the last coordinates saved in the default
                // preferences.
                ioBeanUsuario.setUltimoEstado(Configuracion.FLAG_FUERA_DE_SERVICIO);
                String lsUsuario = "";
                try{
                    SharedPreferences prefsMenu = PreferenceManager.getDefaultSharedPreferences(this);
                    ioBeanUsuario.setUltLatitud(prefsMenu.getString("_gpsLatitude", "0"));
                    ioBeanUsuario.setUltLongitud(prefsMenu.getString("_gpsLongitude", "0"));
                    // If reading the coordinates or serializing throws, lsUsuario keeps its empty
                    // initial value, and that empty string is what gets stored under
                    // "BeanUsuario".
                    lsUsuario = BeanMapper.toJson(ioBeanUsuario, false);
                }catch(Exception e){
                    ioBeanUsuario.setUltLatitud("0.0");
                    ioBeanUsuario.setUltLongitud("0.0");
                }
                SharedPreferences loSharedPref = getSharedPreferences("Actual", MODE_PRIVATE);
                SharedPreferences.Editor loEd = loSharedPref.edit();
                loEd.putString("BeanUsuario", lsUsuario);
                loEd.commit();

                // Set before execute so subAccDesMensaje treats the reply as a state update; a
                // result of 2 there stops the services and closes the app.
                PROCESOHTTP = CONSPROCESOACTUALIZA;
                new HttpActualizarEstadoFinXML(ioBeanUsuario, this, fnTipactividad()).execute();
            }
        }
    }
    //================

    //Implementar eventos de boton fisico
    @Override
    public void onBackPressed() {
        // Back press never closes the screen directly; only the "Si" button acts, by sending the
        // same end-of-shift request as the exit action bar item.
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Salir")
                .setMessage("Está seguro de que salir de la aplicación?")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // State and coordinates are set on the bean before it is saved, so the
                        // stored JSON and the request both carry the out-of-service state.
                        ioBeanUsuario.setUltimoEstado(Configuracion.FLAG_FUERA_DE_SERVICIO);
                        try {
                            SharedPreferences prefsMenu = PreferenceManager.getDefaultSharedPreferences(ActMenuLista.this);
                            ioBeanUsuario.setUltLatitud(prefsMenu.getString("_gpsLatitude", "0"));
                            ioBeanUsuario.setUltLongitud(prefsMenu.getString("_gpsLongitude", "0"));
                        } catch (Exception e) {
                            ioBeanUsuario.setUltLatitud("0.0");
                            ioBeanUsuario.setUltLongitud("0.0");
                        }

                        // Saving runs in its own try block, so a serialization failure is only
                        // logged and the request below is still sent.
                        try {
                            String lsUsuario = BeanMapper.toJson(ioBeanUsuario, false);
                            SharedPreferences loSharedPref = getSharedPreferences("Actual", MODE_PRIVATE);
                            SharedPreferences.Editor loEd = loSharedPref.edit();
                            loEd.putString("BeanUsuario", lsUsuario);
                            loEd.commit();
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                        PROCESOHTTP = CONSPROCESOACTUALIZA;
                        new HttpActualizarEstadoFinXML(ioBeanUsuario, ActMenuLista.this, fnTipactividad()).execute();
                    }
                }).show();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }


    @Override
    public void subIniActionBar() {
        getActionBarGD().setType(ActionBarGD.Type.Empty);
        // Title is the resource text, a dash and the unit id; for a text "Menu" and unit 12 it
        // reads "Menu-12".
        getActionBarGD().setTitle(new StringBuilder(getString(R.string.actmenu_bartitulo)).append("-").append(ioBeanUsuario.getIdUnidad()).toString());
        addActionBarItem(ActionBarItem.Type.Compose, CONSMENUPUSH);
        addActionBarItem(ActionBarItem.Type.Locate, CONSMENUCONSULTAR);
        addActionBarItem(ActionBarItem.Type.Nex_Exit, CONSMENUSALIR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the menu on every return to the screen, so the toggle label shows the
        // "status_user" that the last state change wrote.
        subActualizarView();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Android follows onRestart with onStart and onResume, so after a restart the menu is
        // rebuilt here and again in onResume.
        subActualizarView();
    }
    /**
     * Reloads the bean and rebuilds the list, changing only entry 5 of the resource arrays to show
     * the action that fits the current state.
     */
    private void subActualizarView(){
        Resources loResources = getResources();
        String lsBeanUsuario = getSharedPreferences("Actual", MODE_PRIVATE).getString("BeanUsuario","");
        String status_user = getSharedPreferences("Actual", MODE_PRIVATE).getString("status_user","");
        ioBeanUsuario = BeanMapper.fromJson(lsBeanUsuario, BeanUsuario.class);
        String[] laThuTitulo = loResources.getStringArray(R.array.actmenu_thucabecera);
        String[] laThuDetalle = loResources.getStringArray(R.array.actmenu_thudetalle);
        // A missing "status_user" gives the empty default, which is not "A", so the entry then
        // offers "Activar".
        if (status_user.equals("A")){
            laThuTitulo[5]="Desactivar";
            laThuDetalle[5]="Cambiar a fuera de servicio";
        }else{
            laThuTitulo[5]="Activar";
            laThuDetalle[5]="Cambiar a estado operativo";
        }
        // The nine icons map in order to positions 0 to 8, which onListItemClick handles one by
        // one.
        subLlenarMenu(
                laThuTitulo,
                laThuDetalle,
                new int[]{R.drawable.ic_reporte_sanciones,R.drawable.ic_reporte_servicios,
                        R.drawable.ic_liquidacion_servicios,R.drawable.ic_menu_ruta,
                        R.drawable.menu_sincronizar_2,R.drawable.ic_menu_cliente_cerrar,
                        R.drawable.ic_menu_cliente_verificar,R.drawable.ic_menu_cambio_clave,
                        R.drawable.ic_menu_report});
    }

    @Override
    public void subLLenarLista() {
        try {
            String lsBeanUsuario = getSharedPreferences("Actual", MODE_PRIVATE).getString("BeanUsuario","");
            String status_user = getSharedPreferences("Actual", MODE_PRIVATE).getString("status_user","");
            ioBeanUsuario = BeanMapper.fromJson(lsBeanUsuario, BeanUsuario.class);
            Resources loResources = getResources();
            String[] laThuTitulo = loResources.getStringArray(R.array.actmenu_thucabecera);
            String[] laThuDetalle = loResources.getStringArray(R.array.actmenu_thudetalle);
            if (status_user.equals("A")){
                laThuTitulo[5]="Desactivar";
                laThuDetalle[5]="Cambiar a fuera de servicio";
            }else{
                laThuTitulo[5]="Activar";
                laThuDetalle[5]="Cambiar a estado operativo";
            }
            subLlenarMenu(
                    laThuTitulo,
                    laThuDetalle,
                    new int[]{R.drawable.ic_reporte_sanciones,R.drawable.ic_reporte_servicios,
                            R.drawable.ic_liquidacion_servicios,R.drawable.ic_menu_ruta,
                            R.drawable.menu_sincronizar_2,R.drawable.ic_menu_cliente_cerrar,
                            R.drawable.ic_menu_cliente_verificar,R.drawable.ic_menu_cambio_clave,
                            R.drawable.ic_menu_report});
        }catch (Exception e){
            e.printStackTrace();
            subShowException(e);
        }
    }

    @Override
    public void subAccDesMensaje() {
        // Every branch checks getIdHttpResultado; a value not handled by a branch, such as any
        // code but 1 or 2 after a query or report request, changes nothing on screen.
        switch(PROCESOHTTP) {
            case CONSPROCESOCONSULTA:
                // A result of 1 or 2 opens ActOrdenFacturacion with request code 1, whose answer
                // onActivityResult reports.
                if (getIdHttpResultado() == 1 || getIdHttpResultado() == 2) {
                    Intent lointentFacturacion = new Intent(this, ActOrdenFacturacion.class);
                    startActivityForResult(lointentFacturacion, 1);
                }
            break;
            case CONSPROCESOACTUALIZA:
                try {
                    // Result 1 confirms the new state: the bean is saved and "status_user" is set
                    // to "I" or "A" to match it, in a single commit.
                    if (getIdHttpResultado() == 1) {
                        String lsUsuario = BeanMapper.toJson(ioBeanUsuario, false);
                        SharedPreferences loSharedPreferences = getSharedPreferences("Actual", MODE_PRIVATE);
                        SharedPreferences.Editor loEditor = loSharedPreferences.edit();
                        loEditor.putString("BeanUsuario", lsUsuario);

                        // Going out of service also stops the GPS and location services; a failure
                        // there is only logged so the save below still happens.
                        if (ioBeanUsuario.getUltimoEstado().equals(Configuracion.FLAG_FUERA_DE_SERVICIO)) {
                            loEditor.putString("status_user", "I");
                            try {
                                Intent stopIntentGPS_status = new Intent(this, GPSService.class);
                                stopIntentGPS_status.setAction(Configuracion.ACTION.STOPFOREGROUND_GPS_ACTION);
                                startService(stopIntentGPS_status);

                                Intent stopIntentUbicacion_status = new Intent(this, UbicacionService.class);
                                stopIntentUbicacion_status.setAction(Configuracion.ACTION.STOPFOREGROUND_UBIBD_ACTION);
                                startService(stopIntentUbicacion_status);
                            }catch(Exception e){
                                Log.w("Error desactivando services",e.getMessage());
                            }
                        } else {
                            loEditor.putString("status_user", "A");
                        }
                        loEditor.commit();
                        Log.w("Estado actual del usuario: ",ioBeanUsuario.getUltimoEstado());
                        // An in-service unit goes straight to the map and this menu closes; an
                        // out-of-service one stays here and the list is rebuilt to show "Activar".
                        if (!ioBeanUsuario.getUltimoEstado().equals(Configuracion.FLAG_FUERA_DE_SERVICIO)) {
                            // ir al mapa...
                            Intent loIntent = new Intent(this, ActMapaDetalle.class);
                            loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(loIntent);
                            finish();
                        } else {
                            // Acaba de finalizar el turno de la unidad...
                            // Aqui llenar la lista del menu;
                            subLLenarLista();
                        }
                    }else if(getIdHttpResultado() == 2){
                        Toast.makeText(this,"Gracias por usar la aplicación", Toast.LENGTH_LONG).show();
                        try {
                            Intent stopIntentGPS = new Intent(this, GPSService.class);
                            stopIntentGPS.setAction(Configuracion.ACTION.STOPFOREGROUND_GPS_ACTION);
                            startService(stopIntentGPS);

                            Intent stopIntentUbicacion = new Intent(this, UbicacionService.class);
                            stopIntentUbicacion.setAction(Configuracion.ACTION.STOPFOREGROUND_UBIBD_ACTION);
                            startService(stopIntentUbicacion);

                            stopService(new Intent(this, SinchService.class));

                            Gps.stopListening();
                        }catch(Exception e){
                            Log.w("Error cerrando GPS: ",e.getMessage());
                        }
                        NexActivityGestor.getInstance().exitApplication(this);
                        finish();
                    }else if ((getIdHttpResultado() == 0)|| (getIdHttpResultado() == -1)) {
                        Toast.makeText(this, "No se pudo actualizar el estado de la unidad", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    subShowException(e);
                }
            break;
            case CONSPROCESOREPORTE:
                // Report results 1 and 2 both open the report screen.
                if (getIdHttpResultado() == 1 || getIdHttpResultado() == 2) {
                    Intent loIntent = new Intent(this, ActReporteFacturas.class);
                    loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loIntent);
                }
                break;
        }
    }

    /**
     * Permite recibir datos de las actividades que seran llamadas
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled; any result code other than RESULT_OK, cancel included,
        // shows the failure message.
        if(requestCode==1 && resultCode== Activity.RESULT_OK){
            Toast.makeText(this, "Se enviaron los datos para facturación!", Toast.LENGTH_SHORT).show();
        }else if(requestCode==1){
            Toast.makeText(this, "No se registraron los datos para facturación", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        boolean lReturn=true;

        // "Origen" is set to "P" before the switch, so it is written for every action bar click,
        // including those passed on to the base class.
        SharedPreferences loSharedPreferences = getSharedPreferences("Actual", MODE_PRIVATE);
        SharedPreferences.Editor loEditor = loSharedPreferences.edit();
        loEditor.putString("Origen", "P");
        loEditor.commit();

        String status_user = getSharedPreferences("Actual", MODE_PRIVATE).getString("status_user","");

        switch (item.getItemId()){
            case CONSMENUCONSULTAR:
                // The map opens only when "status_user" is "A"; otherwise a message asks the user
                // to go into service first.
                if (status_user.equals("A")){
                    Intent loIntent = new Intent(this, ActMapaDetalle.class);
                    loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loIntent);
                    finish();
                }else{
                    Toast.makeText(getApplicationContext(),"Actualice su estado a operativo para acceder al mapa!",Toast.LENGTH_LONG).show();
                }
                break;
            case CONSMENUSALIR:
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Salir")
                        .setMessage("Está seguro de que salir de la aplicación?")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try{
                                    SharedPreferences prefsMenu = PreferenceManager.getDefaultSharedPreferences(ActMenuLista.this);
                                    ioBeanUsuario.setUltLatitud(prefsMenu.getString("_gpsLatitude","0.0"));
                                    ioBeanUsuario.setUltLongitud(prefsMenu.getString("_gpsLongitude","0.0"));
                                }catch(Exception e){
                                    ioBeanUsuario.setUltLatitud("0.0");
                                    ioBeanUsuario.setUltLongitud("0.0");
                                }
                                // The state is set after the coordinates and before serializing,
                                // so the stored JSON already carries the out-of-service state.
                                ioBeanUsuario.setUltimoEstado(Configuracion.FLAG_FUERA_DE_SERVICIO);

                                try {
                                    String lsUsuario = BeanMapper.toJson(ioBeanUsuario,false);
                                    SharedPreferences loSharedPref = getSharedPreferences("Actual", MODE_PRIVATE);
                                    SharedPreferences.Editor loEd = loSharedPref.edit();
                                    // Unlike the back-press path, this one writes "status_user" as
                                    // "I" at once, before the server answers.
                                    loEd.putString("status_user","I");
                                    loEd.putString("BeanUsuario",lsUsuario);
                                    loEd.commit();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }

                                PROCESOHTTP = CONSPROCESOACTUALIZA;
                                // The reply is handled by the CONSPROCESOACTUALIZA branch of
                                // subAccDesMensaje.
                                new HttpActualizarEstadoFinXML(ioBeanUsuario, ActMenuLista.this, fnTipactividad()).execute();
                            }
                        }).show();
                break;
            case CONSMENUPUSH:
                // The GCM registration screen opens only when Play Services are available;
                // checkPlayServices may show a dialog or close this screen itself.
                if(checkPlayServices()) {
                    Intent loIntent = new Intent(this, ActRegistroGCM.class);
                    loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loIntent);
                    finish();
                }else{
                    Toast.makeText(getApplicationContext(),"Primero debe instalar Google Play Services!",Toast.LENGTH_LONG).show();
                }
                break;
            default:
                // Item ids not handled here go to the base class, and its return value is passed
                // back.
                lReturn =  super.onHandleActionBarItemClick(item, position);
                break;
        }
        return lReturn;

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions match the menu order built in subActualizarView; positions 5, 7 and 8 start
        // work instead of opening a screen.
        switch (position) {
            case 0:
                Intent loIntentSanciones = new Intent(this, ActConsultarSanciones.class);
                loIntentSanciones.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loIntentSanciones);
                break;
            case 1:
                Intent loIntentServicios = new Intent(this, ActConsultarServicios.class);
                loIntentServicios.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loIntentServicios);
                break;
            case 2:
                Intent loIntentPago = new Intent(this, ActConsultarServiciosPago.class);
                loIntentPago.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loIntentPago);
                break;
            case 3:
                Intent loIntentTarifario = new Intent(this, ActTarifario.class);
                loIntentTarifario.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loIntentTarifario);
                break;
            case 4:
                Intent loIntentMensajes = new Intent(this, ActConsultarMensajes.class);
                loIntentMensajes.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loIntentMensajes);
                break;
            case 5:
                // The state to switch to is decided from "status_user", not from the bean, which
                // has just been reloaded and is only logged here.
                String status_user = getSharedPreferences("Actual", MODE_PRIVATE).getString("status_user","");
                Log.w("Estado actual de la unidad:",ioBeanUsuario.getUltimoEstado());
                Log.w("Estado de unidad new:",status_user);
                try{
                    // Coordinates come from a new GPSTracker; "0.0" is sent when no location is
                    // available or the tracker throws.
                    GPSTracker gps = new GPSTracker(getApplicationContext());
                    if (gps.canGetLocation()) {
                        ioBeanUsuario.setUltLatitud(String.valueOf(gps.getLatitude()));
                        ioBeanUsuario.setUltLongitud(String.valueOf(gps.getLongitude()));
                    } else {
                        ioBeanUsuario.setUltLatitud("0.0");
                        ioBeanUsuario.setUltLongitud("0.0");
                    }
                }catch(Exception e){
                    ioBeanUsuario.setUltLatitud("0.0");
                    ioBeanUsuario.setUltLongitud("0.0");
                }
                // PROCESOHTTP is set once for both branches, because both replies are handled as
                // state updates.
                PROCESOHTTP = CONSPROCESOACTUALIZA;
                // "A" means in service, so the unit is switched off with HttpActualizarEstadoXML;
                // any other value switches it on with HttpActivarMovilXML.
                if (status_user.equals("A")){
                    ioBeanUsuario.setUltimoEstado(Configuracion.FLAG_FUERA_DE_SERVICIO);
                    Log.w("Cambio de estado a:","999");
                    new HttpActualizarEstadoXML(ioBeanUsuario, this, fnTipactividad()).execute();
                }else{
                    ioBeanUsuario.setUltimoEstado(Configuracion.FLAG_EN_SERVICIO);
                    Log.w("Cambio de estado a:","001");
                    new HttpActivarMovilXML(ioBeanUsuario, this, fnTipactividad()).execute();
                }

                break;
            case 6:
                Intent loIntentBuscar = new Intent(this, ActBuscarUnidad.class);
                loIntentBuscar.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loIntentBuscar);
                break;
            case 7:
                // Dialogo para cambiar la clave del usuario
                dlgCambioClave = new Dialog(this);
                dlgCambioClave.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlgCambioClave.setContentView(R.layout.custom_dialog_cambio_clave);
                txtClaveActual = (EditText) dlgCambioClave.findViewById(R.id.txt_dialog_clave_actual_clave);
                txtNuevaClave = (EditText) dlgCambioClave.findViewById(R.id.txt_dialog_clave_nueva_clave);
                Button btnNotificarCambio = (Button) dlgCambioClave.findViewById(R.id.btn_dialog_clave_cambiar_clave);


                btnNotificarCambio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // Checks run in order: the current key must equal getDNI, the new key must
                        // differ from it, and the new key needs at least 6 characters, so "12345"
                        // is refused with the length message.
                        if(!txtClaveActual.getText().toString().equals(ioBeanUsuario.getDNI())) {
                            Toast.makeText(getApplicationContext(),
                                    "El código actual no es válido", Toast.LENGTH_LONG).show();

                        }
                        else if(txtNuevaClave.getText().toString().equals(ioBeanUsuario.getDNI()))
                            Toast.makeText(getApplicationContext(),
                                    "La nueva clave no puede ser la misma que la clave actual", Toast.LENGTH_LONG).show();
                        else if(txtNuevaClave.getText().toString().length()<6)
                            Toast.makeText(getApplicationContext(),
                                    "Ingrese por lo menos 6 dígitos para la nueva clave", Toast.LENGTH_LONG).show();
                        else {

                            // Kept in a field because the task's UI-thread runnable reads
                            // nuevaClave, not the parameter passed to execute.
                            nuevaClave = txtNuevaClave.getText().toString();
                            PROCESOHTTP = CONSPROCESOACTUALIZA;
                            // Parameters go in the order the task reads them: getIdNextel, current
                            // key, new key.
                            new ActualizarClaveUsuario().execute(
                                    ioBeanUsuario.getIdNextel(),
                                    ioBeanUsuario.getDNI(),
                                    nuevaClave);
                        }
                    }
                });

                // The dialog stays open until ActualizarClaveUsuario finishes; failed checks only
                // show a toast and keep it open.
                dlgCambioClave.show();
                break;
            case 8:
                // obtener los datos y enviar.
                BeanRptFacturacion beReporte = new BeanRptFacturacion();
                // Only the driver id is filled in before the report request is sent.
                beReporte.idConductor = ioBeanUsuario.getIdConductor();
                // Routes the reply to the CONSPROCESOREPORTE branch, which opens
                // ActReporteFacturas on result 1 or 2.
                PROCESOHTTP = CONSPROCESOREPORTE;
                new HttpReporteFacturacion(beReporte, this, fnTipactividad()).execute();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST=9000;
    private boolean checkPlayServices() {
        // On any result other than SUCCESS this method returns false and also either shows
        // Google's fix dialog, with request code 9000, or closes this screen when the error cannot
        // be fixed.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("MapaMenu", "Dispositivo no soportado.");
                // An error that cannot be fixed ends this screen as well as returning false.
                finish();
            }
            return false;
        }
        return true;
    }

    //==================================================ACTUALIZAR CLAVE DE USUARIO ====================================

    /**
     * Actualiza de forma asincrona la clave del usuario en el servicio web.
     */

    public class ActualizarClaveUsuario extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot leave the dialog while the post is running;
            // onPostExecute dismisses it.
            DialogNotifCambio = new ProgressDialog(ActMenuLista.this);
            DialogNotifCambio.setCancelable(false);
            DialogNotifCambio.setMessage(Html.fromHtml("<font color='#FFFFFF'>Actualizando Clave...</font>"));
            DialogNotifCambio.show();

        }

        protected String doInBackground(String... arg0) {
            // With no signal the whole body is skipped and null is returned, so the stored key
            // stays unchanged and onPostExecute still closes both dialogs.
            if (Utilitario.fnVerSignal(ActMenuLista.this)) {

                final String numero = arg0[0];
                final String claveAct = arg0[1];
                final String claveNew = arg0[2];

                try {
                    SharedPreferences loSharedPref = getSharedPreferences("Actual", MODE_PRIVATE);
                    // Server address key for fnUrl comes from "IP1", with "1" as the default when
                    // it is missing.
                    String ip = loSharedPref.getString("IP1","1");
                    String isURL = Configuracion.fnUrl(ActMenuLista.this,Configuracion.EnumUrl.ACTUALIZARCLAVE, ip);
                    BeanConsulta ioActualizacion= new BeanConsulta();
                    // The three BeanConsulta fields carry, in order, the getIdNextel value, the
                    // current key and the new key.
                    ioActualizacion.tipoconsulta= numero;
                    ioActualizacion.tipoconsulta2=claveAct;
                    ioActualizacion.datoconsulta=claveNew;
                    RestTemplate restTemplate = new RestTemplate();
                    // The Jackson converter serializes the BeanConsulta body, and the String
                    // converter reads the reply, whose content is ignored.
                    restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
                    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                    restTemplate.postForObject(isURL, ioActualizacion, String.class);
                } catch (final Exception e) {
                    // Toasts must be shown on the UI thread, so the exception message is posted
                    // with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ActMenuLista.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                    // The server did not take the new key, so the stored one stays.
                    return null;
                }

                // Reached only when the post threw nothing; the bean is changed and saved on the
                // UI thread, since ioBeanUsuario is also used from UI callbacks.
                runOnUiThread( new Runnable() {
                    @Override
                    public void run(){
                        // After this update the dialog checks compare against the new key, so the
                        // old one is refused from now on.
                        ioBeanUsuario.setDNI(nuevaClave);

                        String lsUsuario = BeanMapper.toJson(ioBeanUsuario, false);
                        SharedPreferences loSharedPreferences = getSharedPreferences("Actual", MODE_PRIVATE);
                        SharedPreferences.Editor loEditor = loSharedPreferences.edit();
                        loEditor.putString("BeanUsuario", lsUsuario);
                        loEditor.commit();
                    }



                });



            }
            return null;
        }

        protected void onPostExecute(String result) {
            // Runs in every case, with or without signal or a failed post, so both dialogs always
            // close.
            DialogNotifCambio.dismiss();
            dlgCambioClave.dismiss();
        }
    }
    //=================================================== FIN ACTUALIZAR CLAVE DE USUARIO ===========================

}
