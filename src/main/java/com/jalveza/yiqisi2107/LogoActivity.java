/*
 * Shows the animated launch screen, runs startup setup and then opens MainActivity. onResume
 * either shows the no-network dialog or calls startLoading, which registers an account, keeps
 * username and password for the handler, and starts a background thread. That thread does the
 * first-run cleanup once, then posts message 2000 after a two-second delay. messageHandler handles
 * that message on the main thread by opening the home screen or the storage dialog.
 */
package com.jalveza.yiqisi2107;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.jalveza.yiqisi2107.activity.RegisterSuccessActivity;
import com.jalveza.yiqisi2107.download.MultiDownloadService;
import com.jalveza.yiqisi2107.service.GameStatService;
import com.jalveza.yiqisi2107.utils.MyApplication;
import com.jalveza.yiqisi2107.utils.PrefsUtil;
import com.jalveza.yiqisi2107.utils.RemoteConfigLoader;
import com.jalveza.yiqisi2107.utils.ImageLoader;
import com.jalveza.yiqisi2107.utils.AppInitializer;
import com.jalveza.yiqisi2107.utils.NetworkUtil;
import com.jalveza.yiqisi2107.utils.BadgeHelper;
import com.jalveza.yiqisi2107.utils.UserInfoLoader;
import com.jalveza.yiqisi2107.utils.LoginManager;
import com.jalveza.yiqisi2107.widget.CustomDialog;
import com.vee.easyplay.service.EasyPlayService;

import java.io.File;
import java.util.List;

/**
 * 启动画面，处理一些启动的预处理任务 登陆任务，清理缓存等等
 */
public class LogoActivity extends Activity {

	/**
	 * Application context; intents started with it need FLAG_ACTIVITY_NEW_TASK, which both
	 * handler-started intents add.
	 */
	private Context context;
	private LoginManager loginManager;
	// 登录帐号和密码
	private String username = null;
	private String password = null;
	private ImageView logoImage = null;
	private AnimationDrawable logoAnimation = null;
	private String tag = "LogoActivity";

	/**
	 * Built on the main thread along with the activity, so it uses the main looper: messages
	 * posted from the loading thread are handled here, where activities and dialogs can be
	 * started.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 10:// 注册
				PrefsUtil.putString(context, "username", username);
				PrefsUtil.putString(context, "userpass", password);
				// 注册后登录
				loginManager.login(username, password, messageHandler);

				// The Runnable also runs on the main thread and opens the success screen 8000 ms
				// later, with the stored name and password as extras.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(context,
								RegisterSuccessActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("name", username);
						intent.putExtra("pass", password);
						startActivity(intent);
					}
				}, 8000);
				break;
			case 20:// 登陆成功
				PrefsUtil.putBoolean(context, "isonline", true);
				loginManager.afterLogin(username, null);
				break;
			case 21:// 登陆失败
				PrefsUtil.putBoolean(context, "isonline", false);
				break;
			// msg.obj must be a List, and only a positive size is shown as a badge.
			case 1024:
				int count = ((List) msg.obj).size();
				if (count > 0) {
					new BadgeHelper(context).showBadge(count);
				}
				break;
			case 2000:// 进入首页
				MultiDownloadService.start(context);
				GameStatService.start(context);
				String state = Environment.getExternalStorageState();
				// Without mounted external storage the home screen is never opened, and the
				// dialog's button finishes this activity.
				if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
					showSdcardDialog();
				} else {
					Intent mainIntent = new Intent(context,
							MainActivity.class);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mainIntent);
					// Back on the home page leaves the app instead of coming back to this splash.
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The call runs on its own thread, off the UI thread, and any exception is dropped so a
	 * failure does not stop the launch.
	 */
	public void initEasyPlayService() {
		new Thread() {
			public void run() {
				try {
					EasyPlayService.getEasyPlayService(MyApplication.appContext);
				} catch (Exception e) {
				}
			}
		}.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easygame_logo);
		context = getApplicationContext();
		MyApplication.getInstance().init(context);
		initEasyPlayService();
		MyApplication.getInstance().addActivity(this);
		
