package com.brararex.android.ice;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
