/*
 * A shadow with no methods, so the platform's own ActivityGroup code runs, including its local
 * activity manager.
 */
package com.galsanix.lovebama.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@SuppressWarnings("deprecation")
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
