package labs.htt.findmyqiblah;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
