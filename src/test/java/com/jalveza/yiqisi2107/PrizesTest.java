/*
 * Covers the activity and prize screens: the MainTab4 page switch, the paged activity list, joined
 * activities, the prize grid with winners and balance, the points check before a draw, the shake
 * draw, the points plan and the recommended list. Users and points are set with loginAs, and the
 * AppTestCase stub server is seeded through server() with activity records and lottery draws. The
 * balances it returns give the draw costs used across the tests: a part-2 draw takes richman from
 * 500 to 350, so it costs 150. Three draws (two part-1, one part-2) leave 250, so a part-1 draw
 * costs 50.
 */
package com.jalveza.yiqisi2107;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalveza.yiqisi2107.activity.AcquirePrize_Activity;
import com.jalveza.yiqisi2107.activity.ActivityList_Activity;
import com.jalveza.yiqisi2107.activity.ActivityPlace_Activity;
import com.jalveza.yiqisi2107.activity.BoutiqueRecom_Activity;
import com.jalveza.yiqisi2107.activity.MyActivity_Activity;
import com.jalveza.yiqisi2107.activity.NameList_Activity;
import com.jalveza.yiqisi2107.activity.PointsPlan_Activity;
import com.jalveza.yiqisi2107.activity.PrizeResult_Activity;
import com.jalveza.yiqisi2107.activity.YaoYao_Activity;
import com.jalveza.yiqisi2107.utils.PrefsUtil;
import com.vee.easyplay.bean.rom.Application;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

public class PrizesTest extends AppTestCase {

	/**
	 * Opens MainTab4Activity on the page given by the "tabpage" extra.
	 */
	private MainTab4Activity activitiesTab(int page) {
		Intent intent = new Intent(app, MainTab4Activity.class);
		intent.putExtra("tabpage", page);
		return start(MainTab4Activity.class, intent);
	}

	@Test
	public void activitiesTabPicksItsPage() throws Exception {
		loginAs("richman", "500");
		MainTab4Activity tab = activitiesTab(2);
		assertTrue(tab.getLocalActivityManager().getCurrentActivity() instanceof NameList_Activity);
		assertTrue(((RadioButton) tab.findViewById(R.id.easygame_radio_button_order)).isChecked());
		((RadioButton) tab.findViewById(R.id.easygame_radio_button_commend)).setChecked(true);
		assertTrue(tab.getLocalActivityManager().getCurrentActivity() instanceof MyActivity_Activity);
		assertTrue(activitiesTab(7).getLocalActivityManager().getCurrentActivity() instanceof MyActivity_Activity);
	}

