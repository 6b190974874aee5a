package com.jalveza.yiqisi2107;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

public class RealAndroid {
	// Robolectric's own TabHost/TabSpec/TabActivity/ActivityGroup shadows never start a tab's
	// intent; these empty shadows replace them so the real code runs
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class Tab extends Group {
	}

	// Robolectric's getParent answers only what its own setParent stored; a child screen of a
	// TabActivity or LocalActivityManager has its real parent in mParent
	@Implements(Activity.class)
	public static class Child extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(real, "mParent");
		}
	}

	// Robolectric's ViewAnimator shadow divides by the child count; the real one flips an empty
	// ViewFlipper without fault
	@Implements(ViewAnimator.class)
	public static class Flipper extends ShadowViewGroup {
	}

	// on SDK 35 LocalActivityManager.startActivity fails on this flag's sandbox check
	@Implements(className = "com.android.sdksandbox.flags.Flags", isInAndroidSdk = false)
	public static class SandboxFlags {
		@Implementation
		protected static boolean sandboxActivitySdkBasedContext() {
			return false;
		}
	}
}
