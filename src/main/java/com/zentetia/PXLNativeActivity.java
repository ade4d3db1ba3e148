/*
 * Subclasses NativeActivity without overriding anything, so platform behaviour applies unchanged.
 */
package com.zentetia;

import android.app.NativeActivity;

public class PXLNativeActivity extends NativeActivity {
}
