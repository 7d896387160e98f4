package com.zalvevel.gathering;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
