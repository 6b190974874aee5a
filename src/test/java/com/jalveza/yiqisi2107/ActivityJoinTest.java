/*
 * Tests the activity detail screen against the server, which is reset before each test: what it
 * shows, how a failed load ends, and the join rules that differ by activity id. A test stores a
 * login in preferences, opens the screen through open with the id in the "activity_id" extra,
 * clicks join, and then waits for the toast that carries the answer. Results are checked on the
 * screen and on the server, through joined and the user info. Joins that show a dialog are driven
 * with the shared findFirst and clickInDialog helpers, which act on the dialog shown last.
 */
package com.jalveza.yiqisi2107;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalveza.yiqisi2107.activity.ActivityPlace_Activity;
import com.jalveza.yiqisi2107.activity.BoutiqueRecom_Activity;
import com.jalveza.yiqisi2107.activity.LoginActivity;
import com.jalveza.yiqisi2107.download.MultiDownloadService;
import com.jalveza.yiqisi2107.utils.PrefsUtil;

import org.junit.Test;

public class ActivityJoinTest extends AppTestCase {

	/**
	 * Set by open and read by join and the tests, so join always acts on the screen opened last; a
	 * test that opens a second id moves on to that screen.
	 */
	private ActivityPlace_Activity place;

	/**
	 * Waits on the prize rows because they are filled only once the activity's data has arrived;
	 * asserting earlier would see an empty page. If the load never completes, waitFor fails after
	 * its limit.
	 */
	private ActivityPlace_Activity open(int id) throws Exception {
		Intent intent = new Intent(app, ActivityPlace_Activity.class);
		intent.putExtra("activity_id", id);
		place = start(ActivityPlace_Activity.class, intent);
		LinearLayout prizes = (LinearLayout) place.findViewById(R.id.easygame_ll_showprize);
		waitFor(() -> prizes.getChildCount() > 0);
		return place;
	}

	/**
	 * performClick runs the click listener directly, with no touch dispatch. The answer may come
	 * later from a thread, so callers either read toast() at once for answers given on the spot or
	 * wait with expectToast.
	 */
	private void join() {
		place.findViewById(R.id.easygame_jionactivity).performClick();
	}

	/** Waits for the server's answer to show as a toast. */
	private void expectToast(int text) throws Exception {
		waitFor(() -> str(text).equals(toast()));
	}

	/**
	 * Asks the server and not the screen, so a true result shows the join was recorded; only the
	 * activity id is compared.
	 */
	private boolean joined(String name, int id) {
		return server().getUserActivities(name).stream().anyMatch(a -> a.getId() == id);
	}

	@Test
	public void pageShowsTheActivity() throws Exception {
		open(1);
		assertEquals("安装消消乐赢大奖", ((TextView) place.findViewById(R.id.easygame_activity_name)).getText().toString());
		assertEquals("活动时间：2026-12-01至2099-12-31",
				((TextView) place.findViewById(R.id.easygame_activity_validity)).getText().toString());
		assertEquals(2, ((LinearLayout) place.findViewById(R.id.easygame_ll_showprize)).getChildCount());
		assertEquals(2, ((Gallery) place.findViewById(R.id.easygame_activity_pictures)).getAdapter().getCount());
		TextView more = (TextView) place.findViewById(R.id.easygame_openmore);
		// The toggle gets real touch events. The first tap swaps its label and raises the
		// introduction to 200 lines, and the second tap brings it back to 2.
		tap(more);
		assertEquals(str(R.string.easygame_lowbtn), more.getText().toString());
		assertEquals(200, ((TextView) place.findViewById(R.id.easygame_activity_introduce)).getMaxLines());
		tap(more);
		assertEquals(2, ((TextView) place.findViewById(R.id.easygame_activity_introduce)).getMaxLines());
	}

	@Test
	public void activityThatFailsToLoadAsksToRetry() throws Exception {
		// Set before the screen starts, so its first load already fails; expectRetryNotice then
		// also checks that the loading dialog was closed.
		serverDown();
		Intent intent = new Intent(app, ActivityPlace_Activity.class);
		intent.putExtra("activity_id", 1);
		start(ActivityPlace_Activity.class, intent);
		expectRetryNotice();
	}

	@Test
	public void typeTwoJoinsDirectlyOnceAndHidesButtons() throws Exception {
		loginAs("richman", "500");
		open(2);
		// The join button is gone for this id, yet performClick still runs its listener, and that
		// is how the test reaches the join path.
		assertEquals(View.GONE, place.findViewById(R.id.easygame_jionactivity).getVisibility());
		join();
		expectToast(R.string.easygame_jion_success);
		assertTrue(joined("richman", 2));
		// The second join on the same screen gets the already-joined answer instead of a second
		// success.
		join();
		expectToast(R.string.easygame_jion_ed);
	}

	@Test
	public void notLoggedInGoesToLoginAndBackFails() throws Exception {
		open(2);
		join();
		// Without a stored login, join starts LoginActivity, and the test answers on its behalf
		// with the same intent.
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Result code 0 gives the failure toast at once. After a login is stored, result code 1
		// makes the join go through.
		shadowOf(place).receiveResult(login, 0, null);
		assertEquals(str(R.string.easygame_jion_failed), toast());
		loginAs("richman", "500");
		shadowOf(place).receiveResult(login, 1, null);
		expectToast(R.string.easygame_jion_success);
	}

