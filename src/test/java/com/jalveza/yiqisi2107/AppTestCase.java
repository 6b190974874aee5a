package com.jalveza.yiqisi2107;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalveza.yiqisi2107.utils.PrefsUtil;
import com.vee.easyplay.service.EasyPlayService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Common ground of the tests: a fresh stand-in server, a phone with storage, helpers to wait. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected Application app;

	@Before
	public void freshServer() throws Exception {
		System.clearProperty("easyplay.data");
		Field instance = EasyPlayService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
				com.jalveza.yiqisi2107.download.MultiDownloadService.class, "states")).clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
	}

	protected EasyPlayService server() {
		return EasyPlayService.getEasyPlayService();
	}

	/** The server can't be reached: every call of its client fails until the property is cleared. */
	protected void serverDown() {
		System.setProperty("easyplay.data", "missing.json");
		org.robolectric.util.ReflectionHelpers.setStaticField(EasyPlayService.class, "instance", null);
	}

	/** The loading dialog is closed and the retry notice shown. */
	protected void expectRetryNotice() throws Exception {
		waitFor(() -> str(R.string.easygame_query_retry).equals(toast()));
		org.junit.Assert.assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	/** Stores a logged-in user as the app does after a login. */
	protected void loginAs(String name, String points) {
		PrefsUtil.putString(app, "username", name);
		PrefsUtil.putBoolean(app, "isonline", true);
		PrefsUtil.putString(app, "point", points);
	}

	/** Runs the app's threads and main looper until the condition holds (at most 10 s). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Lets background threads finish and their messages run. */
	protected void settle() throws Exception {
		for (int i = 0; i < 6; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String str(int id) {
		return app.getString(id);
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** The first shown view under root whose text is that string, or null. */
	protected static View findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first shown view under root of that class, or null. */
	protected static <V extends View> V findFirst(View root, Class<V> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V found = findFirst(((ViewGroup) root).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the button with that text in the dialog shown last. */
	protected void clickInDialog(int text) {
		findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), str(text)).performClick();
	}

	/** A tap: finger down, then up. */
	protected static void tap(View view) {
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent == null ? new Intent(app, cls) : intent).setup().get();
	}
}
