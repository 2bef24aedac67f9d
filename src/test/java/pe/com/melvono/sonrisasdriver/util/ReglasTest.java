package pe.com.melvono.sonrisasdriver.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pe.com.melvono.sonrisasdriver.bean.BeanServicio;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.dal.DalRegistro;
import pe.com.torlalin.android.dal.DalConfiguracion;

/** The text, number and local-table rules the screens and tasks rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest {

    /** A stream read in 1024-byte pieces keeps a character split between two pieces, and raw bytes. */
    @Test
    public void streamReadersKeepSplitCharactersAndRawBytes() throws Exception {
        // "a" first, so one two-byte "á" lies across bytes 1023 and 1024
        byte[] texto = ("a" + "á".repeat(700)).getBytes(StandardCharsets.UTF_8);
        assertEquals(new String(texto), StringUtils.leerInput(new ByteArrayInputStream(texto)));
        // 3000 bytes span three 1024-byte pieces. The cast wraps values above 127 to negatives, so
        // bytes that are not text are included.
        byte[] binario = new byte[3000];
        for (int i = 0; i < binario.length; i++)
            binario[i] = (byte) i;
        assertArrayEquals(binario, StringUtils.parsearInput(new ByteArrayInputStream(binario)));
    }

    @Test
    public void percentageOfAZeroBaseIsZero() {
        // 25 / 200 x 100 = 12.5.
        assertEquals("12.5", MathUtil.porcentaje("25", "200"));
        // A zero base gives "0.0" instead of dividing by zero.
        assertEquals("0.0", MathUtil.porcentaje("25", "0"));
    }

    /** The server's reply keeps the driver's accented name. */
    @Test
    public void loginReplyKeepsAccentedNames() {
        BeanUsuario usuario = (BeanUsuario) XMLDAO.fromXML("<u in=\"51987654321\" n=\"José Pérez Quispe\"/>", BeanUsuario.class);
        assertEquals("José Pérez Quispe", usuario.getNombreConductor());
    }

    /** A confirmation is stored in TRRegistro; a failed read of it gives no row instead of a crash. */
    @Test
    public void registroRowIsStoredAndAFailedReadGivesNull() {
        Application app = RuntimeEnvironment.getApplication();
        new DalConfiguracion(app).subDataFramework(app.getPackageName());
        DalRegistro dal = new DalRegistro(app);
        BeanServicio servicio = new BeanServicio();
        servicio.setIdServicio("S2002");
        servicio.setFechaHoraConfirma("12/12/2026 10:00:00");
        // The checked exception is wrapped so a failed insert fails the test with its cause.
        try {
            assertTrue(dal.fnInsRegistro(servicio, "51987654321"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The table is read straight from the database file, so the stored values are checked
        // rather than the DAL's reading of them.
        SQLiteDatabase db = app.openOrCreateDatabase("sonrisasdriver.db", 0, null);
        Cursor c = db.rawQuery("select idreparto, fecha, enviado from TRRegistro", null);
        assertTrue(c.moveToFirst());
        assertEquals("S2002", c.getString(0));
        assertEquals("12/12/2026 10:00:00", c.getString(1));
        // A new row is stored as not sent.
        assertEquals("0", c.getString(2));
        c.close();
        db.close();
        // a delivery id that is not a number makes the query fail
        assertNull(dal.fnSelDataFotoRegistro("S2002", "R1"));
    }
}
