package com.norvelia.cjdb;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
