/*
 * Tests the app's work away from its screens: downloads through MultiDownloadService, launching
 * installed apps, the update check, records sent to the server, and a grid adapter and a
 * properties reader. A local HttpServer on a free port serves "/game.apk", which holds its body
 * back until the release latch opens so the running state can be seen, and "/update.json", which
 * sends whatever updateJson holds when the request arrives. Services the app starts are not run on
 * their own here: runStartedService takes them from the started queue and runs them once. install
 * registers both a package and its launcher entry, so the app can find and launch it.
 */
package com.jalveza.yiqisi2107;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalveza.yiqisi2107.activity.ActivityPlace_Activity;
import com.jalveza.yiqisi2107.download.MultiDownloadService;
import com.jalveza.yiqisi2107.game.GameConfig;
import com.jalveza.yiqisi2107.game.RunOtherApk;
import com.jalveza.yiqisi2107.game.utils.DService;
import com.jalveza.yiqisi2107.game.utils.GameGridAdapter;
import com.jalveza.yiqisi2107.game.utils.PropertyReader;
import com.jalveza.yiqisi2107.game.utils.UpdateCheckTask;
import com.jalveza.yiqisi2107.service.GameStatService;
import com.jalveza.yiqisi2107.utils.AppDownloader;
import com.jalveza.yiqisi2107.utils.MyApplication;
import com.jalveza.yiqisi2107.utils.PrefsUtil;
import com.sun.net.httpserver.HttpServer;
import com.vee.easyplay.bean.rom.Application;
import com.vee.easyplay.bean.rom.GuessYouLike;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class BackgroundTest extends AppTestCase {

	private HttpServer http;
	private String base;
	private final CountDownLatch release = new CountDownLatch(1);
	private String updateJson;

	@Before
	public void localServer() throws Exception {
		// Port 0 lets the system choose a free port, and base is built from the port actually
		// bound.
		http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/game.apk", exchange -> {
			try {
				release.await();
			} catch (InterruptedException e) {
			}
			// The declared length of 4 matches the four bytes written, which the download test
			// reads back from the saved file.
			exchange.sendResponseHeaders(200, 4);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[] { 'P', 'K', 3, 4 });
			out.close();
		});
		http.createContext("/update.json", exchange -> {
			// Read on each request, so every checkUpdate call can change the answer before its
			// task runs.
			byte[] body = updateJson.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		base = "http://localhost:" + http.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		release.countDown();
		http.stop(0);
	}

	/** Runs the service the app started last, as the system would. */
	private void runStartedService(Class<? extends android.app.Service> cls) {
		// Skips services started earlier of other classes. If none of the wanted class is queued,
		// intent turns null and the loop throws.
		Intent intent = shadowOf(app).getNextStartedService();
		while (!intent.getComponent().getClassName().equals(cls.getName())) {
			intent = shadowOf(app).getNextStartedService();
		}
		// Only create and one startCommand run; the service is never destroyed here.
		Robolectric.buildService(cls, intent).create().startCommand(0, 1);
	}

	private Integer state(String apk) {
		// Null when no state is kept, which is also what a failed download leaves behind.
		return MultiDownloadService.getDownloadState(apk) == null ? null : MultiDownloadService.getDownloadState(apk).status;
	}

	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = pkg;
		launcher.activityInfo.name = pkg + ".Main";
		// Keyed on a MAIN/LAUNCHER intent restricted to the package, so a launcher lookup for pkg
		// resolves to pkg + ".Main".
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
	}

	@Test
	public void downloadSavesTheApkAndOffersToInstall() throws Exception {
		MultiDownloadService.startDownload(11, "消消乐", "11.apk", "com.example.game11", "icon", "13.11M", base + "game.apk", true);
		// Status is 1 right after startDownload, before the service runs. It is 2 while the server
		// holds the body back, and 4 once release lets the file be written.
		assertEquals(Integer.valueOf(1), state("11.apk"));
		runStartedService(MultiDownloadService.class);
		waitFor(() -> Integer.valueOf(2).equals(state("11.apk")));
		release.countDown();
		waitFor(() -> Integer.valueOf(4).equals(state("11.apk")));
		// The apk is saved under external storage at easyplay/ plus the apk name given to
		// startDownload.
		File apk = new File(Environment.getExternalStorageDirectory(), "easyplay/11.apk");
		assertArrayEquals(new byte[] { 'P', 'K', 3, 4 }, Files.readAllBytes(apk.toPath()));
		Intent install = nextStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
		// the activity page reads the state under the app id's name
		loginAs("richman", "500");
		Intent intent = new Intent(app, ActivityPlace_Activity.class).putExtra("activity_id", 1);
		ActivityPlace_Activity place = start(ActivityPlace_Activity.class, intent);
		waitFor(() -> ((android.widget.TextView) place.findViewById(R.id.easygame_activity_name)).length() > 0);
		place.findViewById(R.id.easygame_jionactivity).performClick();
		// The page answers with the downloaded message because "11.apk" still has status 4.
		assertEquals(str(R.string.easygame_jiondownloaded), toast());
	}

	@Test
	public void failedDownloadForgetsTheState() throws Exception {
		// No context matches this path, so the server answers 404, and the state is dropped
		// instead of kept.
		MultiDownloadService.startDownload(12, "找不同", "12.apk", "com.example.game12", "icon", "1M", base + "missing.apk", true);
		runStartedService(MultiDownloadService.class);
		waitFor(() -> state("12.apk") == null);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "easyplay/12.apk").length() > 0);
	}

	@Test
	public void installedAppIsLaunchedNotDownloaded() throws Exception {
		install("com.example.game13");
		Application app13 = server().getAppList(1, 3, 0).get(0);
		// AppDownloader is given a started MainTab2Activity. Because the package is installed,
		// open launches it and starts no download.
		new AppDownloader(start(MainTab2Activity.class, null)).open(app13);
		assertEquals("com.example.game13", nextStarted().getPackage());
		assertNull(MultiDownloadService.getDownloadState("13.apk"));
	}

	@Test
	public void gameCenterLaunchedOrDownloaded() throws Exception {
		start(RunOtherApk.class, null);
		// Without the game centre installed, RunOtherApk starts DService, whose download from the
		// test setup fails with the download_fail toast.
		runStartedService(DService.class);
		waitFor(() -> str(R.string.download_fail).equals(toast()));
		install("com.vee.easyGame");
		RunOtherApk run = start(RunOtherApk.class, null);
		assertEquals("com.vee.easyGame", nextStarted().getPackage());
		// Once the package is installed, a new RunOtherApk launches it and finishes itself.
		assertTrue(run.isFinishing());
	}

	private Object checkUpdate(String json) throws Exception {
		updateJson = json;
		GameConfig.updateServerUrl = base;
		GameConfig.updateInfoPath = "update.json";
		// get() blocks until the task's background work returns its result. Setting the static
		// GameConfig fields sends the request to the local server.
		return new UpdateCheckTask().execute(app).get();
	}

	@Test
	public void updateCheckFindsOnlyNewerVersions() throws Exception {
		String newer = "[{\"verCode\":2,\"verName\":\"1.1\",\"descriptionArray\":[{\"description\":\"新活动\"}]}]";
		assertEquals(true, checkUpdate(newer));
		// A list holding verCode 2 and 1 still gives true, while verCode 1 alone gives false and
		// text that is not JSON also gives false.
		assertEquals(true, checkUpdate(newer.replace("}]}]", "}]},{\"verCode\":1,\"verName\":\"1.0\",\"descriptionArray\":[]}]")));
		assertEquals(false, checkUpdate("[{\"verCode\":1,\"verName\":\"1.0\",\"descriptionArray\":[]}]"));
		assertEquals(false, checkUpdate("not json"));
	}

	@Test
	public void bootRecordReachesTheServer() throws Exception {
		PrefsUtil.putString(app, "username", "richman");
		// The boot broadcast alone makes a record equal to GameConfig.recordParam reach the server
		// under the stored user name.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(() -> server().getRecords("richman").contains(GameConfig.recordParam));
	}

	@Test
	public void reportSendsTheDeviceLineOncePerChange() throws Exception {
		PrefsUtil.putString(app, "username", "richman");
		MyApplication application = MyApplication.getInstance();
		// An array, so the anonymous handler can increase the count.
		int[] sent = { 0 };
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				sent[0]++;
			}
		};
		application.recordLaunch(app);
		application.report(app, handler);
		waitFor(() -> sent[0] == 1);
		application.report(app, handler);
		// settle, not waitFor, because no second message should arrive; afterwards the server
		// still holds one record.
		settle();
		assertEquals(1, server().getRecords("richman").size());
		assertTrue(server().getRecords("richman").get(0).endsWith(",1"));
		application.recordLaunch(app);
		application.report(app, handler);
		waitFor(() -> sent[0] == 2);
		// After one launch the record ends in ",1" and after a second launch in ",2", while a
		// report with no new launch sends nothing.
		assertTrue(server().getRecords("richman").get(1).endsWith(",2"));
	}

	@Test
	public void installedStoreAppsAreReported() throws Exception {
		PrefsUtil.putString(app, "username", "richman");
		install("com.example.game31");
		GameStatService.start(app);
		runStartedService(GameStatService.class);
		// Each installed package found is reported as "installed:" plus its name and a trailing
		// comma.
		waitFor(() -> server().getRecords("richman").contains("installed:com.example.game31,"));
	}

	@Test
	public void guessYouLikeIconsWithAndWithoutApp() {
		List<GuessYouLike> items = new Gson().fromJson("[{\"keyWord\":\"消除\",\"recApp\":{\"icon\":\"g.png\"}},{\"keyWord\":\"射击\"}]",
				new TypeToken<List<GuessYouLike>>() {}.getType());
		GridView grid = new GridView(app);
		GameGridAdapter adapter = new GameGridAdapter(app, items, grid);
		// The tag is the image base path followed by the recApp icon name; an item with no recApp
		// gets the base path alone.
		assertEquals("http://pics.downloads.example/EasyPlay/pic1.5/g.png",
				adapter.getView(0, null, grid).findViewById(R.id.easygame_mygame_item_iv).getTag());
		assertEquals("http://pics.downloads.example/EasyPlay/pic1.5/",
				adapter.getView(1, null, grid).findViewById(R.id.easygame_mygame_item_iv).getTag());
	}

	@Test
	public void propertiesDefaultToEmpty() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">"
				+ "<properties><entry key=\"title\">游戏</entry></properties>";
		// The XML properties format is read; a key that is absent comes back as an empty string,
		// in the same order as the requested keys.
		String[] values = new PropertyReader().readProperties(new ByteArrayInputStream(xml.getBytes("UTF-8")),
				new String[] { "title", "missing" });
		assertArrayEquals(new String[] { "游戏", "" }, values);
	}
}