		logoImage = (ImageView) findViewById(R.id.easygame_round);
		logoAnimation = (AnimationDrawable) logoImage.getBackground();
				
		new AppInitializer(context).init(MyApplication.appContext);
		new RemoteConfigLoader(context).load(messageHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This check runs on every resume, so coming back from the wireless settings tests the
		// network again.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showNetworkDialog();
		} else {
			startLoading();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean focus) {
		// Started once the window has focus, when the drawable is attached to a shown window; each
		// later focus gain calls start again.
		if (focus && logoAnimation != null) {
			logoAnimation.start();
		}
	}

	/**
	 * 启动画面加载时执行
	 */
	private void startLoading() {
		loginManager = new LoginManager(context);
		new UserInfoLoader(context).load(null);
		// 注册
		username = new LoginManager(context).register(messageHandler);
		// 注册用的默认密码
		password = "017fox";
		// The cleanup does file and preference I/O off the UI thread, and the delayed message is
		// posted whether or not this is the first run.
		new Thread() {
			public void run() {
				if (isFirstRun()) {
					try {
						MyApplication.onFirstRun(context);
						// 清理图片缓存
						clearCacheFiles();
						// 清理新消息
						clearNewActivities();
						// 清理设备系统信息
						resetSysInfo();

					} catch (Exception e) {
						// markFirstRunDone still runs after a failure, so the cleanup is not
						// retried on a later launch.
						e.printStackTrace();
					}
					// 记录第一次运行过
					markFirstRunDone();
				}
				// 延迟2秒后通过handler进入首页
				messageHandler.sendEmptyMessageDelayed(2000, 2000);
			};
		}.start();
	}

	/** 网络无连接，提示对话框 */
	private void showNetworkDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.easygame_dialog_internet_note)
				.setMessage(R.string.easygame_dialog_internet_str)
				.setIcon(R.drawable.easygame_icon)
				.setPositiveButton(R.string.easygame_dialog_quit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setNegativeButton(R.string.easygame_dialog_internet,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(
										"android.settings.WIRELESS_SETTINGS"));
							}
						})
				.setNeutralButton(MyApplication.getResourceId("string",
						"easygame_dialog_goon").intValue(),
						new DialogInterface.OnClickListener() {
							// Continues loading without a network instead of waiting for one.
							public void onClick(DialogInterface dialog, int which) {
								startLoading();
							}
						});
		builder.create().show();
	}

	/** 提示对话框，SDCard不可用 */
	private void showSdcardDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.easygame_note)
				.setMessage(R.string.easygame_sdcard_not_ready)
				.setIcon(R.drawable.easygame_icon)
				.setPositiveButton(R.string.easygame_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
		builder.create().show();
	}

	/**
	 * 清除sd卡上的缓存文件
	 */
	public void clearCacheFiles() {
		try {
			// Only direct entries are deleted, and File.delete fails on a non-empty subdirectory,
			// so nested files remain; a missing path does nothing.
			File file = new File(ImageLoader.cacheDir);
			if (file.exists() && file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			} else {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 首次运行，删除消息中心里面的消息 */
	public void clearNewActivities() {
		PrefsUtil.putString(context, "new_activites", "");
	}

	/** 首次运行，清理sysinfo文件中的缓存信息 */
	public void resetSysInfo() {
		// commit writes synchronously, which blocks only the loading thread that calls this.
		SharedPreferences.Editor editor = getSharedPreferences("sysinfo", Activity.MODE_PRIVATE)
				.edit();
		editor.putString("sysinfo", "empty");
		editor.commit();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * Returning false without calling super keeps every key event, back included, from reaching
	 * views or the onKey methods, so the splash ignores keys; dispatchTouchEvent below does the
	 * same for touches.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * @Summary 记录第一次运行过
	 */
	private void markFirstRunDone() {
		PrefsUtil.putBoolean(context, "isFirstRun170", false);
	}

	/**
	 * @Summary 当前是否第一次运行 true代表是，false代表不是
	 */
	public boolean isFirstRun() {
		// Defaults to true when the key is absent, so a fresh install counts as a first run until
		// markFirstRunDone writes false.
		return PrefsUtil.getBoolean(context, "isFirstRun170", true);
	}

}
