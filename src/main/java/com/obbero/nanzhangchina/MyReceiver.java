/*
 * Handles push broadcasts. Opening a notification starts NotifyActivity with the push extras. A
 * custom message is rebroadcast inside the app under the action_my_receiver action, with the
 * message text as "columnId". Other actions are ignored.
 */
package com.obbero.nanzhangchina;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.obbero.nanzhangchina.server.NotifyActivity;

/**
 * 推送接收：打开通知时显示问题提醒，自定义消息（以空格分隔的频道 id）通知新闻列表刷新
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			// An empty bundle lets the later putExtras and getString calls run when the intent
			// carries no extras.
			bundle = new Bundle();
		}
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent i = new Intent(context, NotifyActivity.class);
			// NotifyActivity 从 extras 读取通知 id
			i.putExtras(bundle);
			// Starting an activity from a receiver's context requires a new task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Intent i = new Intent(context.getString(R.string.action_my_receiver));
			// Restricting the broadcast to this package keeps it inside the app.
			i.setPackage(context.getPackageName());
			i.putExtra("columnId", bundle.getString(JPushInterface.EXTRA_MESSAGE));
			context.sendBroadcast(i);
		}
	}
}
