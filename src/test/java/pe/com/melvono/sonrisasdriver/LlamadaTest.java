package pe.com.melvono.sonrisasdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallState;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pe.com.melvono.sonrisasdriver.act.ActMapaDetalle;
import pe.com.melvono.sonrisasdriver.act.ActRecepcionLlamada;

@RunWith(RobolectricTestRunner.class)
public class LlamadaTest extends Escenario {

    private ActMapaDetalle mapa;
    /** The second client, playing the current service's customer. */
    private SinchClient cliente;
    private final Call[] entrante = new Call[1];

    @Before
    public void servicioConfirmado() {
        mapa = paso(pedirServicio(ingresarHasta(USUARIO_MAPA, CLAVE_MAPA, ActMapaDetalle.class)), R.id.btnPrimero);
        cliente = new SinchClient(app, "CL03");
        cliente.getCallClient().addCallClientListener((callClient, call) -> entrante[0] = call);
        cliente.start();
    }

    @After
    public void colgarCliente() {
        cliente.terminate();
    }

    private void pasar(Duration tiempo) {
        shadowOf(Looper.getMainLooper()).idleFor(tiempo);
    }

    @Test
    public void driverCallsTheClientWhoAnswersAndEitherSideHangsUp() {
        assertEquals(View.VISIBLE, mapa.findViewById(R.id.linLlamadaIzquierda).getVisibility());
        pulsar(mapa, R.id.linLlamadaIzquierda);
        esperar(() -> entrante[0] != null);
        assertEquals(USUARIO_MAPA, entrante[0].getRemoteUserId());
        assertEquals("Rosa Medina", texto(mapa, R.id.remoteUser));
        entrante[0].answer();
        esperar(() -> "ESTABLISHED".equals(texto(mapa, R.id.callState)));
        pasar(Duration.ofSeconds(2));
        entrante[0].hangup();
        esperar(() -> true);
        pasar(Duration.ofSeconds(1));
        assertEquals(View.GONE, mapa.findViewById(R.id.linLlamada).getVisibility());

        entrante[0] = null;
        pulsar(mapa, R.id.linLlamadaIzquierda);
        esperar(() -> entrante[0] != null);
        entrante[0].answer();
        esperar(() -> "ESTABLISHED".equals(texto(mapa, R.id.callState)));
        pulsar(mapa, R.id.linImgEndCall);
        esperar(() -> entrante[0].getState() == CallState.ENDED);
        assertEquals(CallEndCause.HUNG_UP, entrante[0].getDetails().getEndCause());
    }

    private Call saliente;

    private ActivityController<ActRecepcionLlamada> recibirLlamada() {
        saliente = cliente.getCallClient().callUser(USUARIO_MAPA);
        Intent[] pantalla = new Intent[1];
        esperar(() -> (pantalla[0] = shadowOf(app).getNextStartedActivity()) != null
                && pantalla[0].getComponent().getClassName().equals(ActRecepcionLlamada.class.getName()));
        assertEquals(saliente.getCallId(), pantalla[0].getStringExtra("CALL_ID"));
        return Robolectric.buildActivity(ActRecepcionLlamada.class, pantalla[0]).setup();
    }

    @Test
    public void incomingCallRingsAnswersAndDeclines() {
        ActRecepcionLlamada recepcion = recibirLlamada().get();
        esperar(() -> "Rosa Medina".equals(texto(recepcion, R.id.remoteUser)));
        pulsar(recepcion, R.id.answerButton);
        assertEquals("ESTABLISHED", texto(recepcion, R.id.callState));
        assertEquals(CallState.ESTABLISHED, saliente.getState());
        assertEquals(View.VISIBLE, recepcion.findViewById(R.id.callDuration).getVisibility());
        pulsar(recepcion, R.id.declineButton);
        assertTrue(recepcion.isFinishing());
        assertEquals(CallEndCause.HUNG_UP, saliente.getDetails().getEndCause());

        ActivityController<ActRecepcionLlamada> otra = recibirLlamada();
        pulsar(otra.get(), R.id.declineButton);
        assertTrue(otra.get().isFinishing());
        assertEquals(CallEndCause.DENIED, saliente.getDetails().getEndCause());
        // the closed screen gives its binding to the call service back
        otra.pause().stop().destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(otra.get()));
    }
}
