package pe.com.melvono.sonrisasdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import greendroid.widget.ActionBarItem;

import pe.com.melvono.sonrisasdriver.act.ActConsultarServicio;
import pe.com.melvono.sonrisasdriver.act.ActMapaDetalle;
import pe.com.melvono.sonrisasdriver.act.ActMenuLista;
import pe.com.melvono.sonrisasdriver.act.ActRegistroGCM;
import pe.com.melvono.sonrisasdriver.bean.BeanServicio;
import pe.com.torlalin.android.bean.BeanMapper;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends Escenario {

    /**
     * Google's part: the message reaches the receiver the manifest declares, which starts the
     * app's GCMIntentService; the host runs that service.
     */
    private void entregar(String... extras) {
        Intent mensaje = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        for (int i = 0; i < extras.length; i += 2)
            mensaje.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(mensaje);
        esperar(() -> true);
        Intent servicio = shadowOf(app).getNextStartedService();
        while (!servicio.getComponent().getClassName().equals(GCMIntentService.class.getName()))
            servicio = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GCMIntentService.class, servicio).create().startCommand(0, 1);
        esperar(() -> true);
    }

    private ActMapaDetalle mapa() {
        return ingresarHasta(USUARIO_MAPA, CLAVE_MAPA, ActMapaDetalle.class);
    }

    @Test
    public void registrationPostsTheIdAndReturnsToTheMenu() {
        ActMenuLista menu = ingresarHasta(ActMenuLista.class);
        pulsarBarra(menu, ActionBarItem.Type.Compose);
        ActRegistroGCM registro = siguiente(menu, ActRegistroGCM.class);
        siguiente(registro, ActMenuLista.class);
        String id = backend.buscar("conductor", "in", USUARIO).get("ir");
        assertFalse(id.isEmpty());
        assertEquals(id, registro.getSharedPreferences("Actual", 0).getString("registration_id", ""));
    }

    /** With no stored user the registration fails without closing the app and the menu is opened. */
    @Test
    public void registrationWithoutStoredUserReturnsToTheMenu() {
        ActMenuLista menu = ingresarHasta(ActMenuLista.class);
        menu.getSharedPreferences("Actual", 0).edit().putString("BeanUsuario", "").commit();
        pulsarBarra(menu, ActionBarItem.Type.Compose);
        ActRegistroGCM registro = siguiente(menu, ActRegistroGCM.class);
        abierta(registro, ActMenuLista.class);
        assertEquals("", registro.getSharedPreferences("Actual", 0).getString("registration_id", ""));
    }

    @Test
    public void automaticServiceShowsOnTheMap() {
        ActMapaDetalle mapa = mapa();
        BeanServicio servicio = new BeanServicio();
        servicio.setIdServicio("S3003");
        servicio.setIdCliente("CL01");
        servicio.setNombreCliente("Ana Torres");
        servicio.setDireccionRecojo("Av. España 123");
        servicio.setEsAutomatico("S");
        servicio.setIdEstadoServicio("01");
        entregar("tipo", "A", "msg", "Nuevo servicio", "clie", "Ana Torres", "fec", "12/12/2026 10:00:00",
                "servicio", BeanMapper.toJson(servicio, false));
        esperar(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);
        mapa = siguiente(mapa, ActMapaDetalle.class);
        assertEquals("APP: S3003", texto(mapa, R.id.txtServicio));
        assertEquals("CONFIRMAR", texto(mapa, R.id.btnPrimero));
    }

    @Test
    public void cancellationOfTheCurrentServiceClearsIt() {
        ActMapaDetalle mapa = pedirServicio(mapa());
        entregar("tipo", "C", "msg", "Servicio cancelado", "clie", "Rosa Medina", "fec", "12/12/2026 10:00:00", "servicio", "S2002");
        mapa = siguiente(mapa, ActMapaDetalle.class);
        assertEquals("", mapa.getSharedPreferences("Actual", 0).getString("BeanServicio", "x"));
        assertEquals(View.VISIBLE, mapa.findViewById(R.id.linConsultaServicio).getVisibility());
    }

    @Test
    public void paymentAuthorisationShowsPay() {
        backend.buscar("servicio", "is", "S2002").put("ts", "EAP");
        ActMapaDetalle mapa = pedirServicio(mapa());
        for (int i = 0; i < 3; i++)
            mapa = paso(mapa, R.id.btnPrimero);
        pulsar(mapa, R.id.btnPrimero);
        Dialog pago = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, pago.findViewById(R.id.ln_dialog_pago_boton_pago).getVisibility());
        entregar("tipo", "P", "msg", "Pago autorizado", "servicio", "S2002", "autorizacion", "SI");
        esperar(() -> pago.findViewById(R.id.ln_dialog_pago_boton_pago).getVisibility() == View.VISIBLE);
        assertEquals("Pago de servicio autorizado!", ultimoToast());
    }

    @Test
    public void manualMessageOpensTheServiceQuery() {
        ActMapaDetalle mapa = mapa();
        entregar("tipo", "M", "msg", "Servicio manual", "clie", "Rosa Medina", "fec", "12/12/2026 10:00:00");
        siguiente(mapa, ActConsultarServicio.class);
    }
}
