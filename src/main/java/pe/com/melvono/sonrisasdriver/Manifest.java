/*
 * Declares the app's own permission names as string constants, one for cloud-to-device messages
 * and one for receiving maps.
 */
package pe.com.melvono.sonrisasdriver;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "pe.com.melvono.sonrisasdriver.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "pe.com.melvono.sonrisasdriver.permission.MAPS_RECEIVE";
    }
}
