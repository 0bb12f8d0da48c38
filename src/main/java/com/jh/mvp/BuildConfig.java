package com.jh.mvp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
