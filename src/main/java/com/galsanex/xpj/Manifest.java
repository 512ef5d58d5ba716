/*
 * Declares the app's custom push-message permission name as a String constant.
 */
package com.galsanex.xpj;

public final class Manifest {
    public static final class permission {
            public static final String JPUSH_MESSAGE="com.galsanex.xpj.permission.JPUSH_MESSAGE";
    }
}
