package ca.lanteria.mobile.pageddragdropgrid;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
