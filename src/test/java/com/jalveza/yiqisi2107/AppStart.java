/*
 * Runs as one Robolectric test to look at a screen, not to assert anything: it starts either a
 * named activity or the normal launch chain, lets background work run, prints the visible texts
 * and draws the window into a 480x800 PNG. For the launch chain, LogoActivity is built and the
 * intents it started are taken from the application's queue until MainActivity turns up.
 * MainActivity is then built with that same intent, so its extras carry over. settle follows every
 * build because the screens fill in from threads and delayed messages.
 */
package com.jalveza.yiqisi2107;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone would (storage mounted): LogoActivity, then what it starts, up to
 * MainActivity; prints the screen's texts and writes target/screen.png. -Dactivity=<class name>
 * starts that screen instead. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Set before any activity is built, so storage already reads as mounted in onCreate.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String name = System.getProperty("activity");
		Activity screen;
		if (name != null && name.length() > 0) {
			// A name that contains a dot is used as a full class name, and any other name goes
			// through findClass. asSubclass throws if the class is not an Activity.
			Class<? extends Activity> cls = Class.forName(name.contains(".") ? name : findClass(name)).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls))
					.setup().get();
			settle(3);
		} else {
			screen = Robolectric.buildActivity(LogoActivity.class).setup().get();
			settle(3);
			Intent next;
			// If the queue empties before MainActivity appears, the loop ends and LogoActivity
			// stays the screen that is printed and drawn.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				System.out.println("started: " + next.getComponent().getClassName());
				if (next.getComponent().getClassName().equals(MainActivity.class.getName())) {
					screen = Robolectric.buildActivity(MainActivity.class, next).setup().get();
					settle(3);
					break;
				}
			}
		}
		System.out.println("screen: " + screen.getClass().getName());
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		// Measure and layout run explicitly at exactly 480x800, so the drawn tree matches the
		// bitmap's size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or this constructor throws.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote target/screen.png");
	}

	private static String findClass(String simple) throws Exception {
		// Tried in this order, and the first class that loads wins; the empty suffix means the
		// root package.
		for (String pkg : new String[] { "", ".activity", ".pay", ".game" }) {
			String full = "com.jalveza.yiqisi2107" + pkg + "." + simple;
			try {
				Class.forName(full);
				return full;
			} catch (ClassNotFoundException e) {
			}
		}
		throw new ClassNotFoundException(simple);
	}

	/** Lets the app's threads and the main looper run for a few seconds of app time. */
	private static void settle(int seconds) throws InterruptedException {
		// Each round sleeps 100 ms of real time and moves the looper 200 ms ahead, so settle(3)
		// makes 15 rounds: 1.5 s of real time and 3 s of looper time.
		for (int i = 0; i < seconds * 5; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}

	private static void printTexts(View view) {
		// Any view that is not VISIBLE is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
