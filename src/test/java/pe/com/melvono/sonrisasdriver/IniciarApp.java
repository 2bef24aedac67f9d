package pe.com.melvono.sonrisasdriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.BackendServer;

/**
 * The start command (README): Robolectric, the app's host here, creates the Application and
 * launches the manifest's launcher activity while the backend stand-in serves; each screen shown
 * is saved as a picture under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        BackendServer backend = BackendServer.iniciar(BackendServer.PUERTO, BackendServer.DATOS);
        try {
            Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(lanzador, 0);
            lanzador.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            Activity pantalla = abrir(lanzador);
            System.out.println("App started: " + pantalla.getClass().getName());
            guardar(pantalla);
            Intent siguiente = null;
            long fin = System.currentTimeMillis() + 15000;
            while (siguiente == null && System.currentTimeMillis() < fin) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                siguiente = shadowOf(pantalla).getNextStartedActivity();
            }
            pantalla = abrir(siguiente);
            System.out.println("Next screen: " + pantalla.getClass().getName());
            guardar(pantalla);
        } finally {
            backend.detener();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity abrir(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Lays out and draws the screen into target/screens/<activity>.png. */
    public static File guardar(Activity pantalla) throws Exception {
        View vista = pantalla.getWindow().getDecorView();
        vista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        vista.layout(0, 0, 480, 800);
        Bitmap imagen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        vista.draw(new Canvas(imagen));
        File archivo = new File("target/screens/" + pantalla.getClass().getSimpleName() + ".png");
        archivo.getParentFile().mkdirs();
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Screen saved: " + archivo.getAbsolutePath());
        return archivo;
    }
}
