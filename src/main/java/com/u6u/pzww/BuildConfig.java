package com.u6u.pzww;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
