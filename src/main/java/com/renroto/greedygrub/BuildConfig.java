package com.renroto.greedygrub;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
