/*
 * Shows a day or night GIF under a transparent status bar, then returns to SetActivity after 1500
 * ms and finishes itself. dataInit posts the runnable on the handler field, and onDestroy removes
 * it.
 */
package com.obbero.nanzhangchina.me;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.ant.liao.GifView;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.UnityActivity;

public class EmptyActivity extends UnityActivity {

	private GifView gifView;
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tintManager.setTintColor(getResources().getColor(
				R.color.trans_parent));
	}
	
	/**
	 * Runs once on the main thread after the delay posted in dataInit.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			backToSetActivity();
		} 
	};
	
	private void backToSetActivity() {
		Intent intent = new Intent(this,SetActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void setContentAndTitleId() {
		setContentAndTitleId(R.layout.activity_empty, R.id.title);
		initViews();
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initViews() {
		gifView = (GifView) findViewById(R.id.gifView);
		// The background and the animated GIF use the same resource, chosen by night mode.
		if (application.getUserinfobean().isNight()) {			
			gifView.setBackground(getResources().getDrawable(R.mipmap.test_night));
			gifView.setGifImage(R.mipmap.test_night);
		}else {
			gifView.setBackground(getResources().getDrawable(R.mipmap.test_day));
			gifView.setGifImage(R.mipmap.test_day);
		}
	}

	@Override
	protected void dataInit() {
		// The delay of 1500 ms sets how long the GIF is shown before returning.
		handler.postDelayed(runnable, 1500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving before the GIF ends (back key) drops the pending return to SetActivity.
		handler.removeCallbacks(runnable);
	}
}
