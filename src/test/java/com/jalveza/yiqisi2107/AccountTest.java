/*
 * Robolectric tests that drive the login, register, profile, about, recharge and record screens
 * against the server given by server() and the wallet service, checking toasts, saved preferences,
 * started intents and server state. Background work is awaited with waitFor; checks made straight
 * after a click cover only the screens' own field checks. The wallet's paid flag and the
 * easyplay.data property are reset after each test.
 */
package com.jalveza.yiqisi2107;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalveza.yiqisi2107.activity.AboutActivity;
import com.jalveza.yiqisi2107.activity.LoginActivity;
import com.jalveza.yiqisi2107.activity.PersonalEditActivity;
import com.jalveza.yiqisi2107.activity.RegisterActivity;
import com.jalveza.yiqisi2107.activity.RegisterSuccessActivity;
import com.jalveza.yiqisi2107.activity.Record_Activity;
import com.jalveza.yiqisi2107.activity.UserBuyRecord_Activity;
import com.jalveza.yiqisi2107.pay.RechageRecordActivity;
import com.jalveza.yiqisi2107.pay.RechargeActivity;
import com.jalveza.yiqisi2107.utils.PrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import wallet.WalletService;

public class AccountTest extends AppTestCase {

	@After
	public void unpaid() {
		// Reset so that a paid wallet or a broken data path cannot leak into the next test.
		WalletService.setPaid(false);
		System.clearProperty("easyplay.data");
	}

	private void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void login(LoginActivity screen, String name, String pass) {
		type(screen, R.id.easygame_login_edtname, name);
		type(screen, R.id.easygame_login_edtpass, pass);
		screen.findViewById(R.id.easygame_login_btnlogin).performClick();
	}

