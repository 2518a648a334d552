/*
 * Shows a splash image and, after a 3-second delay or a tap on the skip text, opens MainActivity
 * and closes itself. Both the timer's runnable and the skip listener go through jump_to_main,
 * which clears the handler first so MainActivity is not started twice. When the stored user info
 * has a null or empty device id, it also sends an identification request and saves the DeviceId
 * returned on success. Resume and pause are passed on to JPush.
 */
package com.obbero.nanzhangchina.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obbero.http.HttpMethodUtil;
import com.obbero.http.HttpStaticApi;
import com.obbero.nanzhangchina.MainActivity;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.UnityActivity;
import com.obbero.nanzhangchina.bean.HomepageBean;
import com.obbero.utils.GsonUtil;

import java.util.HashMap;

/**
 * 启动界面
 */
public class LaunchActivity extends UnityActivity {
	private ImageView launch_img;
	private TextView tv_jump;
	
	/**
	 * A no-argument Handler binds to the creating thread's Looper, so the delayed runnable runs on
	 * the UI thread.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JPushInterface.init(this);
		setSystemBarTintColor(getResources().getColor(R.color.trans_parent));		
	}
	
	
	
	

	@Override
	protected void setContentAndTitleId() {
		setContentAndTitleId(R.layout.activity_launch, R.id.title);
		initViews();
		
	}

	private void initViews() {
		launch_img = (ImageView) findViewById(R.id.launch_img);
		launch_img.setImageResource(R.mipmap.launch_bg);
		tv_jump = (TextView) findViewById(R.id.tv_jump);
		tv_jump.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jump_to_main();
			}
		});
		
	}

	
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			 jump_to_main();
			
		}
	};
	
	private void jump_to_main() {
		// A null token removes every pending callback, which cancels the 3000 ms runnable when the
		// skip text is tapped first.
		handler.removeCallbacksAndMessages(null);
		Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing keeps the splash screen out of the back stack.
		finish();
	}




	@Override
	protected void dataInit() {
		handler.postDelayed(runnable, 3000);
		if(application.getUserinfobean().getDeviceId()==null||application.getUserinfobean().getDeviceId().equals("")){
			map = new HashMap<>();
			HttpMethodUtil.identification(this, map);
		}
		
	}
	
	@Override
	public void backSuccessHttp(String data, int method) {
		super.backSuccessHttp(data, method);
		switch (method) {
		case HttpStaticApi.HTTP_IDENTIFICATION:
			HomepageBean homepageBean = GsonUtil.GsonToBean(data, HomepageBean.class);
			// On any other state the device id stays empty, so the next launch sends the request
			// again.
			if(homepageBean.state==HttpStaticApi.REQUESTSUCCESS){
				application.getUserinfobean().setDeviceId(homepageBean.DeviceId);
			}
			break;

		default:
			break;
		}
		
	};
	
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the delayed jump from firing after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
}
