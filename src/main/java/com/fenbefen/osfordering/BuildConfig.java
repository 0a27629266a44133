package com.fenbefen.osfordering;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
