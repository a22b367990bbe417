package com.prilarex.offside;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
