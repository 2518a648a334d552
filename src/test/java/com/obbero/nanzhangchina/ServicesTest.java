/*
 * Tests the services tab, which is opened from MainActivity's tab bar. The servicesTab helper
 * waits until the tab's three-row service list and its weather and air-quality texts have all been
 * filled. One test reads the shown weather, city, air quality and icon, then taps a service cell
 * and checks the service page's title, loaded URL and link handling. Two further tests call
 * ServerFragment's private methods by reflection. One checks the weather-icon choice for a table
 * of weather texts. The other checks the replies for a city that has no data. Icons are compared
 * by the resource id each drawable was created from.
 */
package com.obbero.nanzhangchina;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbero.nanzhangchina.server.ServerFragment;
import com.obbero.nanzhangchina.server.ServiceActivity;
import com.wuwang.widget.title.Titlebar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** Job 7: the services tab (service list, weather, air quality) and a service page. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@After
	public void stopRequests() {
		AppRun.stopRequests();
	}

	/** Opens the services tab of MainActivity and waits until the list, weather and air quality are shown. */
	private MainActivity servicesTab() throws Exception {
		AppRun.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_tab_server).performClick();
		// lv_service is null until the tab's fragment has inflated its view, so it is checked
		// before the cast.
		AppRun.waitFor(() -> main.findViewById(R.id.lv_service) != null
				&& ((ListView) main.findViewById(R.id.lv_service)).getChildCount() == 3
				&& ((TextView) main.findViewById(R.id.tv_air_quality)).length() > 0
				&& ((TextView) main.findViewById(R.id.tv_weather)).length() > 0);
		return main;
	}

	private static int iconOf(ImageView iv) {
		// Robolectric records the resource a drawable was loaded from, so the icon is compared as
		// an R.mipmap id rather than as pixels.
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void servicesTabShowsListWeatherAirAndOpensAService() throws Exception {
		MainActivity main = servicesTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.fl_server).getVisibility());
		assertEquals("多云", ((TextView) main.findViewById(R.id.tv_weather)).getText().toString());
		assertEquals("17℃~27℃", ((TextView) main.findViewById(R.id.tv_temperature)).getText().toString());
		assertEquals("襄阳", ((TextView) main.findViewById(R.id.tv_location)).getText().toString());
		assertEquals("68良", ((TextView) main.findViewById(R.id.tv_air_quality)).getText().toString());
		assertEquals(R.mipmap.day_01, iconOf(main.findViewById(R.id.iv_weather)));

		// This is the second row of the list and, below, the second cell of its grid.
		View row = ((ListView) main.findViewById(R.id.lv_service)).getChildAt(1);
		assertEquals("政务服务", ((TextView) row.findViewById(R.id.tv_function)).getText().toString());
		View cell = ((GridView) row.findViewById(R.id.gv_item)).getChildAt(1);
		assertEquals("公积金查询", ((TextView) cell.findViewById(R.id.tv_service_name)).getText().toString());
		cell.performClick();

		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ServiceActivity.class.getName(), next.getComponent().getClassName());
		ServiceActivity page = Robolectric.buildActivity(ServiceActivity.class, next).setup().get();
		// mTitleView is read directly from the Titlebar to get the shown title.
		assertEquals("公积金查询", ((Titlebar) page.findViewById(R.id.title)).mTitleView.getText().toString());
		WebView web = page.findViewById(R.id.webview_service);
		assertEquals("http://media.example/service/22.html", shadowOf(web).getLastLoadedUrl());
		// a link this page does not load (a phone number) leaves the page shown
		web.getWebViewClient().shouldOverrideUrlLoading(web, "tel:07105212345");
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	/** ServerFragment.setWeatherIcon: exact names first, then the rain-and-snow, rain and snow fallbacks, else undefined. */
	@Test
	public void weatherIconChoice() throws Exception {
		MainActivity main = servicesTab();
		ServerFragment fragment = (ServerFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_server);
		Method set = ServerFragment.class.getDeclaredMethod("setWeatherIcon", String.class);
		// The method is private, so it must be made accessible before invoke.
		set.setAccessible(true);
		ImageView iv = main.findViewById(R.id.iv_weather);
		// Traced against the fallbacks: 小雨转小雪 holds both 雨 and 雪 and gives day_06, the same as
		// 雨夹雪. 阵雨转阴 has only rain and gives day_21. 小雪转晴 has only snow and gives day_14. 晴转多云 is
		// neither an exact name nor rain or snow, so it gives undefined.
		String[] texts = { "晴", "雨夹雪", "霾", "小雨转小雪", "阵雨转阴", "小雪转晴", "晴转多云" };
		int[] icons = { R.mipmap.day_00, R.mipmap.day_06, R.mipmap.day_53, R.mipmap.day_06, R.mipmap.day_21,
				R.mipmap.day_14, R.mipmap.undefined };
		for (int i = 0; i < texts.length; i++) {
			set.invoke(fragment, texts[i]);
			// The weather text is the assertion message, so a failure names the input that failed.
			assertEquals(texts[i], icons[i], iconOf(iv));
		}
	}

	/** An unknown city: the weather reply's errNum != 0 shows a toast and keeps the views; pm25's error reply shows 无数据. */
	@Test
	public void unknownCityReplies() throws Exception {
		MainActivity main = servicesTab();
		ServerFragment fragment = (ServerFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_server);
		// This clears the toasts from the tab's first load, so the count and the latest toast come
		// only from these two replies.
		ShadowToast.reset();
		Method weather = ServerFragment.class.getDeclaredMethod("queryWeather", String.class);
		weather.setAccessible(true);
		weather.invoke(fragment, "atlantis");
		Method pm25 = ServerFragment.class.getDeclaredMethod("getPM25data", String.class);
		pm25.setAccessible(true);
		pm25.invoke(fragment, "atlantis");
		TextView air = main.findViewById(R.id.tv_air_quality);
		// Both replies are awaited, because pm25's reply and the weather toast may arrive in
		// either order.
		AppRun.waitFor(() -> "无数据".equals(air.getText().toString()) && ShadowToast.shownToastCount() > 0);
		assertEquals("天气数据查询失败", ShadowToast.getTextOfLatestToast());
		// The 多云 from the tab's first reply stays, because the failed query changed no views.
		assertEquals("多云", ((TextView) main.findViewById(R.id.tv_weather)).getText().toString());
	}
}