	@Test
	public void typeOneNeedsTheAppInstalled() throws Exception {
		loginAs("richman", "500");
		open(1);
		join();
		// The first join asks to download the app; confirming starts the download, which is
		// tracked under the apk file name.
		clickInDialog(R.string.easygame_ok);
		assertEquals(str(R.string.easygame_jiondownload), toast());
		assertEquals(Integer.valueOf(1), MultiDownloadService.getDownloadState("11.apk").status);
		join();
		// While the state for "11.apk" exists, another join only reports that the download is
		// running. Once the package is installed, the join succeeds.
		assertEquals(str(R.string.easygame_jiondownloading), toast());
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.game11";
		shadowOf(app.getPackageManager()).installPackage(info);
		join();
		expectToast(R.string.easygame_jion_success);
	}

	@Test
	public void typeThreeAsksForAMobileNumberFirst() throws Exception {
		loginAs("pooruser", "30");
		open(3);
		join();
		EditText mobile = findFirst(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
		// A five-digit number is refused on the spot, and nothing reaches the server.
		mobile.setText("13800");
		clickInDialog(R.string.easygame_ok);
		assertEquals(str(R.string.easygame_mobilenumwrong), toast());
		assertFalse(joined("pooruser", 3));
		join();
		mobile = findFirst(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
		mobile.setText("13912345678");
		clickInDialog(R.string.easygame_ok);
		// The number is in preferences as soon as OK is clicked, before the server's answer, and
		// the server then stores it as the user's tel.
		assertEquals("13912345678", PrefsUtil.getString(app, "mobile", ""));
		expectToast(R.string.easygame_jion_success);
		assertEquals("13912345678", server().getUserInfo("pooruser").getTel());
	}

	@Test
	public void typeFourTakesPointsWhenEnough() throws Exception {
		loginAs("pooruser", "30");
		open(4);
		join();
		clickInDialog(R.string.easygame_ok);
		// With 30 cached points, the refusal comes without waiting. For richman the join costs
		// 100, so the server shows 500 - 100 = 400.
		assertEquals(str(R.string.easygame_nopoints), toast());
		loginAs("richman", "500");
		join();
		clickInDialog(R.string.easygame_ok);
		expectToast(R.string.easygame_jion_success);
		assertEquals(Integer.valueOf(400), server().getUserInfo("richman").getIntegralValue());
		// the cached points say enough, the server knows better: 104
		loginAs("pooruser", "500");
		join();
		clickInDialog(R.string.easygame_ok);
		expectToast(R.string.easygame_msg2);
	}

	@Test
	public void typesFiveAndSixAskForANicknameFirst() throws Exception {
		loginAs("player100", "100");
		// A nick of one space still brings up the nickname dialog.
		PrefsUtil.putString(app, "nick", " ");
		open(5);
		join();
		EditText nick = findFirst(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
		// Ten characters are refused with the 9-character message.
		nick.setText("一二三四五六七八九十");
		clickInDialog(R.string.easygame_ok);
		assertEquals(str(R.string.easygame_personal_edit_toolong_9), toast());
		join();
		nick = findFirst(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
		nick.setText("大富翁");
		clickInDialog(R.string.easygame_ok);
		// This name is refused with the editnick_in toast and the dialog stays up, so the next
		// name is typed into the same dialog without another join.
		assertEquals(str(R.string.easygame_personal_editnick_in), toast());
		nick = findFirst(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
		nick.setText("新玩家");
		clickInDialog(R.string.easygame_ok);
		expectToast(R.string.easygame_jion_success);
		assertEquals("新玩家", PrefsUtil.getString(app, "nick", ""));
	}

	@Test
	public void fullAndEndedActivitiesRefuse() throws Exception {
		loginAs("richman", "500");
		// A nickname is stored first, so a nickname prompt does not come before the full and ended
		// answers.
		PrefsUtil.putString(app, "nick", "大富翁");
		open(7);
		join();
		expectToast(R.string.easygame_jionenough);
		open(8);
		join();
		expectToast(R.string.easygame_msg3);
		// The refusal for id 8 leaves nothing recorded for the user.
		assertFalse(joined("richman", 8));
	}

	@Test
	public void shareAndDetail() throws Exception {
		loginAs("richman", "500");
		// an activity without an app has nothing to share
		org.robolectric.util.ReflectionHelpers.setField(server().getActivity(9), "app", null);
		open(9);
		place.findViewById(R.id.easygame_share).performClick();
		// With no app on the activity, share starts nothing.
		assertNull(nextStarted());
		open(3);
		place.findViewById(R.id.easygame_share).performClick();
		// For id 3, share wraps a send intent in a chooser whose text holds the app's name and its
		// download link.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("数独") && text.contains("http://downloads.example/apps/game13.apk"));
		place.findViewById(R.id.easygame_appdetail).performClick();
		assertEquals(BoutiqueRecom_Activity.class.getName(), nextStarted().getComponent().getClassName());
		open(5);
		// On id 5, the detail button starts a download for "22.apk" instead of opening a screen,
		// and "31.apk" gets no state.
		place.findViewById(R.id.easygame_appdetail).performClick();
		assertNotNull(MultiDownloadService.getDownloadState("22.apk"));
		assertNull(MultiDownloadService.getDownloadState("31.apk"));
	}
}
