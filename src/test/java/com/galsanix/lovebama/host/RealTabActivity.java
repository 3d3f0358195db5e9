/*
 * A shadow with no methods, so the platform's own TabActivity code runs in tests.
 */
package com.galsanix.lovebama.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@SuppressWarnings("deprecation")
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
