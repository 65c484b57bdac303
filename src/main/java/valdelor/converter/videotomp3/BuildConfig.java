package valdelor.converter.videotomp3;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
