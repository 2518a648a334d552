/*
 * Renders the app's start as a user would see it and saves the result as an image rather than
 * asserting anything. It launches the splash with a launcher intent, advances the main looper past
 * the splash timer, and builds MainActivity from the intent that the splash started. It then lets
 * replies arrive for five seconds of real time. Finally it draws the decor view into a bitmap,
 * writes it as a PNG and prints the file's path.
 */
package com.obbero.nanzhangchina;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obbero.nanzhangchina.login.LaunchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: launches LaunchActivity as the launcher icon does, lets its timer open MainActivity,
 * waits for the news tab and saves what shows as target/main-screen.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@After
	public void stopRequests() {
		AppRun.stopRequests();
	}

	@Test
	public void start() throws Exception {
		AppRun.server();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
		AppRun.waitFor(() -> true);
		// Three seconds of looper time pass without real waiting, which lets the splash timer
		// fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(launch).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// This wait counts wall-clock time, not looper time, so replies handled on other threads
		// get five real seconds to land before the draw.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			AppRun.waitFor(() -> true);
			Thread.sleep(50);
		}
		View root = main.getWindow().getDecorView();
		// The qualifiers set 360 by 640 dp at xhdpi, twice the base density, so the bitmap is
		// about 720 by 1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is resolved against the working directory, usually the project root under
		// Maven.
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so Android ignores the quality argument of 100 for this format.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + png.getAbsolutePath());
	}
}
