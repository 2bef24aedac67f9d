package pe.com.melvono.sonrisasdriver;

public final class BuildConfig {
    public static final boolean DEBUG = false;

}
