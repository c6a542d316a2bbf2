package com.jalbevan;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
