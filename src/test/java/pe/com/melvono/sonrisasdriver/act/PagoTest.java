/*
 * Robolectric tests of the payment dialog that the map screen opens for the assigned service
 * S2002, checked against the backend object the Escenario base provides. Each test reaches the
 * dialog through abrirPago, which keeps the map activity in mapa for later reads of its current
 * service, started activities and results. The test then drives the dialog's views and checks its
 * total, its buttons, toasts and the backend rows. Rows that must shape the dialog are changed
 * before abrirPago is called.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import pe.com.melvono.sonrisasdriver.Escenario;
import pe.com.melvono.sonrisasdriver.R;

@RunWith(RobolectricTestRunner.class)
public class PagoTest extends Escenario {

    private ActMapaDetalle mapa;

    /** Logs in to the map, takes the assigned service to "on board" and opens the payment dialog. */
    private Dialog abrirPago() {
        mapa = pedirServicio(ingresarHasta(USUARIO_MAPA, CLAVE_MAPA, ActMapaDetalle.class));
        // Each paso press returns the screen to act on next, and mapa is replaced with it, so the
        // fourth press lands on the latest screen.
        for (int i = 0; i < 3; i++)
            mapa = paso(mapa, R.id.btnPrimero);
        pulsar(mapa, R.id.btnPrimero);
        // Read once right after the press; a dialog opened later, like the fare lookup, must be
        // fetched again.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A click, not a set of the checked state, so a second call on a checkbox clears it again.
     */
    private static void marcar(Dialog dialogo, int id) {
        dialogo.findViewById(id).performClick();
    }

    private static void escribir(Dialog dialogo, int id, String texto) {
        ((EditText) dialogo.findViewById(id)).setText(texto);
    }

    private static String total(Dialog dialogo) {
        return ((TextView) dialogo.findViewById(R.id.lbl_dialog_pago_monto_total)).getText().toString();
    }

    /** The fare, the waiting past the driver's limit and the extras make the total. */
    @Test
    public void totalAddsFareWaitAndExtras() {
        Dialog pago = abrirPago();
        // the passenger boarded ten minutes after the driver arrived (limit 5 min, S/ 0.50 a minute)
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        // One clock reading for both times makes the gap exactly 600000 ms, ten minutes, whatever
        // the time of the run.
        long ahora = System.currentTimeMillis();
        // The times are written after the dialog opened, and no wait shows until its box is
        // ticked, so the wait charge is worked out when that box changes.
        mapa.currentServicio.setFechaHorallego(formato.format(new Date(ahora - 600000)));
        mapa.currentServicio.setFechaHoraSube(formato.format(new Date(ahora)));
        escribir(pago, R.id.txt_dialog_pago_monto_servicio, "15.00");
        assertEquals("Total S/.15.00", total(pago));
        marcar(pago, R.id.chk_dialog_pago_bultos);
        escribir(pago, R.id.txt_dialog_pago_monto_bultos, "2.00");
        marcar(pago, R.id.chk_dialog_pago_delivery);
        escribir(pago, R.id.txt_dialog_pago_delivery, "5.00");
        // 15.00 fare + 2.00 parcels + 5.00 delivery = 22.00.
        assertEquals("Total S/.22.00", total(pago));
        marcar(pago, R.id.chk_dialog_pago_tespera);
        // Ten minutes less the five allowed leaves five at 0.50, so 2.50 more: 22.00 + 2.50 =
        // 24.50.
        assertEquals("Total S/.24.50", total(pago));
        marcar(pago, R.id.chk_dialog_pago_delivery);
        // A second click unticks delivery and takes its 5.00 off while parcels and wait stay:
        // 24.50 - 5.00 = 19.50.
        assertEquals("Total S/.19.50", total(pago));
    }

    /** The dialog's own fare lookup fills the fare with the day row. */
    @Test
    public void dialogFareLookupFillsTheFare() {
        // a night shift that has not begun: the day row applies
        backend.buscar("conductor", "in", USUARIO_MAPA).put("itn", "23:59:59");
        // Both times go on the driver's row before abrirPago, so they are in place when the
        // dialog's lookup runs.
        backend.buscar("conductor", "in", USUARIO_MAPA).put("ftn", "00:00:00");
        Dialog pago = abrirPago();
        marcar(pago, R.id.imgBt_dialog_pago_tarifario);
        Dialog tarifario = ShadowDialog.getLatestDialog();
        // escribir casts to EditText, so the origin and destination views must be text fields in
        // this layout or the cast throws.
        escribir(tarifario, R.id.sp_dialog_tarifa_origen, "Plaza de Armas");
        escribir(tarifario, R.id.sp_dialog_tarifa_destino, "Huanchaco");
        marcar(tarifario, R.id.btn_dialog_tarifa_ConsultarTarifa);
        ListView lista = (ListView) tarifario.findViewById(R.id.lst_dialog_tarifa_Tarifas);
        esperar(() -> lista.getAdapter() != null);
        assertEquals(2, lista.getAdapter().getCount());
        marcar(tarifario, R.id.btn_dialog_tarifa_ObtenerTarifa);
        assertEquals("20.00", ((EditText) pago.findViewById(R.id.txt_dialog_pago_monto_servicio)).getText().toString());
        assertEquals("Total S/.20.00", total(pago));
    }

    /** A company service must have its payment noticed before validation shows Pay. */
    @Test
    public void validationBeforeTheNoticeIsRefusedAndAfterItShowsPay() {
        // With ts set to EAP on S2002 before the dialog opens, the service needs its payment
        // noticed before validation passes.
        backend.buscar("servicio", "is", "S2002").put("ts", "EAP");
        Dialog pago = abrirPago();
        View pagar = pago.findViewById(R.id.ln_dialog_pago_boton_pago);
        assertEquals(View.GONE, pagar.getVisibility());
        escribir(pago, R.id.txt_dialog_pago_monto_servicio, "15.00");
        marcar(pago, R.id.btn_dialog_pago_valida_pago);
        esperar(() -> "No se autoriza el pago del servicio!".equals(ultimoToast()));
        assertEquals(View.GONE, pagar.getVisibility());
        marcar(pago, R.id.btn_dialog_pago_notif_pago);
        // The notice stores the fare as 15.0, Java's printing of the number 15, not the typed
        // 15.00.
        esperar(() -> "15.0".equals(backend.pagoNotificado("S2002")));
        marcar(pago, R.id.btn_dialog_pago_valida_pago);
        esperar(() -> pagar.getVisibility() == View.VISIBLE);
        assertEquals("Pago de servicio autorizado!", ultimoToast());
    }

    /** Pay posts state 07 with the amounts, the method and the points. */
    @Test
    public void payPostsFinishedStateWithTheAmounts() {
        Dialog pago = abrirPago();
        escribir(pago, R.id.txt_dialog_pago_monto_servicio, "15.00");
        marcar(pago, R.id.chk_dialog_pago_bultos);
        escribir(pago, R.id.txt_dialog_pago_monto_bultos, "2.00");
        marcar(pago, R.id.btn_dialog_pago_pagar_servicio);
        // Pay starts ActUpdateServicio; the chain is followed from the map to the sender and back
        // to a map screen before the row is read.
        ActUpdateServicio envio = siguiente(mapa, ActUpdateServicio.class);
        siguiente(envio, ActMapaDetalle.class);
        Map<String, String> servicio = backend.buscar("servicio", "is", "S2002");
        assertEquals("07", servicio.get("ie"));
        assertEquals("15.0", servicio.get("mto_se"));
        assertEquals("2.0", servicio.get("mto_bu"));
        assertEquals("0.00", servicio.get("mto_de"));
        assertEquals("Efectivo", servicio.get("frm_pa"));
        // The stored BeanServicio entry is emptied once the service is sent; the default x would
        // show if the key were gone instead.
        assertEquals("", envio.getSharedPreferences("Actual", 0).getString("BeanServicio", "x"));
    }

    /** The invoice order registers the billing data and returns OK, which hides its button. */
    @Test
    public void invoiceOrderRegistersAndReturnsOk() {
        Dialog pago = abrirPago();
        escribir(pago, R.id.txt_dialog_pago_monto_servicio, "15.00");
        marcar(pago, R.id.btn_dialog_pago_orden_facturacion);
        // A one-slot array lets the lambda hand the intent out, since lambdas capture only
        // effectively final locals.
        Intent[] abierta = new Intent[1];
        esperar(() -> {
            // getNextStartedActivity takes each intent off the shadow's queue, so the matching one
            // must be kept when it is seen.
            Intent intent = shadowOf(mapa).getNextStartedActivity();
            if (intent != null && intent.getComponent().getClassName().equals(ActOrdenFacturacion.class.getName()))
                abierta[0] = intent;
            return abierta[0] != null;
        });
        Intent pedido = abierta[0];
        ActOrdenFacturacion orden = Robolectric.buildActivity(ActOrdenFacturacion.class, pedido).setup().get();
        Escenario.escribir(orden, R.id.txtRuc, "20111222333");
        Escenario.escribir(orden, R.id.txtRazonSocial, "Medina y Asociados SAC");
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        pulsar(orden, R.id.btnRegistrarFactura);
        aceptar(dialogoNuevo(antes));
        assertEquals(Activity.RESULT_OK, shadowOf(orden).getResultCode());
        Map<String, String> factura = backend.buscar("factura", "is", "S2002");
        assertEquals("20111222333", factura.get("ruc"));
        assertEquals("C002", factura.get("ic"));
        // The result is handed back to the map by hand with the same intent, and that is what
        // hides the invoice button.
        shadowOf(mapa).receiveResult(pedido, Activity.RESULT_OK, null);
        assertEquals(View.GONE, pago.findViewById(R.id.btn_dialog_pago_orden_facturacion).getVisibility());
    }

    /** Without signal the billing query and the invoice registration say so and give the lock back. */
    @Test
    public void withoutSignalInvoiceOrderStepsShowCoverageAndKeepTheLock() {
        Dialog pago = abrirPago();
        escribir(pago, R.id.txt_dialog_pago_monto_servicio, "15.00");
        sinSenal();
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        marcar(pago, R.id.btn_dialog_pago_orden_facturacion);
        assertEquals(app.getString(R.string.msg_fueracobertura), mensaje(dialogoNuevo(antes)));
        assertTrue(bloqueoActivo());

        ActOrdenFacturacion orden = Robolectric.buildActivity(ActOrdenFacturacion.class).setup().get();
        Escenario.escribir(orden, R.id.txtRuc, "20111222333");
        antes = ShadowAlertDialog.getLatestAlertDialog();
        pulsar(orden, R.id.btnRegistrarFactura);
        assertEquals(app.getString(R.string.msg_fueracobertura), mensaje(dialogoNuevo(antes)));
        assertTrue(bloqueoActivo());
        // The registration never reached the backend, so S2002 has no factura row.
        assertNull(backend.buscar("factura", "is", "S2002"));
    }
}
