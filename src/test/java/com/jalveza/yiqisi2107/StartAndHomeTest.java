/*
 * Drives the LogoActivity splash through registration, stored-user login, first-run cleanup and
 * the missing-storage and missing-network dialogs, then MainActivity's title, tab highlight,
 * set-main dialog and game-center banner. Started intents are read one at a time with nextStarted,
 * and delayed steps are reached by advancing time with idleFor. Several tests poll in 100 ms steps
 * until MainActivity appears among the started intents.
 */
package com.jalveza.yiqisi2107;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalveza.yiqisi2107.activity.RegisterSuccessActivity;
import com.jalveza.yiqisi2107.pay.RechargeActivity;
import com.jalveza.yiqisi2107.utils.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

public class StartAndHomeTest extends AppTestCase {

	/**
	 * Drains every pending started intent, recording the class name, or the action when the intent
	 * has no component. After it runs, nextStarted returns only intents started later.
	 */
	private List<String> startedClasses() {
		List<String> names = new ArrayList<String>();
		Intent intent;
		while ((intent = nextStarted()) != null) {
			names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
		}
		return names;
	}

	@Test
	public void splashRegistersAndOpensHome() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		waitFor(() -> PrefsUtil.getBoolean(app, "isonline", false));
		// the home opens 2 s after the splash's own thread ends
		waitFor(() -> {
			idleFor(100);
			return startedClasses().contains(MainActivity.class.getName());
		});
		// Back on the home page must not come back to the splash
		assertTrue(logo.isFinishing());
		String name = PrefsUtil.getString(app, "username", "");
		// The registered name has at least six characters, the stored password is "017fox", and
		// the stub server accepts the pair.
		assertTrue(name.length() >= 6);
		assertEquals("017fox", PrefsUtil.getString(app, "userpass", ""));
		assertTrue(server().login(name, "017fox"));
		// the new user's activities are all new: a badge in the status bar
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// 8 s after the registration the name and password are shown
		idleFor(6100);
		Intent success = nextStarted();
		assertEquals(RegisterSuccessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals(name, success.getStringExtra("name"));
		assertEquals("017fox", success.getStringExtra("pass"));
	}