	@Test
	public void loginChecksFieldsAndPassword() throws Exception {
		LoginActivity screen = start(LoginActivity.class, null);
		// An empty name is rejected on the screen itself, so the toast is there at once.
		login(screen, "", "x");
		assertEquals(str(R.string.easygame_login_empty), toast());
		login(screen, "richman", "wrongpass");
		// With a wrong password, the fail toast arrives from the background login and the screen
		// stays open.
		waitFor(() -> str(R.string.easygame_login_fail).equals(toast()));
		assertFalse(screen.isFinishing());
		login(screen, "richman", "richpass");
		waitFor(() -> screen.isFinishing());
		// Success finishes the screen with result code 1 and marks the user online.
		assertEquals(1, shadowOf(screen).getResultCode());
		assertTrue(PrefsUtil.getBoolean(app, "isonline", false));
		// Points arrive later, so this waits for them.
		waitFor(() -> "500".equals(PrefsUtil.getString(app, "point", "")));
		screen.findViewById(R.id.easygame_login_btnregister).performClick();
		assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	private void register(RegisterActivity screen, String name, String pass, int expected) throws Exception {
		type(screen, R.id.easygame_register_edtname, name);
		type(screen, R.id.easygame_register_edtpass, pass);
		screen.findViewById(R.id.easygame_register_btnnext).performClick();
		// Each step waits for its own toast, so one register call finishes before the next starts.
		waitFor(() -> str(expected).equals(toast()));
	}

	@Test
	public void registerAnswersAndLogsIn() throws Exception {
		RegisterActivity screen = start(RegisterActivity.class, null);
		register(screen, "", "", R.string.easygame_login_empty);
		// The five-letter name gets the registershort toast.
		register(screen, "short", "longpass", R.string.easygame_registershort);
		// An existing account name gets the userexist toast.
		register(screen, "richman", "longpass", R.string.easygame_register_userexist);
		// the server's own length rule answers 12
		new com.jalveza.yiqisi2107.utils.LoginManager(screen).register("abc", "abcdef",
				(android.os.Handler) ReflectionHelpers.getField(screen, "handler"));
		// The screen's handler turns that code into the userlength toast.
		waitFor(() -> str(R.string.easygame_register_userlength).equals(toast()));
		register(screen, "newplayer", "newpass", R.string.easygame_login_success);
		// The new account works on the server, and its password is kept in preferences.
		assertTrue(server().login("newplayer", "newpass"));
		assertTrue(PrefsUtil.getBoolean(app, "isonline", false));
		assertEquals("newpass", PrefsUtil.getString(app, "userpass", ""));
		assertEquals("newplayer", text(screen, R.id.easygame_register_tvName));
		// The success panel shows, and its more button leads to PersonalEditActivity.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.easygame_register_dialogrl).getVisibility());
		screen.findViewById(R.id.easygame_register_btnMore).performClick();
		assertEquals(PersonalEditActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void registerWithTheServerDownIsASystemError() throws Exception {
		// Points at a data file that does not exist; registering must then give the systemerror
		// toast.
		System.setProperty("easyplay.data", "/nonexistent/easyplay.json");
		register(start(RegisterActivity.class, null), "newplayer", "newpass", R.string.easygame_register_systemerror);
	}

	@Test
	public void registerSuccessScreenShowsTheAccount() {
		Intent intent = new Intent(app, RegisterSuccessActivity.class);
		intent.putExtra("name", "yq123456");
		intent.putExtra("pass", "017fox");
		RegisterSuccessActivity screen = start(RegisterSuccessActivity.class, intent);
		assertEquals("yq123456", text(screen, R.id.easygame_tvuser_edit));
		assertEquals("017fox", text(screen, R.id.easygame_tvpass_edit));
		screen.findViewById(R.id.easygame_btnuser_more).performClick();
		assertEquals(PersonalEditActivity.class.getName(), nextStarted().getComponent().getClassName());
		// A fresh screen checks that cancel finishes it.
		screen = start(RegisterSuccessActivity.class, intent);
		screen.findViewById(R.id.easygame_btnuser_cancel).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void personalEditChecksAndSaves() throws Exception {
		loginAs("pooruser", "30");
		PersonalEditActivity screen = start(PersonalEditActivity.class, null);
		// A ten-character nickname gets the toolong_9 toast at once.
		type(screen, R.id.easygame_personal_nick, "一二三四五六七八九十");
		screen.findViewById(R.id.easygame_personal_save).performClick();
		assertEquals(str(R.string.easygame_personal_edit_toolong_9), toast());
		type(screen, R.id.easygame_personal_nick, "");
		screen.findViewById(R.id.easygame_personal_save).performClick();
		assertEquals(str(R.string.easygame_passempty), toast());
		// This nickname is answered after a server round trip, with the editnick_in toast.
		type(screen, R.id.easygame_personal_nick, "大富翁");
		screen.findViewById(R.id.easygame_personal_save).performClick();
		waitFor(() -> str(R.string.easygame_personal_editnick_in).equals(toast()));
		type(screen, R.id.easygame_personal_nick, "小富");
		type(screen, R.id.easygame_personal_mobile, "13912345678");
		// A different nickname plus a mobile number saves, finishes the screen, and updates both
		// the server and preferences.
		screen.findViewById(R.id.easygame_personal_save).performClick();
		waitFor(() -> screen.isFinishing());
		assertEquals("小富", server().getUserInfo("pooruser").getName());
		assertEquals("13912345678", PrefsUtil.getString(app, "mobile", ""));
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutActivity about = start(AboutActivity.class, null);
		// The version text is the label followed by 1.0.
		assertEquals(str(R.string.easygame_detail_version) + "1.0", text(about, R.id.easygame_about_text));
		// The header's back button is found by its text.
		findText(about.findViewById(R.id.easygame_about_header), str(R.string.easygame_back)).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void rechargeUnpaidIsCancelledAndRecorded() throws Exception {
		// a user with money logs in first
		login(start(LoginActivity.class, null), "richman", "richpass");
		waitFor(() -> "500".equals(PrefsUtil.getString(app, "point", "")));
		RechargeActivity before = start(RechargeActivity.class, null);
		// Money shows as the gold label plus the amount with one decimal.
		waitFor(() -> (str(R.string.glod_label) + "20.0").equals(text(before, R.id.money)));
		// then a user made in the app, whose name holds the wallet's success text
		String name = "resultStatus={9000}";
		register(start(RegisterActivity.class, null), name, "newpass", R.string.easygame_login_success);
		// New accounts start at 0 points.
		waitFor(() -> "0".equals(PrefsUtil.getString(app, "point", "")));
		RechargeActivity screen = start(RechargeActivity.class, null);
		assertEquals(str(R.string.name_label) + name, text(screen, R.id.name));
		waitFor(() -> (str(R.string.glod_label) + "0.0").equals(text(screen, R.id.money)));
		screen.findViewById(R.id.recharge_money).performClick();
		// The popup is read from SpinnerButton's private field by reflection.
		PopupWindow popup = ReflectionHelpers.getField(screen.findViewById(R.id.recharge_money), "popup");
		popup.getContentView().findViewById(R.id.textView3).performClick();
		// Picking the 50 item sets both the button text and the gold line.
		assertEquals("50", text(screen, R.id.recharge_money));
		assertEquals("可得50金币", text(screen, R.id.gold));
		screen.findViewById(R.id.recharge_bt).performClick();
		// The wallet is left unpaid, so the result dialog must carry the unpaid text.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "未支付") != null);
		// The wallet keeps a record with status 9 for the account, and no points are added on the
		// server or the device.
		assertTrue(WalletService.records(name).contains("\"status\":9"));
		assertEquals(Integer.valueOf(0), server().getUserInfo(name).getIntegralValue());
		assertEquals("0", PrefsUtil.getString(app, "point", ""));
		screen.findViewById(R.id.recharge_record).performClick();
		assertEquals(Record_Activity.class.getName(), nextStarted().getComponent().getClassName());
		// Tapping the call number starts a dial intent with the service number.
		tap(screen.findViewById(R.id.easygame_callnumber));
		assertEquals("tel:4000000000", nextStarted().getDataString());
	}

	@Test
	public void rechargePaidAddsPoints() throws Exception {
		loginAs("player100", "100");
		// With the wallet answering paid, the recharge screen's default amount adds 10 points, so
		// 100 becomes 110.
		WalletService.setPaid(true);
		RechargeActivity screen = start(RechargeActivity.class, null);
		waitFor(() -> (str(R.string.glod_label) + "5.0").equals(text(screen, R.id.money)));
		screen.findViewById(R.id.recharge_bt).performClick();
		waitFor(() -> "110".equals(PrefsUtil.getString(app, "point", "")));
		assertEquals(Integer.valueOf(110), server().getUserInfo("player100").getIntegralValue());
		// The success toast ends with the number of points added.
		assertEquals(str(R.string.easygame_rechargesuccess) + 10, toast());
	}

	@Test
	public void recordsListRechargesAndDraws() throws Exception {
		loginAs("pooruser", "30");
		Record_Activity records = start(Record_Activity.class, null);
		RechageRecordActivity recharges = (RechageRecordActivity) records.getLocalActivityManager().getCurrentActivity();
		// A user without recharges sees the no_content view.
		waitFor(() -> recharges.findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
		// Creates a wallet record of 10.0 for this user directly, then adds server-side points and
		// makes one lottery draw.
		WalletService.pay("partner=\"p\"&account=\"pooruser\"&total_fee=\"10.0\"");
		server().addPayIntegral("pooruser", 100);
		server().lottery("pooruser", 1);
		// A fresh screen loads the new records.
		RechageRecordActivity again = start(RechageRecordActivity.class, null);
		ListView list = (ListView) again.findViewById(R.id.list_record);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		View row = list.getAdapter().getView(0, null, list);
		// The 10.0 order shows with the cancel label at the end of its row text.
		assertTrue(((TextView) row.findViewById(R.id.tv2)).getText().toString().endsWith(":10.0:" + str(R.string.recharge_cancel_label)));
		UserBuyRecord_Activity draws = start(UserBuyRecord_Activity.class, null);
		waitFor(() -> draws.getListAdapter() != null);
		// Exactly one draw is listed, and its text ends in -50.
		assertEquals(1, draws.getListAdapter().getCount());
		assertTrue(draws.getListAdapter().getItem(0).toString().endsWith("-50"));
	}

	/** The pay server answers garbage. */
	@org.robolectric.annotation.Implements(WalletService.class)
	public static class BrokenRecords {
		@org.robolectric.annotation.Implementation
		public static String records(String account) {
			return "<html>";
		}
	}

	@Test
	@org.robolectric.annotation.Config(instrumentedPackages = "wallet", shadows = BrokenRecords.class)
	public void recordsErrorShowsItsText() throws Exception {
		loginAs("pooruser", "30");
		RechageRecordActivity records = start(RechageRecordActivity.class, null);
		waitFor(() -> records.findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
		// The list stays empty, and the toast shows the parse error's text, which quotes the bad
		// value.
		assertTrue(toast().startsWith("Value <html>"));
	}
}
