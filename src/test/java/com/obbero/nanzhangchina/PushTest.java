/*
 * Checks how the app reacts to the two push broadcasts it handles. First it sends a
 * notification-opened broadcast and expects NotifyActivity to start. The test then checks that
 * NotifyActivity's card is centred and that its submit button opens MyproblemActivity and finishes
 * the prompt. Second, a received custom message must lead to a broadcast with the app's own
 * receiver action that carries the message text.
 */
package com.obbero.nanzhangchina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obbero.nanzhangchina.me.MyproblemActivity;
import com.obbero.nanzhangchina.server.NotifyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** Job 16: the push SDK's broadcasts, as they reach the app's MyReceiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@After
	public void stopRequests() {
		// Runs after each test so that requests the test started are stopped before the next test
		// begins.
		AppRun.stopRequests();
	}

	@Test
	public void openedNotificationLeadsToMyQuestionsAndMessageNamesChannels() throws Exception {
		AppRun.server();
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
		// The condition is already true; this gives the receiver a chance to run before the next
		// started activity is read.
		AppRun.waitFor(() -> true);
		Intent notify = shadowOf(app).getNextStartedActivity();
		assertEquals(NotifyActivity.class.getName(), notify.getComponent().getClassName());
		NotifyActivity prompt = Robolectric.buildActivity(NotifyActivity.class, notify).setup().get();
		View card = ((ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0);
		AppRun.waitFor(() -> card.getWidth() > 0);
		View screen = (View) card.getParent(); // the card stands in the middle of the screen
		// The delta of 1 allows a pixel of rounding: with a screen 720 wide and a card from 60 to
		// 660, the right gap is 720 - 660 = 60, equal to the left.
		assertEquals(screen.getWidth() - card.getRight(), card.getLeft(), 1);
		assertEquals(screen.getHeight() - card.getBottom(), card.getTop(), 1);
		prompt.findViewById(R.id.tv_submit).performClick();
		assertEquals(MyproblemActivity.class.getName(),
				shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prompt.isFinishing());

		// a custom message carries the ids of the channels to refresh
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, "2 4"));
		AppRun.waitFor(() -> true);
		Intent refresh = null;
		// When several broadcasts match, the loop keeps the last one.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (app.getString(R.string.action_my_receiver).equals(i.getAction())) {
				refresh = i;
			}
		}
		// The message text reaches the refresh broadcast unchanged, ids and space included.
		assertEquals("2 4", refresh.getStringExtra("columnId"));
	}
}
