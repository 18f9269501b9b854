package com.telrilio.vocabulary;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
