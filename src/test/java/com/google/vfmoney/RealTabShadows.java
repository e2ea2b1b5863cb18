/*
 * Declares Robolectric shadows with no behaviour for TabActivity, ActivityGroup, TabHost and
 * TabSpec, so the framework's real tab code runs and creates each tab's activity. Another shadow
 * answers false to the SDK sandbox check on API 34 and above. A test's Robolectric configuration
 * must list these classes for them to replace the built-in shadows.
 */
package com.google.vfmoney;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own tab shadows fake the tabs and never create a tab's activity. These empty ones
 * take their place, so the real TabHost runs as on a device.
 */
public class RealTabShadows {

    @Implements(TabActivity.class)
    public static class TabActivityShadow extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class ActivityGroupShadow extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }

    /** The real one needs a system context that Robolectric does not have. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false, minSdk = 34)
    public static class SdkSandboxActivityAuthorityShadow {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Answering false treats every intent as an ordinary activity launch, so starting an
            // activity never needs the system context.
            return false;
        }
    }
}
