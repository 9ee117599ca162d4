package com.telvator.hca;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
