package com.rensaria.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
