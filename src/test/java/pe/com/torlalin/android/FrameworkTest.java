/*
 * Robolectric tests of the torlalin framework classes the app builds on: how NexActivity and
 * NexListActivityTweaked route an HTTP result or an exception to dialogs and to subAccDesMensaje,
 * BeanMapper's JSON conversion, and two Utilitario helpers. Pantalla and Lista are minimal
 * subclasses whose only change is a counter bumped by subAccDesMensaje, so a test can see whether
 * and when the result action ran. Dialogs are read through ShadowAlertDialog's latest dialog, and
 * the main looper is idled after clicks so pending work runs before the checks.
 */
package pe.com.torlalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import pe.com.melvono.sonrisasdriver.Escenario;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.actividad.NexListActivityTweaked;
import pe.com.torlalin.android.bean.BeanMapper;
import pe.com.torlalin.android.http.HttpConexion;
import pe.com.torlalin.android.util.Utilitario;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    /** A screen that counts how often the result reaches it. */
    public static class Pantalla extends NexActivity {
        int acciones;

        @Override
        protected void subAccDesMensaje() {
            acciones++;
        }
    }

    /**
     * Both titles and the text are set before subHttpResultado, which reads them; idling the main
     * looper then runs any work that call left pending.
     */
    private static Pantalla resultado(int id) {
        Pantalla pantalla = Robolectric.buildActivity(Pantalla.class).setup().get();
        pantalla.setMsgOk("BIEN");
        pantalla.setMsgError("MAL");
        pantalla.setHttpResultado("texto del servidor");
        pantalla.setIdHttpResultado(id);
        pantalla.subHttpResultado();
        shadowOf(Looper.getMainLooper()).idle();
        return pantalla;
    }

    /** -1 and 1 show the text under their titles and act on OK; 2 acts at once. */
    @Test
    public void httpResultDispatch() {
        for (int id : new int[] { -1, 1 }) {
            Pantalla pantalla = resultado(id);
            AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
            // The title follows the id: the OK text for 1, the error text for -1.
            assertEquals(id == 1 ? "BIEN" : "MAL", shadowOf(dialogo).getTitle());
            assertEquals("texto del servidor", shadowOf(dialogo).getMessage());
            // Nothing has run yet; the action waits for the OK button.
            assertEquals(0, pantalla.acciones);
            dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, pantalla.acciones);
        }
        // Reset clears the loop's dialogs, so the null below shows that id 2 opens none while
        // still running the action once.
        ShadowAlertDialog.reset();
        assertEquals(1, resultado(2).acciones);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The stored user survives the JSON round trip; empty or bad text gives null. */
    @Test
    public void beanMapperRoundTripAndBadInput() {
        BeanUsuario usuario = new BeanUsuario();
        usuario.setIdNextel("51987654321");
        usuario.setIdUnidad("101");
        usuario.setTiempoLimite("5");
        BeanUsuario leido = BeanMapper.fromJson(BeanMapper.toJson(usuario, false), BeanUsuario.class);
        assertEquals("51987654321", leido.getIdNextel());
        assertEquals("101", leido.getIdUnidad());
        assertEquals("5", leido.getTiempoLimite());
        // Empty and malformed text give null rather than an exception.
        assertNull(BeanMapper.fromJson("", BeanUsuario.class));
        assertNull(BeanMapper.fromJson("{no", BeanUsuario.class));
        // A JSON string literal decodes to the bare String, quotes dropped.
        assertEquals("SI", BeanMapper.fromJson("\"SI\"", String.class));
        // With false as the second argument, the JSON holds no line break.
        assertFalse(BeanMapper.toJson(usuario, false).contains("\n"));
    }

    /** A list screen of the tweaked type that counts how often the result reaches it. */
    public static class Lista extends NexListActivityTweaked {
        int acciones;

        @Override
        protected void subAccDesMensaje() {
            acciones++;
        }
    }

    /** The exception dialog shows each new exception's text, not the first one's. */
    @Test
    public void listScreenShowsEachException() {
        Lista lista = Robolectric.buildActivity(Lista.class).setup().get();
        lista.subShowException(new Exception("primero"));
        // The first dialog is dismissed with OK before the second exception is shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        lista.subShowException(new Exception("segundo"));
        // The message is the exception's toString: class name, colon, then its own message.
        assertEquals("java.lang.Exception: segundo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** A task started from a tweaked list screen hands its result to that screen. */
    @Test
    public void tweakedListScreenReceivesTheTaskResult() {
        Lista lista = Robolectric.buildActivity(Lista.class).setup().get();
        lista.setMsgOk("BIEN");
        // An anonymous task whose fnConectar only sets id 1 and the text and returns null.
        new HttpConexion(lista, "Consultando", lista.fnTipactividad()) {
            @Override
            public String fnConectar() {
                subSetHttpResponseIdMessage(1, "hecho");
                return null;
            }
        }.execute();
        // ProgressDialog extends AlertDialog, so the wait skips a progress dialog and stops at the
        // result dialog.
        Escenario.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("hecho", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper after OK runs pending work before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lista.acciones);
    }

    /** Rounding keeps the leading zeros of the kept decimals and carries only a real overflow. */
    @Test
    public void roundingKeepsLeadingDecimalZeros() {
        assertEquals("2.3", Utilitario.fnRound("2.34", 1));
        // 1.0123 to three places keeps the zero after the point: 1.012, not 1.12.
        assertEquals("1.012", Utilitario.fnRound("1.0123", 3));
        // 3.996 to two places carries into the whole part: 4.00, both zeros kept.
        assertEquals("4.00", Utilitario.fnRound("3.996", 2));
    }

    /** The phone number loses its "+"; a SIM that stores none gives an empty number. */
    @Test
    public void phoneNumberOfASimWithoutOneIsEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telefono = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With no line number set on the shadow, the result is an empty string, not null.
        assertEquals("", Utilitario.fnNumEquipo(app));
        shadowOf(telefono).setLine1Number("+51987654321");
        // The leading + is dropped from the stored number.
        assertEquals("51987654321", Utilitario.fnNumEquipo(app));
    }
}
