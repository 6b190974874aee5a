/*
 * Runs one lottery draw when the phone is shaken or the picture is tapped. Both paths call draw,
 * and the drawing flag limits it to one request at a time. The service call runs on a worker
 * thread and its prize comes back through handler. A prize opens PrizeResult_Activity and closes
 * this screen. A null prize shows a message and allows another try.
 */
package com.jalveza.yiqisi2107.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.jalveza.yiqisi2107.R;
import com.vee.easyplay.bean.rom.Prize;
import com.vee.easyplay.service.EasyPlayService;

/** 摇一摇抽奖：摇动手机或点击图片抽一次 */
public class YaoYao_Activity extends Activity implements SensorEventListener {

	private SensorManager sensorManager;
	private int partValue;
	private String username;
	private boolean drawing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easygame_yaoyao);
		// partvalue defaults to 1 when the intent has no such extra.
		partValue = getIntent().getIntExtra("partvalue", 1);
		username = getIntent().getStringExtra("username");
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		findViewById(R.id.easygame_yaoyao_pic).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				draw();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listening only between onResume and onPause stops shake draws while the screen is
		// hidden.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	public void onSensorChanged(SensorEvent event) {
		// This is the magnitude of the acceleration vector. At rest it is about 9.8, so the
		// threshold of twice GRAVITY_EARTH, about 19.6, takes a real shake.
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// 加速度明显大于重力时算作摇动
		if (Math.sqrt(x * x + y * y + z * z) > 2 * SensorManager.GRAVITY_EARTH) {
			draw();
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void draw() {
		if (drawing) {
			return;
		}
		// Set before the thread starts, so repeated sensor events during the request return early.
		drawing = true;
		new Thread() {
			public void run() {
				Prize prize = null;
				try {
					prize = EasyPlayService.getEasyPlayService().lottery(username, partValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(Message.obtain(handler, 0, prize));
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Prize prize = (Prize) msg.obj;
			if (prize == null) {
				Toast.makeText(YaoYao_Activity.this, R.string.easygame_nopoints, Toast.LENGTH_SHORT).show();
				// Cleared only on failure; on success the activity finishes instead.
				drawing = false;
				return;
			}
			Intent intent = new Intent(YaoYao_Activity.this, PrizeResult_Activity.class);
			intent.putExtra("username", username);
			intent.putExtra("prizename", prize.getPrizeName());
			intent.putExtra("prizepic", prize.getPicture());
			startActivity(intent);
			finish();
		}
	};
}
