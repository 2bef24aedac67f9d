package pe.com.melvono.sonrisasdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import greendroid.widget.ActionBarItem;

import pe.com.melvono.sonrisasdriver.act.ActConsultarServicio;
import pe.com.melvono.sonrisasdriver.act.ActLogin;
import pe.com.melvono.sonrisasdriver.act.ActMapaDetalle;
import pe.com.melvono.sonrisasdriver.act.ActSincronizarDataIni;
import pe.com.melvono.sonrisasdriver.act.ActUpdateServicio;
import pe.com.torlalin.android.dal.DalConfiguracion;
import standin.BackendServer;

/**
 * A phone with GPS and the backend stand-in serving the data file; helpers to drive the screens
 * as the driver does.
 */
public abstract class Escenario {

    public static final String USUARIO = "51987654321";
    public static final String CLAVE = "40506070";
    /** The data file's driver who is available (state 001): the login leads to the map. */
    public static final String USUARIO_MAPA = "51911122233";
    public static final String CLAVE_MAPA = "41424344";

    protected BackendServer backend;
    protected Application app;

    @Before
    public void prepararEscenario() throws Exception {
        backend = BackendServer.iniciar(BackendServer.PUERTO, BackendServer.DATOS);
        app = RuntimeEnvironment.getApplication();
        // what the splash does at every start: the local schema
        new DalConfiguracion(app).subDataFramework(app.getPackageName());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void cerrarEscenario() {
        ABIERTAS.clear();
        backend.detener();
    }

    /** Idles the main looper until the condition holds (the app's tasks run on other threads). */
    public static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean())
                return;
            if (System.currentTimeMillis() > fin)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static final Map<Activity, ActivityController<?>> ABIERTAS = new IdentityHashMap<>();

    /**
     * Waits for the activity to start the next screen, checks its class and opens it. As the
     * system does, the screens that finished are destroyed.
     */
    public static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
        Intent intent = abierta(desde, clase);
        for (Activity abierta : new ArrayList<>(ABIERTAS.keySet())) {
            if (abierta.isFinishing())
                ABIERTAS.remove(abierta).pause().stop().destroy();
        }
        ActivityController<T> controlador = Robolectric.buildActivity(clase, intent).setup();
        ABIERTAS.put(controlador.get(), controlador);
        return controlador.get();
    }

    /** Waits for the activity to start the next screen, checks its class and returns its intent. */
    public static Intent abierta(Activity desde, Class<? extends Activity> clase) {
        Intent[] intent = new Intent[1];
        esperar(() -> (intent[0] = shadowOf(desde).getNextStartedActivity()) != null);
        assertEquals(clase.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /** Waits for a dialog newer than the one given and returns it. */
    public static AlertDialog dialogoNuevo(AlertDialog anterior) {
        esperar(() -> {
            AlertDialog ultimo = ShadowAlertDialog.getLatestAlertDialog();
            return ultimo != null && ultimo != anterior && ultimo.isShowing() && !(ultimo instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void aceptar(AlertDialog dialogo) {
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String mensaje(AlertDialog dialogo) {
        return String.valueOf(shadowOf(dialogo).getMessage());
    }

    public static void escribir(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    public static void pulsar(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the action bar's button for that item type. */
    public static void pulsarBarra(Activity activity, ActionBarItem.Type tipo) {
        Button boton = buscarBoton((ViewGroup) activity.getWindow().getDecorView(), tipo.getPalabra());
        assertNotNull("bar item " + tipo, boton);
        boton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button buscarBoton(ViewGroup grupo, String texto) {
        for (int i = 0; i < grupo.getChildCount(); i++) {
            View hijo = grupo.getChildAt(i);
            if (hijo instanceof Button && texto.equals(((Button) hijo).getText().toString()))
                return (Button) hijo;
            if (hijo instanceof ViewGroup) {
                Button boton = buscarBoton((ViewGroup) hijo, texto);
                if (boton != null)
                    return boton;
            }
        }
        return null;
    }

    public static String ultimoToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The phone loses its data connection and its wifi: the app sees no signal. */
    public static void sinSenal() {
        ConnectivityManager red = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(red).setActiveNetworkInfo(null);
        shadowOf(red).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    /** Whether the lock screen is on, that is, no task left it disabled. */
    public static boolean bloqueoActivo() {
        KeyguardManager bloqueo = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        return shadowOf(bloqueo.newKeyguardLock("prueba")).isEnabled();
    }

    /** Logs in from the login screen, accepts the welcome and returns the sync screen. */
    public ActSincronizarDataIni ingresar(String usuario, String clave) {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        escribir(login, R.id.txtUsuario, usuario);
        escribir(login, R.id.txtPassword, clave);
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        pulsar(login, R.id.btnEntrar);
        aceptar(dialogoNuevo(antes));
        conectarLlamadas();
        return siguiente(login, ActSincronizarDataIni.class);
    }

    /** The host's part in binding: SinchService, created once the driver has logged in. */
    protected SinchService conectarLlamadas() {
        Intent intent = new Intent(app, SinchService.class);
        SinchService servicio = Robolectric.buildService(SinchService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, SinchService.class), servicio.onBind(intent));
        return servicio;
    }

    /** The map's "ask for a service": ActConsultarServicio fetches it and the map opens again. */
    public static ActMapaDetalle pedirServicio(ActMapaDetalle mapa) {
        pulsar(mapa, R.id.btnConsultaS);
        return siguiente(siguiente(mapa, ActConsultarServicio.class), ActMapaDetalle.class);
    }

    /** A workflow button: ActUpdateServicio posts the new state and the map opens again. */
    public static ActMapaDetalle paso(ActMapaDetalle mapa, int boton) {
        pulsar(mapa, boton);
        return siguiente(siguiente(mapa, ActUpdateServicio.class), ActMapaDetalle.class);
    }

    /** Logs in, accepts the sync's result and returns the screen it opens. */
    public <T extends Activity> T ingresarHasta(Class<T> clase) {
        return ingresarHasta(USUARIO, CLAVE, clase);
    }

    public <T extends Activity> T ingresarHasta(String usuario, String clave, Class<T> clase) {
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        ActSincronizarDataIni sincronizacion = ingresar(usuario, clave);
        aceptar(dialogoNuevo(antes));
        return siguiente(sincronizacion, clase);
    }
}
