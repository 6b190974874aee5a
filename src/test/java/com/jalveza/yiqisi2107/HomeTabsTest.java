/*
 * Drives the home screen's ad list, hot-games, category and rank screens under Robolectric. It
 * starts each screen through helpers inherited from AppTestCase, then checks list adapters,
 * toasts, saved preferences and the intents the screens start. Ads can come from three places: the
 * bundled list, the "ad_main" preference, or a remote address served by a local HttpServer that
 * the test patches into a copy of stubs/easyplay-data.json. Tests share app-wide state through
 * PrefsUtil and the "easyplay.data" system property, so the remote test clears that property in
 * its finally block.
 */
package com.jalveza.yiqisi2107;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.jalveza.yiqisi2107.activity.GameColumeActivity;
import com.jalveza.yiqisi2107.activity.RankCommendGameActivity;
import com.jalveza.yiqisi2107.activity.RankPaihangGameActivity;
import com.jalveza.yiqisi2107.activity.RankUpdateGameActivity;
import com.jalveza.yiqisi2107.download.MultiDownloadService;
import com.jalveza.yiqisi2107.game.RunOtherApk;
import com.jalveza.yiqisi2107.utils.PrefsUtil;
import com.sun.net.httpserver.HttpServer;
import com.vee.easyplay.bean.rom.Application;

