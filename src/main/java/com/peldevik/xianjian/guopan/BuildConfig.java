package com.peldevik.xianjian.guopan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
