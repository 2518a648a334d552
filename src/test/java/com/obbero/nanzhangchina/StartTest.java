package com.obbero.nanzhangchina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.obbero.nanzhangchina.bean.UserInfoBean;
import com.obbero.nanzhangchina.login.LaunchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 1: the splash gets a device id, then opens the main screen on "skip" or after 3 s. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void stopRequests() {
		AppRun.stopRequests();
	}

	@Test
	public void splashGetsDeviceIdThenOpensMainOnSkipOrAfterThreeSeconds() throws Exception {
		AppRun.server();
		UserInfoBean user = MyApplication.getInstance().getUserinfobean();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
		AppRun.waitFor(() -> !user.getDeviceId().isEmpty());
		assertNull(shadowOf(launch).getNextStartedActivity());

		launch.findViewById(R.id.tv_jump).performClick();
		Intent next = shadowOf(launch).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launch.isFinishing());
		// the tap cancelled the timer: no second main screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(launch).getNextStartedActivity());

		// without a tap the timer opens it after 3 s, not before
		LaunchActivity timed = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(timed).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(MainActivity.class.getName(),
				shadowOf(timed).getNextStartedActivity().getComponent().getClassName());

		// the main screen asks for the channels with that device id
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ViewGroup channels = main.findViewById(R.id.ll_channels);
		AppRun.waitFor(() -> channels.getChildCount() == 4);
	}
}
