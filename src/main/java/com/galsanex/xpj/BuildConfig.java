package com.galsanex.xpj;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
