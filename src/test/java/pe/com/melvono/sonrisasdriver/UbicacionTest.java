package pe.com.melvono.sonrisasdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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

    private SqlServerStandIn sqlServer;
    private ActMapaDetalle mapa;
    private ServiceController<GPSService> gps;
    private ServiceController<UbicacionService> ubicacion;

    @Before
    public void abrirMapa() throws Exception {
        sqlServer = new SqlServerStandIn(SqlServerStandIn.PUERTO);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+51911122233");
        mapa = ingresarHasta(USUARIO_MAPA, CLAVE_MAPA, ActMapaDetalle.class);
        // the map starts both services; the host runs them
        gps = Robolectric.buildService(GPSService.class, servicioIniciado(GPSService.class)).create().startCommand(0, 1);
        ubicacion = Robolectric.buildService(UbicacionService.class, servicioIniciado(UbicacionService.class));
    }

    @After
    public void detenerSqlServer() throws Exception {
        sqlServer.detener();
    }

    private Intent servicioIniciado(Class<?> clase) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(clase.getName()))
                return intent;
        }
        throw new AssertionError(clase + " not started");
    }

    private void fijar(double latitud, double longitud) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitud);
        fix.setLongitude(longitud);
        fix.setSpeed(8.5f);
        // a fix a second after the last one (the listeners ask for one every second)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        esperar(() -> true);
    }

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
        fijar(-8.1115, -79.0281);
        assertEquals("1", ubicacionGuardada()[0]);
        assertEquals("-8.1115", ubicacionGuardada()[1]);
        fijar(-8.1200, -79.0300);
        assertEquals("1", ubicacionGuardada()[0]);
        assertEquals("-8.12", ubicacionGuardada()[1]);
    }

    @Test
    public void uploaderTickSendsTheRowToSqlServer() {
        fijar(-8.1115, -79.0281);
        ubicacion.create().startCommand(0, 1);
        esperar(() -> sqlServer.filas("TLOCATIONANDROID").size() > 0);
        Map<String, String> fila = sqlServer.filas("TLOCATIONANDROID").get(0);
        assertEquals("102", fila.get("IDMOVIL"));
        assertEquals("-8.1115", fila.get("LATITUD"));
        assertEquals("-79.0281", fila.get("LONGITUD"));
        assertEquals("8.5", fila.get("VELOCIDAD"));
        assertEquals("51911122233", fila.get("CELULAR"));
    }

    @Test
    public void menuStopActionsStopBothServices() {
        ubicacion.create().startCommand(0, 1);
        mapa.onBackPressed();
        ActMenuLista menu = siguiente(mapa, ActMenuLista.class);
        pulsarBarra(menu, ActionBarItem.Type.Nex_Exit);
        aceptar(ShadowAlertDialog.getLatestAlertDialog());
        esperar(menu::isFinishing);
        gps.withIntent(servicioIniciado(GPSService.class)).startCommand(0, 2);
        ubicacion.withIntent(servicioIniciado(UbicacionService.class)).startCommand(0, 2);
        assertTrue(shadowOf(gps.get()).isStoppedBySelf());
        assertTrue(shadowOf(ubicacion.get()).isStoppedBySelf());
        gps.destroy();
        ubicacion.destroy();
        fijar(-8.2, -79.1);
        assertEquals("0", ubicacionGuardada()[0]);
    }
}
