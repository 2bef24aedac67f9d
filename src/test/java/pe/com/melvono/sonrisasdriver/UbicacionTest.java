/*
 * Drives the location pipeline under Robolectric. A logged-in map screen starts GPSService and
 * UbicacionService, and GPS fixes are fed in through the shadow LocationManager. The tests check
 * the single GRUbicacion row in the local SQLite file and the TLOCATIONANDROID rows that reach the
 * SQL Server instance held in sqlServer. Setup creates and starts the GPS collector at once but
 * only builds the uploader, so each test decides when an upload runs by calling create and
 * startCommand itself. The tests also cover the restart mode both services return, and check that
 * stopping them, directly or through the menu's exit, leaves no listener writing rows.
 */
package pe.com.melvono.sonrisasdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import greendroid.widget.ActionBarItem;

import pe.com.melvono.sonrisasdriver.act.ActMapaDetalle;
import pe.com.melvono.sonrisasdriver.act.ActMenuLista;
import standin.SqlServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class UbicacionTest extends Escenario {

    /**
     * Opened fresh before each test and closed after it by detenerSqlServer; esperarFilas polls
     * its TLOCATIONANDROID rows.
     */
    private SqlServerStandIn sqlServer;
    private ActMapaDetalle mapa;
    /**
     * Already created and started with start id 1 by setup, so tests only restart or stop it.
     */
    private ServiceController<GPSService> gps;
    /**
     * Only built in setup: the uploader does nothing until a test calls create and startCommand on
     * it.
     */
    private ServiceController<UbicacionService> ubicacion;
    /**
     * The intents the map itself started, kept so the services can be started again with exactly
     * those intents.
     */
    private Intent inicioGps;
    private Intent inicioUbicacion;

    @Before
    public void abrirMapa() throws Exception {
        sqlServer = new SqlServerStandIn(SqlServerStandIn.PUERTO);
        // The number the uploader sends; uploaderTickSendsTheRowToSqlServer expects it in CELULAR
        // as 51911122233, without the plus sign.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+51911122233");
        mapa = ingresarHasta(USUARIO_MAPA, CLAVE_MAPA, ActMapaDetalle.class);
        // the map starts both services; the host runs them
        inicioGps = servicioIniciado(GPSService.class);
        // servicioIniciado drops every intent it passes over, so looking up GPSService first
        // leaves the UbicacionService intent in the queue only if the map started the GPS service
        // before the other one.
        inicioUbicacion = servicioIniciado(UbicacionService.class);
        gps = Robolectric.buildService(GPSService.class, inicioGps).create().startCommand(0, 1);
        ubicacion = Robolectric.buildService(UbicacionService.class, inicioUbicacion);
    }

    @After
    public void detenerSqlServer() throws Exception {
        sqlServer.detener();
    }

    /**
     * Pops intents off the app's started-service queue until one targets clase and returns it;
     * intents for other classes are consumed on the way, and an empty queue fails the test with an
     * AssertionError naming the class.
     */
    private Intent servicioIniciado(Class<?> clase) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(clase.getName()))
                return intent;
        }
        throw new AssertionError(clase + " not started");
    }

    /**
     * Feeds one GPS-provider fix at the given point with speed 8.5, which the upload test reads
     * back as VELOCIDAD "8.5".
     */
    private void fijar(double latitud, double longitud) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitud);
        fix.setLongitude(longitud);
        fix.setSpeed(8.5f);
        // a fix a second after the last one (the listeners ask for one every second)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The time fields are set after idling so they carry the clock as advanced by idleFor; set
        // before it, the fix would carry the previous fix's time.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        esperar(() -> true);
    }

    /**
     * Returns the GRUbicacion row count as text in slot 0 and the first row's latitude and
     * longitude in slots 1 and 2; with no rows the coordinates stay null.
     */
    private String[] ubicacionGuardada() {
        SQLiteDatabase db = app.openOrCreateDatabase("sonrisasdriver.db", 0, null);
        Cursor c = db.rawQuery("select latitud, longitud, velocidad from GRUbicacion", null);
        String[] fila = new String[] { String.valueOf(c.getCount()), null, null };
        if (c.moveToFirst()) {
            fila[1] = c.getString(0);
            fila[2] = c.getString(1);
        }
        c.close();
        db.close();
        return fila;
    }

    @Test
    public void locationFixIsKeptInOneRow() {
        // Two fixes in a row leave one row holding the newest point; the second latitude -8.1200
        // reads back as "-8.12" because the stored number comes back as text without trailing
        // zeros.
        fijar(-8.1115, -79.0281);
        assertEquals("1", ubicacionGuardada()[0]);
        assertEquals("-8.1115", ubicacionGuardada()[1]);
        fijar(-8.1200, -79.0300);
        assertEquals("1", ubicacionGuardada()[0]);
        assertEquals("-8.12", ubicacionGuardada()[1]);
    }

    /** Waits for the rows without running the main thread: the upload runs on its own thread. */
    private void esperarFilas(int filas) throws InterruptedException {
        // Polls every 30 ms for up to 20 seconds, then asserts the exact count, so both a timeout
        // and an extra row fail.
        long fin = System.currentTimeMillis() + 20000;
        while (sqlServer.filas("TLOCATIONANDROID").size() < filas && System.currentTimeMillis() < fin)
            Thread.sleep(30);
        assertEquals(filas, sqlServer.filas("TLOCATIONANDROID").size());
    }

    @Test
    public void uploaderTickSendsTheRowToSqlServer() throws Exception {
        fijar(-8.1115, -79.0281);
        // The fix is stored before the uploader starts, so its first start sends that row: IDMOVIL
        // 102 plus the coordinates and speed given to fijar.
        ubicacion.create().startCommand(0, 1);
        esperarFilas(1);
        Map<String, String> fila = sqlServer.filas("TLOCATIONANDROID").get(0);
        assertEquals("102", fila.get("IDMOVIL"));
        assertEquals("-8.1115", fila.get("LATITUD"));
        assertEquals("-79.0281", fila.get("LONGITUD"));
        assertEquals("8.5", fila.get("VELOCIDAD"));
        assertEquals("51911122233", fila.get("CELULAR"));

        // a SIM that does not store its number: the row still goes, without one
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(null);
        // A second start command, with start id 2, triggers another upload that adds a second row
        // rather than replacing the first.
        ubicacion.startCommand(0, 2);
        esperarFilas(2);
        assertEquals("", sqlServer.filas("TLOCATIONANDROID").get(1).get("CELULAR"));
        ubicacion.destroy();
    }

    /**
     * Both services ask to be restarted with their start intents, whatever the start id; a second
     * start of the GPS collector leaves no listener behind once it stops.
     */
    @Test
    public void servicesRestartWithTheirStartIntentsAndStopEveryListener() {
        // Start id 4 comes on top of the start id 1 that setup delivered, so the GPS collector has
        // been started twice before it is destroyed.
        assertEquals(Service.START_REDELIVER_INTENT, gps.get().onStartCommand(inicioGps, 0, 4));
        assertEquals(Service.START_REDELIVER_INTENT, ubicacion.create().get().onStartCommand(inicioUbicacion, 0, 4));
        ubicacion.destroy();
        gps.destroy();
        // No fix was given before this one, so any row now could only come from a listener that
        // outlived destroy; the expected count is zero.
        fijar(-8.2, -79.1);
        assertEquals("0", ubicacionGuardada()[0]);
    }

    @Test
    public void menuStopActionsStopBothServices() {
        ubicacion.create().startCommand(0, 1);
        // Back from the map returns to the menu, whose exit action, once confirmed, queues the
        // intents picked up below.
        mapa.onBackPressed();
        ActMenuLista menu = siguiente(mapa, ActMenuLista.class);
        pulsarBarra(menu, ActionBarItem.Type.Nex_Exit);
        aceptar(ShadowAlertDialog.getLatestAlertDialog());
        esperar(menu::isFinishing);
        // The intents the exit queued are handed to the running controllers with start id 2, and
        // each service must answer by calling stopSelf.
        gps.withIntent(servicioIniciado(GPSService.class)).startCommand(0, 2);
        ubicacion.withIntent(servicioIniciado(UbicacionService.class)).startCommand(0, 2);
        assertTrue(shadowOf(gps.get()).isStoppedBySelf());
        assertTrue(shadowOf(ubicacion.get()).isStoppedBySelf());
        gps.destroy();
        ubicacion.destroy();
        // As in the restart test, zero rows after a fix shows that no listener survived.
        fijar(-8.2, -79.1);
        assertEquals("0", ubicacionGuardada()[0]);
    }
}
