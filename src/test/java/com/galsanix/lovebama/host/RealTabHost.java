package com.galsanix.lovebama.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Empty shadows (this one and its siblings) let the platform's real TabHost and TabActivity run. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
