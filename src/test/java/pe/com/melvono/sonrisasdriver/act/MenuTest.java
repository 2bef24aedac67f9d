/*
 * Drives the driver's menu list after the default login: each test picks a row by position and
 * follows the screens and dialogs it opens. The positions used are 0 sanctions, 1 services, 2
 * liquidation, 3 fares, 4 messages, 5 activate or deactivate, 6 unit search, 7 key change and 8
 * invoices. Rows 0, 1, 2 and 4 go through reporte, which accepts the query screen's result dialog
 * and returns the report screen that follows. The other rows are walked step by step in their own
 * tests. Further tests cover a missing signal, a backend that is down, switching service on and
 * off, and the exit action.
 */
package pe.com.melvono.sonrisasdriver.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import greendroid.widget.ActionBarItem;

import pe.com.melvono.sonrisasdriver.Escenario;
import pe.com.melvono.sonrisasdriver.GPSService;
import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.SinchService;
import pe.com.melvono.sonrisasdriver.UbicacionService;
import pe.com.melvono.sonrisasdriver.bean.BeanTarifa;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.torlalin.android.bean.BeanMapper;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends Escenario {

    /**
     * Set before each test; the activate test swaps in a fresh menu, and elegir clicks whichever
     * menu this holds.
     */
    private ActMenuLista menu;

    @Before
    public void abrirMenu() {
        menu = ingresarHasta(ActMenuLista.class);
    }

    private void elegir(int fila) {
        ListView lista = menu.getListView();
        // Clicks position fila with the same number as its id, then runs the main looper so tasks
        // the click posted run before the test looks for their result.
        lista.performItemClick(null, fila, fila);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A query screen opened from the menu: its result is accepted and the report it opens returned. */
    private <T extends Activity> T reporte(int fila, Class<? extends Activity> consulta, Class<T> clase) {
        // Captured before the click so dialogoNuevo returns the dialog the query screen opens, not
        // an earlier one.
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        elegir(fila);
        Activity pantalla = siguiente(menu, consulta);
        aceptar(dialogoNuevo(antes));
        // The report is opened by the query screen, not by the menu, so it is looked up from
        // pantalla.
        return siguiente(pantalla, clase);
    }

    private static int filas(Activity pantalla, int lista) {
        // Counts the entries of the adapter behind the ListView with id lista on the given screen.
        return ((ListView) pantalla.findViewById(lista)).getAdapter().getCount();
    }

    @Test
    public void sanctionsReportShowsTheDriversRows() {
        ActSancionesChofer sanciones = reporte(0, ActConsultarSanciones.class, ActSancionesChofer.class);
        assertEquals(2, filas(sanciones, R.id.lstSanciones));
    }

    @Test
    public void servicesReportShowsTheFinishedService() {
        ActServiciosChofer servicios = reporte(1, ActConsultarServicios.class, ActServiciosChofer.class);
        assertEquals(1, filas(servicios, R.id.lstServicios));
    }

    @Test
    public void liquidationShowsSummaryAndDetail() {
        ActServiciosPagar resumen = reporte(2, ActConsultarServiciosPago.class, ActServiciosPagar.class);
        ListView lista = (ListView) resumen.findViewById(R.id.lstServicios);
        assertEquals(2, lista.getAdapter().getCount());
        // Opening the first of the two summary rows shows its detail screen, which lists one
        // service.
        lista.performItemClick(null, 0, 0);
        ActServiciosPagarDetalle detalle = siguiente(resumen, ActServiciosPagarDetalle.class);
        assertEquals(1, filas(detalle, R.id.lstServicios));
    }

    @Test
    public void messagesReportShowsTheDriversMessages() {
        ActReporteMsg mensajes = reporte(4, ActConsultarMensajes.class, ActReporteMsg.class);
        assertEquals(2, filas(mensajes, R.id.lstMensajes));
    }

    @Test
    public void invoiceReportShowsTheDriversInvoices() {
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        // The invoice row asks in a dialog on the menu itself, and the menu opens the report with
        // no query screen in between.
        elegir(8);
        aceptar(dialogoNuevo(antes));
        ActReporteFacturas facturas = siguiente(menu, ActReporteFacturas.class);
        assertEquals(1, filas(facturas, R.id.lstServicios));
    }

    @Test
    public void fareLookupShowsFaresAndRefusesTheSamePoint() {
        elegir(3);
        ActTarifario tarifario = siguiente(menu, ActTarifario.class);
        escribir(tarifario, R.id.spinnerOrigen, "Plaza de Armas");
        // Origin and destination differ only in letter case and are still refused as the same
        // point, before any list is filled.
        escribir(tarifario, R.id.spinnerDestino, "plaza de armas");
        pulsar(tarifario, R.id.btnConsultarTarifa);
        assertEquals("Puntos invalidos", ultimoToast());
        ListView lista = (ListView) tarifario.findViewById(R.id.lstTarifas);
        assertNull(lista.getAdapter());
        escribir(tarifario, R.id.spinnerDestino, "Aeropuerto");
        pulsar(tarifario, R.id.btnConsultarTarifa);
        // The fare list is filled asynchronously, so the test waits for an adapter before
        // counting; the second of the two fares costs 18.50.
        esperar(() -> lista.getAdapter() != null);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("18.50", ((BeanTarifa) lista.getAdapter().getItem(1)).getPrecio());
    }

    @Test
    public void unitSearchByPlateShowsUnitAndDriverPhoto() {
        elegir(6);
        ActBuscarUnidad buscar = siguiente(menu, ActBuscarUnidad.class);
        // The plate radio button is chosen before typing, so ABC-123 is searched as a plate and
        // finds unit 101.
        pulsar(buscar, R.id.buscar_rbtPlaca);
        escribir(buscar, R.id.txtunidad_buscar, "ABC-123");
        pulsar(buscar, R.id.btnBuscar_unidad);
        ActDatosUnidad unidad = siguiente(buscar, ActDatosUnidad.class);
        assertEquals("101", texto(unidad, R.id.txtUnidad));
        assertEquals("Toyota", texto(unidad, R.id.txtMarca));
        pulsar(unidad, R.id.btnVerConductor);
        ActDatosConductor conductor = siguiente(unidad, ActDatosConductor.class);
        assertEquals("Juan Pérez Quispe", texto(conductor, R.id.txt_conductor_nombre));
        ImageView foto = (ImageView) conductor.findViewById(R.id.foto_imageview);
        // The driver photo loads in the background; the wait ends once the image holds a bitmap 80
        // pixels wide.
        esperar(() -> foto.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) foto.getDrawable()).getBitmap().getWidth() == 80);
    }

    /** Opens the key change dialog with the current key and the new one typed in. */
    private Dialog cambioDeClave(String nueva) {
        // Row 7 opens a dialog on the menu, which is taken as the latest dialog.
        elegir(7);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialogo.findViewById(R.id.txt_dialog_clave_actual_clave)).setText(CLAVE);
        ((android.widget.EditText) dialogo.findViewById(R.id.txt_dialog_clave_nueva_clave)).setText(nueva);
        return dialogo;
    }

    private String claveGuardada() {
        // Reads the stored user JSON and returns its DNI field, which is where the tests find the
        // key: it is compared with CLAVE and with the new key.
        return BeanMapper.fromJson(menu.getSharedPreferences("Actual", 0).getString("BeanUsuario", ""), BeanUsuario.class).getDNI();
    }

    @Test
    public void passwordChangeRefusesShortKeysAndStoresTheNewOne() {
        // A five-digit key is refused with a toast before anything is sent.
        Dialog dialogo = cambioDeClave("12345");
        dialogo.findViewById(R.id.btn_dialog_clave_cambiar_clave).performClick();
        assertEquals("Ingrese por lo menos 6 dígitos para la nueva clave", ultimoToast());
        ((android.widget.EditText) dialogo.findViewById(R.id.txt_dialog_clave_nueva_clave)).setText("778899");
        dialogo.findViewById(R.id.btn_dialog_clave_cambiar_clave).performClick();
        esperar(() -> !dialogo.isShowing());
        // Both the backend's "dni" for USUARIO and the locally stored user take the six-digit key.
        assertEquals("778899", backend.buscar("conductor", "in", USUARIO).get("dni"));
        assertEquals("778899", claveGuardada());
    }

    /** Without signal the unit search and the invoice report say so and give the lock screen back. */
    @Test
    public void withoutSignalUnitSearchAndInvoiceReportShowCoverageAndKeepTheLock() {
        elegir(6);
        ActBuscarUnidad buscar = siguiente(menu, ActBuscarUnidad.class);
        // Signal is cut after the search screen is open, so only the search itself runs without
        // it.
        sinSenal();
        pulsar(buscar, R.id.buscar_rbtPlaca);
        escribir(buscar, R.id.txtunidad_buscar, "ABC-123");
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        pulsar(buscar, R.id.btnBuscar_unidad);
        assertEquals(app.getString(R.string.msg_fueracobertura), mensaje(dialogoNuevo(antes)));
        // After the coverage message bloqueoActivo holds again; the invoice row then gets the same
        // message and the same check.
        assertTrue(bloqueoActivo());

        antes = ShadowAlertDialog.getLatestAlertDialog();
        elegir(8);
        assertEquals(app.getString(R.string.msg_fueracobertura), mensaje(dialogoNuevo(antes)));
        assertTrue(bloqueoActivo());
    }

    /** A key change the server never received leaves the stored key as it was. */
    @Test
    public void passwordChangeThatFailsKeepsTheStoredKey() {
        Dialog dialogo = cambioDeClave("778899");
        // The backend is stopped before the change is sent, so the server never receives it, yet
        // the dialog still closes.
        backend.detener();
        dialogo.findViewById(R.id.btn_dialog_clave_cambiar_clave).performClick();
        esperar(() -> !dialogo.isShowing());
        assertEquals(CLAVE, claveGuardada());
    }

    @Test
    public void activatePostsAvailableAndOpensTheMapThenDeactivatePostsOutOfService() {
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        elegir(5);
        // Row 5 activates after confirmation: the driver state becomes 001, the map opens and
        // status_user turns A.
        aceptar(dialogoNuevo(antes));
        assertEquals("001", backend.buscar("conductor", "in", USUARIO).get("es"));
        Intent mapa = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActMapaDetalle.class.getName(), mapa.getComponent().getClassName());
        assertEquals("A", menu.getSharedPreferences("Actual", 0).getString("status_user", ""));

        // A new menu is built because the first one has started the map; with status_user now A,
        // the same row deactivates, posting 999 and setting I.
        ActMenuLista otroMenu = org.robolectric.Robolectric.buildActivity(ActMenuLista.class).setup().get();
        menu = otroMenu;
        antes = ShadowAlertDialog.getLatestAlertDialog();
        elegir(5);
        aceptar(dialogoNuevo(antes));
        assertEquals("999", backend.buscar("conductor", "in", USUARIO).get("es"));
        assertEquals("I", menu.getSharedPreferences("Actual", 0).getString("status_user", ""));
    }

    @Test
    public void exitPostsOutOfServiceStopsServicesAndClosesScreens() {
        pulsarBarra(menu, ActionBarItem.Type.Nex_Exit);
        aceptar(ShadowAlertDialog.getLatestAlertDialog());
        esperar(menu::isFinishing);
        assertEquals("999", backend.buscar("conductor", "in", USUARIO).get("es"));
        // Exit sends GPSService a start intent with the stopforegroundGPS action, then starts
        // UbicacionService and stops SinchService; the started queue is read in order, so the GPS
        // intent must come first.
        Intent parada = shadowOf(menu).getNextStartedService();
        assertEquals(GPSService.class.getName(), parada.getComponent().getClassName());
        assertEquals("pe.com.melvono.sonrisasdriver.stopforegroundGPS", parada.getAction());
        assertEquals(UbicacionService.class.getName(), shadowOf(menu).getNextStartedService().getComponent().getClassName());
        assertEquals(SinchService.class.getName(), shadowOf(menu).getNextStoppedService().getComponent().getClassName());
    }
}
