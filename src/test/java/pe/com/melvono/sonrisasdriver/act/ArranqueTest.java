/*
 * Checks the first launch: ActSplash, run through its full lifecycle by setup, must create the
 * eight local SQLite tables named in the query, then open ActLogin and finish itself.
 */
package pe.com.melvono.sonrisasdriver.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

    /** The splash creates the local schema and then opens the login screen. */
    @Test
    public void splashCreatesSchemaAndOpensLogin() throws Exception {
        ActivityController<ActSplash> controller = Robolectric.buildActivity(ActSplash.class).setup();
        ActSplash splash = controller.get();

        SQLiteDatabase db = splash.openOrCreateDatabase("sonrisasdriver.db", 0, null);
        // Counting sqlite_master entries by name gives 8 only if every listed table exists; tables
        // not in the list do not affect the count.
        Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name in "
                + "('GRMensaje','GRMensajes','GRGeneral','GRSancion','GRTarifa','GRUbicacion','TRServicio','GRLiquidacion')", null);
        assertEquals(8, c.getCount());
        c.close();
        db.close();

        long fin = System.currentTimeMillis() + 10000;
        Intent siguiente = null;
        // The hand-off to the login screen is not immediate, so the loop sleeps 100 ms at a time,
        // runs what the main looper has queued and checks for a started activity, for at most 10
        // seconds.
        while (siguiente == null && System.currentTimeMillis() < fin) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            siguiente = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(ActLogin.class.getName(), siguiente.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Builds the login screen from the very intent the splash sent, so the test also fails if
        // ActLogin cannot be set up from it.
        Robolectric.buildActivity(ActLogin.class, siguiente).setup();
    }
}
