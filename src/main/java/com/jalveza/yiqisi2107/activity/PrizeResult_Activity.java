/*
 * Shows the prize a user won, using the username, prize name and picture name from the launching
 * intent. The picture URL is the fixed base plus the picture name. The image loader either returns
 * a drawable at once or hands it to the callback later. Header button 6 opens PointsPlan_Activity.
 * Touching the picture or the exit button closes the screen.
 */
package com.jalveza.yiqisi2107.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalveza.yiqisi2107.R;
import com.jalveza.yiqisi2107.download.MultiDownloadService;
import com.jalveza.yiqisi2107.utils.ImageLoader;
import com.jalveza.yiqisi2107.utils.MyApplication;
import com.jalveza.yiqisi2107.widget.HeaderView;

public class PrizeResult_Activity extends Activity implements HeaderView.HeaderClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		String username = intent.getStringExtra("username");
		String prizename = intent.getStringExtra("prizename");
		String prizepic = intent.getStringExtra("prizepic");

		View view = View.inflate(this, MyApplication.getResId("layout", "easygame_prizeresult_activity"), null);
		setContentView(view);
		
		// The header is looked up through R.id, while the other views are resolved by name through
		// MyApplication.getResId.
		HeaderView hv=(HeaderView) this.findViewById(R.id.easygame_prizeresult_header);
		hv.setHeaderClickListener(this);
		
		ImageView ivpic = (ImageView) view.findViewById(MyApplication.getResId("id", "easygame_prizepic"));

		TextView tvprizeinfo = (TextView) view.findViewById(MyApplication.getResId("id", "easygame_prizeinfo"));
		TextView tvprizename = (TextView) view.findViewById(MyApplication.getResId("id", "easygame_prizename"));
		ivpic.setTag("http://images.example/pics/" + prizepic);

		// The callback sets the image on the view it receives, but only when both the view and the
		// drawable are non-null.
		Drawable draw= MultiDownloadService.getImageLoader().loadDrawable(ivpic,"http://images.example/pics/" + prizepic,new ImageLoader.ImageLoadCallback(){
			@Override
			public void onImageLoaded(ImageView iv, Drawable drawable, String imageUrl) {
				if(iv != null && drawable != null){
					iv.setImageDrawable(drawable);
				}
			}
		});
		// A drawable returned at once is shown here. When the result is null, the callback is left
		// to fill the image in.
		if(draw != null){
			ivpic.setImageDrawable(draw);
		}
		
		//点击退出
		ivpic.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for every event keeps the gesture with this view, so ACTION_UP
				// arrives and closes the screen on release.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
				}
				return true;
			}
		});
		
		tvprizename.setText(prizename);
		// The text is built as easygame_prizeresult1, then the username, then
		// easygame_prizeresult2, then the prize name. A missing extra appears as the text "null".
		tvprizeinfo.setText(getResources().getString(MyApplication.getResId("string","easygame_prizeresult1")) + username + getResources().getString(MyApplication.getResId("string","easygame_prizeresult2")) + prizename);

		Button exit = (Button) this.findViewById(MyApplication.getResId("id","easygame_exit_btn"));
		exit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The exit button closes the screen on its first touch event and does not consume
				// it.
				finish();
				return false;
			}
		});

	}

	//跳转至积分计划界面
	@Override
	public void onHeaderClick(View hv, int whichButton) {
		switch (whichButton) {
			// Only header button 6 is handled. Every other button index is ignored.
			case 6:
				Intent intent = new Intent(PrizeResult_Activity.this,PointsPlan_Activity.class);
				this.startActivity(intent);
				break;
			default:
				break;
		}
	}
}
