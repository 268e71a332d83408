package com.peldatra.wificontroller;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
