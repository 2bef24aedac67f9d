/*
 * Covers the login screen: a successful login with the default driver and the data it syncs into
 * SQLite, refusals for a wrong key and an empty field, the settings screen reached from the login
 * bar, and the update download. The update test swaps AsyncTask's executor for a
 * PausedExecutorService, so the download runs only when esperarInstalador calls runAll. That pause
 * lets the test see the progress dialog and rotate the screen before the installer starts.
 */
package pe.com.melvono.sonrisasdriver.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import greendroid.widget.ActionBarItem;

import pe.com.melvono.sonrisasdriver.Escenario;
import pe.com.melvono.sonrisasdriver.R;

@RunWith(RobolectricTestRunner.class)
public class IngresoTest extends Escenario {

    /**
     * Counts the rows of tabla in the app's local database; the name goes straight into the SQL,
     * so it must be a real table name.
     */
    private int filas(String tabla) {
        SQLiteDatabase db = app.openOrCreateDatabase("sonrisasdriver.db", 0, null);
        Cursor c = db.rawQuery("select count(*) from " + tabla, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    /** The data file's driver logs in; the sync fills the tables and, out of service, opens the menu. */
    @Test
    public void driverLogsInAndReachesTheMenu() {
        ActMenuLista menu = ingresarHasta(ActMenuLista.class);
        // The sync's rows for this driver are 2 messages, 3 general rows and 2 sanctions; the
        // menu's 9 entries are the positions 0 to 8 that MenuTest selects.
        assertEquals(2, filas("GRMensaje"));
        assertEquals(3, filas("GRGeneral"));
        assertEquals(2, filas("GRSancion"));
        assertEquals("I", menu.getSharedPreferences("Actual", 0).getString("status_user", ""));
        assertTrue(menu.getListView().getAdapter().getCount() == 9);
    }

    /** A wrong key shows the server's message and the login screen stays. */
    @Test
    public void wrongKeyShowsTheServersMessage() {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        escribir(login, R.id.txtUsuario, USUARIO);
        escribir(login, R.id.txtPassword, "99999999");
        pulsar(login, R.id.btnEntrar);
        // No alert was captured before the tap, so null is passed as the earlier dialog.
        AlertDialog dialogo = dialogoNuevo(null);
        assertEquals("Usuario o clave incorrectos", mensaje(dialogo));
        aceptar(dialogo);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /** An empty field is refused before anything is sent. */
    @Test
    public void emptyFieldAsksForTheData() {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        escribir(login, R.id.txtUsuario, USUARIO);
        // Only the user is typed; the password stays empty.
        pulsar(login, R.id.btnEntrar);
        assertEquals(login.getString(R.string.actlogin_dlgingdatos), ultimoToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** The settings open from the login screen and keep the connection type chosen. */
    @Test
    public void settingsOpenFromLoginAndKeepTheConnectionType() {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        pulsarBarra(login, ActionBarItem.Type.Settings);
        ActPreferencias preferencias = siguiente(login, ActPreferencias.class);
        ListPreference tipo = (ListPreference) preferencias.findPreference(preferencias.getString(R.string.keypre_tipconeccion));
        // Connection type "0" is summarised as HTTP and "1" as Bluetooth, so the summary follows
        // the stored value.
        assertEquals("HTTP", tipo.getSummary());
        tipo.setValue("1");
        assertEquals("Bluetooth", tipo.getSummary());
        preferencias.onBackPressed();
        ActLogin otraVez = siguiente(preferencias, ActLogin.class);
        pulsarBarra(otraVez, ActionBarItem.Type.Settings);
        ActPreferencias deNuevo = siguiente(otraVez, ActPreferencias.class);
        // The value is read from the default shared preferences with "0" as the fallback, so "1"
        // here proves the choice was written and not only shown.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString(deNuevo.getString(R.string.keypre_tipconeccion), "0"));
        assertEquals("Bluetooth", deNuevo.findPreference(deNuevo.getString(R.string.keypre_tipconeccion)).getSummary());
    }

    /** Waits for the update's download to start the installer. */
    private void esperarInstalador(PausedExecutorService descarga) {
        // Runs every background step queued on the paused executor, which is the only way the
        // download makes progress in this test.
        descarga.runAll();
        // A one-slot array lets the lambda hand out the started intent, since a lambda cannot
        // assign a local variable.
        Intent[] instalar = new Intent[1];
        esperar(() -> (instalar[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The installer is a VIEW intent on the package-archive MIME type.
        assertEquals(Intent.ACTION_VIEW, instalar[0].getAction());
        assertEquals("application/vnd.android.package-archive", instalar[0].getType());
    }

    /**
     * The update shows its progress until the download starts the installer; when the screen turns
     * meanwhile, the download goes on for the new screen.
     */
    @Test
    public void updateShowsItsProgressAndGoesOnAcrossARotation() {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        pulsarBarra(login, ActionBarItem.Type.Settings);
        ActivityController<ActPreferencias> preferencias = Robolectric.buildActivity(ActPreferencias.class, abierta(login, ActPreferencias.class)).setup();
        // the download runs when the test says so
        PausedExecutorService descarga = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(descarga);
        Preference actualizar = preferencias.get().findPreference(preferencias.get().getString(R.string.keypre_actualizar));
        // The click is delivered through the preference's own listener, the same path a tap takes.
        actualizar.getOnPreferenceClickListener().onPreferenceClick(actualizar);
        Dialog progreso = ShadowDialog.getLatestDialog();
        assertTrue(progreso instanceof ProgressDialog && progreso.isShowing());
        esperarInstalador(descarga);
        assertFalse(progreso.isShowing());

        // A second download is queued but not run; recreating the screen before runAll means the
        // download has to finish for the new activity and still start the installer.
        actualizar.getOnPreferenceClickListener().onPreferenceClick(actualizar);
        preferencias.recreate();
        esperarInstalador(descarga);
    }
}
