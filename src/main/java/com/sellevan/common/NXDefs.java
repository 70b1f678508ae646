/*
 * Compile-time feature switches for the Java side of the build. Being static final boolean
 * constants, they are inlined by the compiler into every class that reads them, so a branch
 * guarded by a false switch can be dropped from the bytecode. Changing a value only takes effect
 * once every class that reads it is recompiled.
 */
package com.sellevan.common;

class NXDefs {
    public static final boolean NX_USE_MRGS = false;
    public static final boolean NX_USE_LUA_PROFILER = false;
    public static final boolean NX_USE_LRDB = false;
    public static final boolean NX_USE_FLURRY = false;
    public static final boolean NX_USE_PILIGRIM = false;
    public static final boolean NX_USE_TAPJOY_OFFERWALL = false;
    public static final boolean NX_USE_LUASOCKET = false;

    public static final boolean NX_USE_FACEBOOK = true;
    public static final boolean NX_USE_MINIZIP = false;
    public static final boolean NX_USE_GOOGLE_LOGIN = false;
    public static final boolean NX_USE_SIWA = false;
    public static final boolean NX_USE_SHOWCASE = false;
    public static final boolean NX_USE_APPSFLYER_EXTENSION = true;
    public static final boolean NX_USE_COPPA = false;
    public static final boolean NX_USE_ADMOBCONSENT = false;
    public static final boolean NX_USE_IRONSOURCE = true;
    public static final boolean NX_USE_DIDOMI_NO_MRGS = true;

    public static final boolean NX_USE_IOS_GC = true;
    public static final boolean NX_USE_IOS_PN = true;
    public static final boolean NX_USE_MAX = true;
    public static final boolean NX_USE_FIREBASE = true;

    public static final boolean NX_USE_IRONSOURCE_INTERSTITIAL = true;

    public NXDefs() {}
}