import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class HomeTabsTest extends AppTestCase {

	/**
	 * Casts each adapter item to Application and keeps adapter order, so the assertions check
	 * order as well as membership; any other item type throws ClassCastException.
	 */
	private List<String> appNames(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((Application) adapter.getItem(i)).getAppName());
		}
		return names;
	}

	/**
	 * Waits only until an adapter is set, not until it has rows, so the returned adapter may still
	 * be empty.
	 */
	private ListAdapter listOf(Activity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null);
		return list.getAdapter();
	}

	/**
	 * Waits for at least one row, then builds row 0 with a null convertView and reads the second
	 * child of its first child, so any change to the ad row's nesting breaks these casts.
	 */
	private String firstAdName(MainTab1Activity tab) throws Exception {
		ListView list = (ListView) tab.findViewById(R.id.ad_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		return ((android.widget.TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) row).getChildAt(0)).getChildAt(1)).getText().toString();
	}

	/**
	 * With nothing saved, the bundled list supplies the first ad, is written to "ad_main", and
	 * tv_flash stays GONE because "setmain" is unset.
	 */
	@Test
	public void adsFromBundledJsonThenSaved() throws Exception {
		MainTab1Activity tab = start(MainTab1Activity.class, null);
		assertEquals("消消乐", firstAdName(tab));
		assertTrue(PrefsUtil.getString(app, "ad_main", "").contains("飞机大战"));
		assertEquals(View.GONE, tab.findViewById(R.id.tv_flash).getVisibility());
		// a saved list comes before the bundled one
		PrefsUtil.putString(app, "ad_main", "[[{\"name\":\"已保存\",\"picture\":\"s.png\"}]]");
		assertEquals("已保存", firstAdName(start(MainTab1Activity.class, null)));
	}

	@Test
	public void remoteAdsReplaceShownOnesWhenTheyDiffer() throws Exception {
		// Port 0 lets the OS pick a free port, which is read back when the address is written into
		// the data file.
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The body and the hit count are one-element arrays so the handler lambda sees the body
		// replaced later and the test can read how many requests arrived; the body is encoded as
		// GB2312.
		byte[][] body = { "<html>出错了</html>".getBytes("GB2312") };
		int[] hits = { 0 };
		http.createContext("/ad.json", exchange -> {
			hits[0]++;
			exchange.sendResponseHeaders(200, body[0].length);
			OutputStream out = exchange.getResponseBody();
			out.write(body[0]);
			out.close();
		});
		http.start();
		File data = File.createTempFile("easyplay", ".json");
		// Inserts a "layoutAddress" field right after the first "{" of the stub JSON (the brace is
		// escaped because replaceFirst takes a regex) and points "easyplay.data" at this patched
		// temp copy.
		String json = new String(Files.readAllBytes(new File("stubs/easyplay-data.json").toPath()), "UTF-8");
		Files.write(data.toPath(), json.replaceFirst("\\{", "{\"layoutAddress\":\"http://localhost:"
				+ http.getAddress().getPort() + "/ad.json\",").getBytes("UTF-8"));
		System.setProperty("easyplay.data", data.getPath());
		try {
			// an error page is neither saved nor shown
			start(MainTab1Activity.class, null);
			// After exactly one fetch of the HTML error page and a settle, the stored list still
			// holds the bundled ads.
			waitFor(() -> hits[0] == 1);
			settle();
			assertTrue(PrefsUtil.getString(app, "ad_main", "").contains("飞机大战"));
			body[0] = "[[{\"name\":\"远程广告\",\"picture\":\"r.png\"}]]".getBytes("GB2312");
			MainTab1Activity tab = start(MainTab1Activity.class, null);
			ListView list = (ListView) tab.findViewById(R.id.ad_listview);
			// The remote list has one ad, so a count of exactly 1 shows that it replaced the
			// three-plus bundled rows on screen.
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
			assertTrue(PrefsUtil.getString(app, "ad_main", "").contains("远程广告"));
		} finally {
			System.clearProperty("easyplay.data");
			http.stop(0);
		}
	}

	/**
	 * With "setmain" true, tv_flash becomes visible, and clicking it starts RunOtherApk.
	 */
	@Test
	public void flashEntryAfterSetMainOpensRunOtherApk() throws Exception {
		PrefsUtil.putBoolean(app, "setmain", true);
		MainTab1Activity tab = start(MainTab1Activity.class, null);
		View flash = tab.findViewById(R.id.tv_flash);
		assertEquals(View.VISIBLE, flash.getVisibility());
		flash.performClick();
		assertEquals(RunOtherApk.class.getName(), nextStarted().getComponent().getClassName());
	}

	/**
	 * The expected order is fixed by the stub data. Clicking position 1 (飞机大战) shows the
	 * join-download toast and registers a download state under "21.apk".
	 */
	@Test
	public void hotGamesMostDownloadedFirstAndTapDownloads() throws Exception {
		MainTab2Activity tab = start(MainTab2Activity.class, null);
		ListAdapter adapter = listOf(tab);
		assertEquals(List.of("斗地主", "飞机大战", "数独", "消消乐", "找不同", "坦克突击"), appNames(adapter));
		ListView list = tab.getListView();
		// Position and id are both 1; the row view is built fresh because the list has not been
		// laid out.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(str(R.string.easygame_jiondownload), toast());
		assertNotNull(MultiDownloadService.getDownloadState("21.apk"));
	}

	/**
	 * The category list has two rows. Row 1 shows its title and a count of 2, and tapping it
	 * starts GameColumeActivity with the type name and a boxed Integer id, which is read back as a
	 * Serializable.
	 */
	@Test
	public void categoriesWithCountsOpenTheirRanks() throws Exception {
		MainTab3Activity tab = start(MainTab3Activity.class, null);
		ListView list = tab.getListView();
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("动作射击", ((android.widget.TextView) row.findViewById(R.id.easygame_item_title)).getText().toString());
		assertEquals("2款游戏", ((android.widget.TextView) row.findViewById(R.id.easygame_item_count)).getText().toString());
		list.performItemClick(row, 1, 1);
		Intent intent = nextStarted();
		assertEquals(GameColumeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("动作射击", intent.getStringExtra("GameType"));
		assertEquals(Integer.valueOf(2), intent.getSerializableExtra("GameId"));
	}

	/**
	 * Each of the three tabs hosts a rank screen started through the LocalActivityManager. Every
	 * screen receives GameTypeId 1 and lists that type's apps in its own order: recommended,
	 * updated, then ranking.
	 */
	@Test
	public void categoryRanksGetTheTypeIdAndOrders() throws Exception {
		Intent intent = new Intent(app, GameColumeActivity.class);
		intent.putExtra("GameType", "休闲益智");
		intent.putExtra("GameId", Integer.valueOf(1));
		GameColumeActivity colume = start(GameColumeActivity.class, intent);
		TabHost host = colume.getTabHost();
		assertEquals(3, host.getTabWidget().getTabCount());
		Class<?>[] screens = { RankCommendGameActivity.class, RankUpdateGameActivity.class, RankPaihangGameActivity.class };
		List<List<String>> expected = List.of(List.of("消消乐", "数独"), List.of("找不同", "数独", "消消乐"),
				List.of("数独", "消消乐", "找不同"));
		for (int i = 0; i < 3; i++) {
			host.setCurrentTab(i);
			Activity rank = colume.getLocalActivityManager().getCurrentActivity();
			assertEquals(screens[i], rank.getClass());
			assertEquals(1, rank.getIntent().getIntExtra("GameTypeId", -1));
			assertEquals(expected.get(i), appNames(listOf(rank)));
		}
	}

	/**
	 * With no "GameId" extra, the rank screen still receives GameTypeId -1; a default of 0 in the
	 * read proves -1 was actually passed. The screen then lists every app.
	 */
	@Test
	public void categoryWithoutIdListsEveryApp() throws Exception {
		Intent intent = new Intent(app, GameColumeActivity.class);
		intent.putExtra("GameType", "全部");
		GameColumeActivity colume = start(GameColumeActivity.class, intent);
		Activity rank = colume.getLocalActivityManager().getCurrentActivity();
		assertEquals(-1, rank.getIntent().getIntExtra("GameTypeId", 0));
		assertEquals(List.of("消消乐", "数独", "飞机大战"), appNames(listOf(rank)));
	
	}

	/**
	 * A null active network makes the category screen show the retry toast and never set an
	 * adapter.
	 */
	@Test
	public void categoriesWithoutNetworkAskToRetry() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		MainTab3Activity tab = start(MainTab3Activity.class, null);
		settle();
		assertEquals(str(R.string.easygame_query_retry), toast());
		assertNull(tab.getListView().getAdapter());
	}
}