	@Test
	public void activityListPagesOnScrollAndOpensRowsAndPrizes() throws Exception {
		loginAs("richman", "500");
		MainTab4Activity tab = activitiesTab(1);
		ActivityList_Activity list = (ActivityList_Activity) tab.getLocalActivityManager().getCurrentActivity();
		ListView listView = (ListView) list.findViewById(R.id.easygame_activity_list);
		// The first page holds 11 rows, header included.
		waitFor(() -> listView.getCount() == 11);
		// Lays the list out 20000 px tall so every row becomes a child view; getChildAt(12) and
		// the header lookup below depend on this.
		listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		listView.layout(0, 0, 480, 20000);
		// The scroll listener is read from the private field so idle-scroll events can be fed to
		// it directly.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(listView, "mOnScrollListener");
		// a page that fails to load is asked for again on the next scroll
		serverDown();
		scroll.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> str(R.string.easygame_query_retry).equals(toast()));
		// Once easyplay.data is cleared, the next idle scroll loads the second page, growing the
		// list from 11 to 13 rows.
		System.clearProperty("easyplay.data");
		scroll.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> listView.getCount() == 13);
		// a third page is empty and adds nothing
		listView.layout(0, 0, 480, 20000);
		scroll.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(13, listView.getCount());
		// Row 0 is a header showing the user's points, here the 500 given to loginAs.
		TextView header = (TextView) listView.getChildAt(0).findViewById(R.id.easygame_activity_validity);
		assertEquals(str(R.string.easygame_personal_point_header).trim() + "500", header.getText().toString().trim());
		// Clicking the row at position 12 opens ActivityPlace_Activity with activity_id 12, while
		// a click on the header opens AcquirePrize_Activity.
		listView.performItemClick(listView.getChildAt(12), 12, 12);
		Intent row = nextStarted();
		assertEquals(ActivityPlace_Activity.class.getName(), row.getComponent().getClassName());
		assertEquals(12, row.getIntExtra("activity_id", 0));
		listView.getChildAt(0).performClick();
		assertEquals(AcquirePrize_Activity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void myActivitiesListWhatTheUserJoined() throws Exception {
		loginAs("richman", "500");
		// One joined activity record (id 9) gives one row, and tapping it passes that id on.
		server().addActivityRecord(9, "richman");
		MyActivity_Activity mine = start(MyActivity_Activity.class, null);
		ListView list = findFirst(mine.getWindow().getDecorView(), ListView.class);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(9, nextStarted().getIntExtra("activity_id", 0));
	}

	@Test
	public void prizeGridsWinnersAndBalance() throws Exception {
		loginAs("richman", "500");
		// Two part-1 draws and one part-2 draw cost 2×50 + 150 = 250, leaving 500 − 250 = 250
		// points, which is also saved under "point".
		server().lottery("richman", 1);
		server().lottery("richman", 1);
		server().lottery("richman", 2);
		// The controller is kept so the screen can be paused and resumed after the next draw.
		org.robolectric.android.controller.ActivityController<AcquirePrize_Activity> controller = org.robolectric.Robolectric
				.buildActivity(AcquirePrize_Activity.class).setup();
		AcquirePrize_Activity prizes = controller.get();
		GridView grid = (GridView) prizes.findViewById(R.id.easygame_acquireprize_gv);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		TextView user = (TextView) prizes.findViewById(R.id.easygame_userinfo);
		waitFor(() -> user.getText().toString().endsWith("250"));
		assertEquals("250", PrefsUtil.getString(app, "point", ""));
		ViewFlipper flipper = (ViewFlipper) prizes.findViewById(R.id.easygame_flipper);
		// The winners flipper has two pages, and the first page holds two entries.
		assertEquals(2, flipper.getChildCount());
		assertEquals(2, ((android.view.ViewGroup) flipper.getChildAt(0)).getChildCount());
		// Selecting part 2 changes the grid from three items to two.
		tap(prizes.findViewById(R.id.easygame_part2));
		assertEquals(2, grid.getAdapter().getCount());
		// NameList_Activity lists the three wins, the first mentioning richman.
		NameList_Activity names = start(NameList_Activity.class, null);
		waitFor(() -> names.getListAdapter() != null);
		assertEquals(3, names.getListAdapter().getCount());
		assertTrue(names.getListAdapter().getItem(0).toString().contains("richman"));
		// back from a draw: the winners are shown again, not added to the old pages
		server().lottery("richman", 1);
		// Pausing and resuming reloads the data: one more part-1 draw takes 250 to 200, and the
		// flipper still has two pages.
		controller.pause().resume();
		waitFor(() -> user.getText().toString().endsWith("200"));
		assertEquals(2, flipper.getChildCount());
	}

	@Test
	public void prizesThatFailToLoadAskToRetry() throws Exception {
		// A prize list that fails to load shows the retry notice.
		serverDown();
		start(AcquirePrize_Activity.class, null);
		expectRetryNotice();
	}

	@Test
	public void lotteryStartChecksPointsStrictly() throws Exception {
		// With 100 points, plan 2 (150) is refused and plan 1 (50) starts YaoYao_Activity with
		// partvalue 1 and the user name. After "point" is set to 49, plan 1 is refused too,
		// because 49 < 50.
		loginAs("player100", "100");
		AcquirePrize_Activity prizes = start(AcquirePrize_Activity.class, null);
		View startButton = prizes.findViewById(R.id.easygame_startacquiprizebtn);
		waitFor(() -> ((GridView) prizes.findViewById(R.id.easygame_acquireprize_gv)).getAdapter() != null);
		tap(prizes.findViewById(R.id.easygame_plan2));
		tap(startButton);
		assertEquals(str(R.string.easygame_nopoints), toast());
		tap(prizes.findViewById(R.id.easygame_plan1));
		tap(startButton);
		Intent yaoyao = nextStarted();
		assertEquals(YaoYao_Activity.class.getName(), yaoyao.getComponent().getClassName());
		assertEquals(1, yaoyao.getIntExtra("partvalue", 0));
		assertEquals("player100", yaoyao.getStringExtra("username"));
		PrefsUtil.putString(app, "point", "49");
		tap(startButton);
		assertEquals(str(R.string.easygame_nopoints), toast());
	}

	@Test
	public void drawTakesPointsAndShowsThePrize() throws Exception {
		Intent intent = new Intent(app, YaoYao_Activity.class);
		intent.putExtra("partvalue", 2);
		intent.putExtra("username", "richman");
		YaoYao_Activity yaoyao = start(YaoYao_Activity.class, intent);
		// An accelerometer event with values (25, 0, 9) is delivered straight to onSensorChanged.
		// That triggers the draw, and the screen finishes once it is done.
		yaoyao.onSensorChanged(SensorEventBuilder.newBuilder().setValues(new float[] { 25, 0, 9 })
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setTimestamp(1).build());
		waitFor(() -> yaoyao.isFinishing());
		// The part-2 draw takes richman from 500 to 350 on the server.
		assertEquals(Integer.valueOf(350), server().getUserInfo("richman").getIntegralValue());
		Intent result = nextStarted();
		assertEquals(PrizeResult_Activity.class.getName(), result.getComponent().getClassName());
		String prize = result.getStringExtra("prizename");
		assertTrue(prize.equals("蓝牙耳机") || prize.equals("移动电源"));
		PrizeResult_Activity shown = start(PrizeResult_Activity.class, result);
		// The result text is built from two string resources around the user name and the prize
		// name.
		assertEquals(str(R.string.easygame_prizeresult1) + "richman" + str(R.string.easygame_prizeresult2) + prize,
				((TextView) shown.findViewById(R.id.easygame_prizeinfo)).getText().toString());
		// The header's points-plan link opens PointsPlan_Activity, and the exit button finishes
		// the result screen.
		findText(shown.findViewById(R.id.easygame_prizeresult_header), str(R.string.easygame_pointsplan)).performClick();
		assertEquals(PointsPlan_Activity.class.getName(), nextStarted().getComponent().getClassName());
		tap(shown.findViewById(R.id.easygame_exit_btn));
		assertTrue(shown.isFinishing());
	}

	@Test
	public void drawWithTooFewPointsStays() throws Exception {
		Intent intent = new Intent(app, YaoYao_Activity.class);
		intent.putExtra("partvalue", 1);
		intent.putExtra("username", "pooruser");
		YaoYao_Activity yaoyao = start(YaoYao_Activity.class, intent);
		// Tapping the picture also starts a draw. pooruser has 30 points, below the 50 a part-1
		// draw costs, so the screen shows the no-points toast, stays open, and the balance is
		// unchanged.
		yaoyao.findViewById(R.id.easygame_yaoyao_pic).performClick();
		waitFor(() -> str(R.string.easygame_nopoints).equals(toast()));
		assertTrue(!yaoyao.isFinishing());
		assertEquals(Integer.valueOf(30), server().getUserInfo("pooruser").getIntegralValue());
	}

	@Test
	public void pointsPlanShownOnTheFirstVisit() throws Exception {
		// On a first visit the plan shows three rules and saves them under "pointsplan".
		PointsPlan_Activity plan = start(PointsPlan_Activity.class, null);
		ListView list = (ListView) plan.findViewById(R.id.easygame_pointsplan_lv);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("每日登录，奖励积分5（每天一次）",
				((TextView) row.findViewById(R.id.easygame_pointsplan_tv2)).getText().toString());
		assertTrue(PrefsUtil.getString(app, "pointsplan", "").contains("每日登录"));
	}

	@Test
	public void boutiqueListsRecommendedApps() throws Exception {
		// Every item in the recommended list has its recommend flag set.
		Activity boutique = start(BoutiqueRecom_Activity.class, null);
		ListView list = (ListView) boutique.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			assertTrue(((Application) list.getAdapter().getItem(i)).getRecommend());
		}
	}
}