	@Test
	public void splashFirstRunCleansUpOnce() throws Exception {
		PrefsUtil.putString(app, "new_activites", "1,2,");
		Robolectric.buildActivity(LogoActivity.class).setup();
		waitFor(() -> !PrefsUtil.getBoolean(app, "isFirstRun170", true));
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals("empty", app.getSharedPreferences("sysinfo", 0).getString("sysinfo", null));
		int broadcasts = shadowOf(app).getBroadcastIntents().size();
		Robolectric.buildActivity(LogoActivity.class).setup();
		settle();
		assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void splashWithStoredUserLogsInWithoutRegistering() throws Exception {
		PrefsUtil.putString(app, "username", "richman");
		PrefsUtil.putString(app, "userpass", "richpass");
		Robolectric.buildActivity(LogoActivity.class).setup();
		waitFor(() -> PrefsUtil.getBoolean(app, "isonline", false));
		// The stored user's 500 points are loaded.
		waitFor(() -> "500".equals(PrefsUtil.getString(app, "point", "")));
		// 8100 ms passes the registration-success delay, yet no RegisterSuccessActivity starts,
		// because no registration took place.
		idleFor(8100);
		List<String> started = startedClasses();
		assertTrue(started.contains(MainActivity.class.getName()));
		assertFalse(started.contains(RegisterSuccessActivity.class.getName()));
	}

	@Test
	public void splashWithWrongStoredPasswordStaysOffline() throws Exception {
		PrefsUtil.putString(app, "username", "richman");
		PrefsUtil.putString(app, "userpass", "wrong1");
		PrefsUtil.putBoolean(app, "isonline", true);
		Robolectric.buildActivity(LogoActivity.class).setup();
		waitFor(() -> !PrefsUtil.getBoolean(app, "isonline", true));
	}

	@Test
	public void splashWithoutStorageShowsSdCardDialog() throws Exception {
		// With storage removed, no home opens even after 2100 ms; the dialog shows the storage
		// message, and its OK button finishes the splash.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		settle();
		idleFor(2100);
		assertFalse(startedClasses().contains(MainActivity.class.getName()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(findText(dialog.getWindow().getDecorView(), str(R.string.easygame_sdcard_not_ready)));
		findText(dialog.getWindow().getDecorView(), str(R.string.easygame_ok)).performClick();
		assertTrue(logo.isFinishing());
	}

	@Test
	public void splashWithoutNetworkAsksAndCanGoOn() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no network, the dialog offers quit, wireless settings and go on. Go on continues to
		// login and the home screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(LogoActivity.class).setup();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertNotNull(findText(dialog, str(R.string.easygame_dialog_quit)));
		findText(dialog, str(R.string.easygame_dialog_internet)).performClick();
		assertEquals("android.settings.WIRELESS_SETTINGS", nextStarted().getAction());
		findText(dialog, str(R.string.easygame_dialog_goon)).performClick();
		waitFor(() -> PrefsUtil.getBoolean(app, "isonline", false));
		// the home opens 2 s after the splash's own thread ends
		waitFor(() -> {
			idleFor(100);
			return startedClasses().contains(MainActivity.class.getName());
		});
	}

	@Test
	public void homeTitleTabsAndCursor() throws Exception {
		loginAs("richman", "500");
		MainActivity main = start(MainActivity.class, null);
		assertNotNull(findText(main.findViewById(R.id.maintitle), "richman  积分：500"));
		TextView tab1 = (TextView) main.findViewById(R.id.text1);
		TextView tab4 = (TextView) main.findViewById(R.id.text4);
		int blue = app.getResources().getColor(R.color.easygame_blue);
		int gray = app.getResources().getColor(R.color.easygame_gray_middle);
		assertEquals(blue, tab1.getCurrentTextColor());
		tab4.performClick();
		assertEquals(blue, tab4.getCurrentTextColor());
		assertEquals(gray, tab1.getCurrentTextColor());
		assertNotNull(main.findViewById(R.id.cursor).getAnimation());
		// a swipe back to the second page moves the highlight too
		((android.support.v4.view.ViewPager) main.findViewById(R.id.vPager)).setCurrentItem(1);
		assertEquals(blue, ((TextView) main.findViewById(R.id.text2)).getCurrentTextColor());
		assertEquals(gray, tab4.getCurrentTextColor());
		// Clicking the title starts RechargeActivity, possibly after other intents, so the loop
		// skips them. If it is never started, nextStarted returns null and the loop fails with a
		// NullPointerException.
		main.findViewById(R.id.maintitle).performClick();
		Intent intent;
		do {
			intent = nextStarted();
		} while (!intent.getComponent().getClassName().equals(RechargeActivity.class.getName()));
	}

	@Test
	public void setMainDialogUntilTickedOrOk() throws Exception {
		start(MainActivity.class, null);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		findText(dialog, str(R.string.easygame_cancle)).performClick();
		assertFalse(PrefsUtil.getBoolean(app, "setmain", true));
		ShadowDialog.reset();
		start(MainActivity.class, null);
		dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((CheckBox) dialog.findViewById(R.id.note_check)).setChecked(true);
		findText(dialog, str(R.string.easygame_cancle)).performClick();
		assertTrue(PrefsUtil.getBoolean(app, "canclemain", false));
		ShadowDialog.reset();
		start(MainActivity.class, null);
		assertNull(ShadowDialog.getLatestDialog());
		PrefsUtil.putBoolean(app, "canclemain", false);
		start(MainActivity.class, null);
		dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		findText(dialog, str(R.string.easygame_ok)).performClick();
		assertTrue(PrefsUtil.getBoolean(app, "setmain", false));
		ShadowDialog.reset();
		start(MainActivity.class, null);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void gameCenterBannerDownloadsOrCloses() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		// Closing the banner hides it. On a fresh start the earlier intents are drained, so the
		// next intent read is the download link: an ACTION_VIEW intent for gamecenter.apk, after
		// which the banner is hidden as well.
		View banner = main.findViewById(R.id.adv_rl);
		assertEquals(View.VISIBLE, banner.getVisibility());
		main.findViewById(R.id.adv_exit).performClick();
		assertEquals(View.GONE, banner.getVisibility());
		main = start(MainActivity.class, null);
		startedClasses();
		main.findViewById(R.id.adv_1).performClick();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("gamecenter.apk"));
		assertEquals(View.GONE, main.findViewById(R.id.adv_rl).getVisibility());
	}
}
