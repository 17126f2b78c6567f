package com.quavevik.highlights;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
