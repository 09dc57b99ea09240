/*
 * A shadow takes effect only where Robolectric is configured with it; there, every SoLoader.init
 * call returns at once.
 */
package com.wellaren.forum.account;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric gives the app no native library folder, which SoLoader.init reads: with no native code to load, init does nothing here. */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {
    }
}
