/*
 * Exercises the driver's map screen after logging in with the map user. It covers asking for a
 * service, the button-driven state workflow, rejecting, a service taken by another unit, street
 * services, freeing the unit, stops and map markers. Most actions open a sending screen,
 * ActUpdateServicio or ActUpdateEstado, that posts to the backend and then returns a new
 * ActMapaDetalle. Tests therefore reassign mapa to the returned screen before reading it again.
 * Results are checked on screen, in the backend's records and in the "BeanServicio" entry of the
 * "Actual" preferences.
 */
package pe.com.melvono.sonrisasdriver.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import greendroid.widget.ActionBarItem;

import pe.com.melvono.sonrisasdriver.Escenario;
import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.bean.BeanParada;
import pe.com.melvono.sonrisasdriver.dal.DalGeneral;

@RunWith(RobolectricTestRunner.class)
public class MapaTest extends Escenario {

    /**
     * Replaced by each new map screen a step returns, so assertions read the screen now showing.
     */
    private ActMapaDetalle mapa;

    @Before
    public void abrirMapa() {
        mapa = ingresarHasta(USUARIO_MAPA, CLAVE_MAPA, ActMapaDetalle.class);
    }

    @Test
    public void askedServiceShowsOnTheCard() {
        // Before any service is asked for, the query card is shown.
        assertEquals(View.VISIBLE, mapa.findViewById(R.id.linConsultaServicio).getVisibility());
        ActMapaDetalle anterior = mapa;
        mapa = pedirServicio(mapa);
        assertEquals("BASE: S2002", texto(mapa, R.id.txtServicio));
        assertEquals("Cliente: Rosa Medina", texto(mapa, R.id.txtCliente));
        assertEquals("CONFIRMAR", texto(mapa, R.id.btnPrimero));
        // the query gave the lock screen back; the closed map gave its binding to the call service back
        assertTrue(bloqueoActivo());
        // The old map activity is the ServiceConnection it bound with, so finding it among the
        // unbound connections shows it unbound when it closed.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(anterior));
    }

    /** A workflow step with no stored service sends nothing and opens the map again. */
    @Test
    public void stepWithoutStoredServiceReturnsToTheMap() {
        mapa = pedirServicio(mapa);
        pulsar(mapa, R.id.btnPrimero);
        // the stored service is gone before the sending screen opens (a cancellation, say)
        mapa.getSharedPreferences("Actual", 0).edit().putString("BeanServicio", "").commit();
        ActUpdateServicio envio = siguiente(mapa, ActUpdateServicio.class);
        siguiente(envio, ActMapaDetalle.class);
        assertEquals("No se pudo actualizar el servicio.", ultimoToast());
        // State "01" is unchanged because nothing reached the backend.
        assertEquals("01", estado("S2002"));
    }

    /**
     * Looks up the backend service record whose "is" field equals servicio and returns its "ie"
     * field, the value the tests compare with state codes such as "01" and "05".
     */
    private String estado(String servicio) {
        return backend.buscar("servicio", "is", servicio).get("ie");
    }

    /**
     * The JSON of the current service, or empty once a step has cleared it.
     */
    private String servicioGuardado() {
        return mapa.getSharedPreferences("Actual", 0).getString("BeanServicio", "");
    }

    @Test
    public void confirmArrivedAndOnBoardPostTheirStates() {
        mapa = pedirServicio(mapa);
        // Each tap of the primary button posts the next state and relabels it: CONFIRMAR posts 05,
        // LLEGA PUNTO posts 09, and SUBE PASAJERO posts 02 and leaves TERMINAR.
        mapa = paso(mapa, R.id.btnPrimero);
        assertEquals("05", estado("S2002"));
        assertEquals("LLEGA PUNTO", texto(mapa, R.id.btnPrimero));
        mapa = paso(mapa, R.id.btnPrimero);
        assertEquals("09", estado("S2002"));
        assertEquals("SUBE PASAJERO", texto(mapa, R.id.btnPrimero));
        mapa = paso(mapa, R.id.btnPrimero);
        assertEquals("02", estado("S2002"));
        assertEquals("TERMINAR", texto(mapa, R.id.btnPrimero));
    }

    @Test
    public void rejectPostsRejectedAndClearsTheCard() {
        mapa = pedirServicio(mapa);
        // The second button rejects after a confirmation dialog, which posts 06 and clears both
        // the stored service and the card.
        pulsar(mapa, R.id.btnSegundo);
        aceptar(ShadowAlertDialog.getLatestAlertDialog());
        ActUpdateServicio envio = siguiente(mapa, ActUpdateServicio.class);
        mapa = siguiente(envio, ActMapaDetalle.class);
        assertEquals("06", estado("S2002"));
        assertEquals("", servicioGuardado());
        assertEquals(View.GONE, mapa.findViewById(R.id.linServicio).getVisibility());
    }

