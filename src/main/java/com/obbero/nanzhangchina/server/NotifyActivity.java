/*
 * Shows a prompt opened with a JPush notification id in its extras, in a day or night layout
 * chosen from the user's setting. Views are looked up before listeners are attached. Cancel only
 * closes the screen. Submit removes that system notification, opens MyproblemActivity and closes.
 * The screen also finishes itself whenever it is stopped.
 */
package com.obbero.nanzhangchina.server;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obbero.nanzhangchina.MyApplication;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.UnityActivity;
import com.obbero.nanzhangchina.me.MyproblemActivity;
import com.obbero.utils.ClickUtils;

/**
 * 用户提出问题提醒
 */
public class NotifyActivity extends UnityActivity {

    private TextView tv_cancel;
    private TextView tv_submit;

    @Override
    protected void setContentAndTitleId() {
        if (MyApplication.getInstance().getUserinfobean().isNight()) {
            super.setContentAndTitleId(R.layout.activity_notify_night, 0);
        } else {
            super.setContentAndTitleId(R.layout.activity_notify_day, 0);
        }
        initViews();
        initListener();
    }

    @Override
    protected void dataInit() {

    }

    private void initViews() {
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

    private void initListener() {
        Bundle bundle=getIntent().getExtras();
        // The launching intent must carry extras holding JPushInterface.EXTRA_NOTIFICATION_ID; the
        // id is captured as final so the submit listener can cancel that exact notification later.
        final int notifyId=bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        tv_cancel.setOnClickListener(new ClickUtils.OnClickListener() {
            @Override
            public void onClick(View v, int type, int position, int childPosition) {
                finish();
            }
        });
        tv_submit.setOnClickListener(new ClickUtils.OnClickListener() {
            @Override
            public void onClick(View v, int type, int position, int childPosition) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notifyId);
                startActivity(new Intent(NotifyActivity.this, MyproblemActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
