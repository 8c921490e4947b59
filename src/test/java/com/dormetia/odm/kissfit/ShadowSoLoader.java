/*
 * Replaces SoLoader.init(Context, int) while tests run, so no search for native libraries takes
 * place.
 */
package com.dormetia.odm.kissfit;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host setup for Robolectric: Fresco's native loader finds no libraries on the JVM, so its
 * initialisation runs in SoLoader's test mode (registered in robolectric.properties).
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    public static void init(Context context, int flags) {
        // Only switches on test mode; the context and flags are ignored.
        SoLoader.setInTestMode();
    }
}
