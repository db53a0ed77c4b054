package com.quanodor.word2007;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
