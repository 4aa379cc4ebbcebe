package com.dalnelia.remi.id;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
