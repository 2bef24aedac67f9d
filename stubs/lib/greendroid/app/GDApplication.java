/*
 * Stand-in for GreenDroid's GDApplication (outside code no registry serves): only the members
 * the project calls, written from its callers.
 */
package greendroid.app;

import android.app.Application;
import android.content.Intent;

public class GDApplication extends Application {

    /** The activity the bar's home goes back to; null when the application names none. */
    public Class<?> getHomeActivityClass() {
        return null;
    }

    /** The intent that leads to the application's main screen; null when there is none. */
    public Intent getMainApplicationIntent() {
        return null;
    }
}