    @Test
    public void serviceTakenByAnotherUnitIsClearedWithTheServersMessage() {
        mapa = pedirServicio(mapa);
        // Reassigns the service in the backend to unit 101, not the logged-in driver's 102, so the
        // server refuses the confirmation.
        backend.buscar("servicio", "is", "S2002").put("iu", "101");
        // The last alert before the tap is kept so dialogoNuevo can pick the error shown after it.
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        pulsar(mapa, R.id.btnPrimero);
        ActUpdateServicio envio = siguiente(mapa, ActUpdateServicio.class);
        AlertDialog error = dialogoNuevo(antes);
        assertEquals("El servicio ya fue tomado por otra unidad.", mensaje(error));
        aceptar(error);
        mapa = siguiente(envio, ActMapaDetalle.class);
        // The refused step leaves the state at 01 but still clears the stored service.
        assertEquals("01", estado("S2002"));
        assertEquals("", servicioGuardado());
    }

    @Test
    public void streetServiceIsRegisteredAndShown() {
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        pulsar(mapa, R.id.btnServicioC);
        ActServicioCalle calle = siguiente(mapa, ActServicioCalle.class);
        aceptar(dialogoNuevo(antes));
        mapa = siguiente(calle, ActMapaDetalle.class);
        // The card shows "Servicio: " followed by the new id; stripping the prefix gives the key
        // for the backend lookup.
        String id = texto(mapa, R.id.txtServicio).replace("Servicio: ", "");
        // The new service belongs to unit 102, starts at the TERMINAR step, and bloqueoActivo
        // holds again afterwards.
        assertEquals("102", backend.buscar("servicio", "is", id).get("iu"));
        assertEquals("TERMINAR", texto(mapa, R.id.btnPrimero));
        assertTrue(bloqueoActivo());
    }

    @Test
    public void freeingTheUnitPostsState003() {
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        pulsar(mapa, R.id.btnLiberarU);
        ActUpdateEstado envio = siguiente(mapa, ActUpdateEstado.class);
        aceptar(dialogoNuevo(antes));
        siguiente(envio, ActMapaDetalle.class);
        // The driver record found by USUARIO_MAPA under "in" carries "003" in "es" once the unit
        // is freed.
        assertEquals("003", backend.buscar("conductor", "in", USUARIO_MAPA).get("es"));
    }

    @Test
    public void stopRecordsItsStartAndEnd() {
        mapa = pedirServicio(mapa);
        // Three steps bring the service to the on-board stage, where the stop button is used.
        mapa = paso(mapa, R.id.btnPrimero);
        mapa = paso(mapa, R.id.btnPrimero);
        mapa = paso(mapa, R.id.btnPrimero);
        pulsar(mapa, R.id.btnParada);
        Dialog parada = ShadowDialog.getLatestDialog();
        // The dialog's single button both starts and ends the stop: the first tap records the
        // start and relabels it TERMINAR, the second records the end.
        parada.findViewById(R.id.btn_dialog_parada_ok).performClick();
        assertEquals("TERMINAR", ((TextView) parada.findViewById(R.id.btn_dialog_parada_ok)).getText().toString());
        parada.findViewById(R.id.btn_dialog_parada_ok).performClick();
        // Exactly one stop is listed, with both its start and its end dates filled in.
        assertEquals(1, mapa.currentServicio.getListDetaParadas().size());
        BeanParada registrada = mapa.currentServicio.getListDetaParadas().get(0);
        assertFalse(registrada.getFechaParada().isEmpty());
        assertFalse(registrada.getFechaContinuar().isEmpty());
    }

    /** The unit and the pickup point are marked; the bar's re-centre follows the last position. */
    @Test
    public void markersAndReCentre() throws Exception {
        mapa = pedirServicio(mapa);
        GoogleMap google = ((MapFragment) mapa.getFragmentManager().findFragmentById(R.id.map)).getMap();
        List<Marker> marcas = google.getMarkers();
        // The two markers come in this order: the unit's car at its position, then the passenger
        // at the pickup point -8.120, -79.040.
        assertEquals(2, marcas.size());
        assertEquals(R.drawable.car, marcas.get(0).getIconResource());
        assertEquals(-8.111753, marcas.get(0).getPosition().latitude, 1e-9);
        assertEquals(R.drawable.male, marcas.get(1).getIconResource());
        assertEquals(-8.120, marcas.get(1).getPosition().latitude, 1e-9);
        assertEquals(-79.040, marcas.get(1).getPosition().longitude, 1e-9);

        // Inserts a newer GPS position straight into the local table; the re-centre reads it and
        // moves the camera to -8.1000, -79.0100 without adding a marker, so the count stays 2.
        new DalGeneral(mapa).fnInsPosicionGPS("12/12/2026 10:00:00", "-8.1000", "-79.0100", "0.0");
        pulsarBarra(mapa, ActionBarItem.Type.LocateMyself);
        assertEquals(-8.1, google.getCameraTarget().latitude, 1e-9);
        assertEquals(-79.01, google.getCameraTarget().longitude, 1e-9);
        assertEquals(2, google.getMarkers().size());
    }
}
