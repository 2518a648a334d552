/*
 * Robolectric tests that drive the account screens against the replacement server started by
 * AppRun. Each test opens a screen from the main screen's me tab through fromMe, types into fields
 * and clicks, then turns the main looper with AppRun.waitFor until the reply is handled. It then
 * checks the latest toast, the app-wide UserInfoBean and what the server holds, read back with
 * direct post calls. register and loggedIn create accounts straight through the backend so a test
 * can start registered or logged in, and every account uses a random phone from phone(). After
 * each test the app's request queue is cancelled so late replies stay out of the next one.
 */
package com.obbero.nanzhangchina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbero.nanzhangchina.bean.UserInfoBean;
import com.obbero.nanzhangchina.login.DialogPhoto;
import com.obbero.nanzhangchina.login.LoginActivity;
import com.obbero.nanzhangchina.login.PersonaldataAvtivity;
import com.obbero.nanzhangchina.login.PfinformationActivity;
import com.obbero.nanzhangchina.login.RegisteredActivity;
import com.obbero.nanzhangchina.login.RetrievepwdActivity;
import com.obbero.nanzhangchina.login.nextActivity;
import com.obbero.nanzhangchina.me.EmptyActivity;
import com.obbero.nanzhangchina.me.MyproblemActivity;
import com.obbero.nanzhangchina.me.OpinionActivity;
import com.obbero.nanzhangchina.me.SetActivity;
import com.obbero.nanzhangchina.me.SubmitActivity;
import com.wuwang.widget.title.Titlebar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;

/** Jobs 8-11 and 15: login, third-party login and binding, register, forgotten password, personal data, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Main screen controller and instance shared by the helpers within one test. fromMe builds
	 * them on first use and rebuilds them once the screen is finishing. The controller is kept so
	 * tests can pause and resume the main screen.
	 */
	private ActivityController<MainActivity> mainc;
	private MainActivity main;

	/**
	 * Runs after each test and cancels and stops the app's request queue, so a reply still in
	 * flight cannot land in the next test's looper.
	 */
	@After
	public void stopRequests() {
		AppRun.stopRequests();
	}

	/**
	 * Starts the replacement server once per JVM and points the HTTP proxy at it before any screen
	 * sends a request.
	 */
	@Before
	public void setUp() throws Exception {
		AppRun.server();
	}

	@Test
	public void loginByPhoneAndPassword() throws Exception {
		// The account is made through the backend first, so only the login screen's own request is
		// under test.
		String phone = phone();
		register(phone, "secret1");
		LoginActivity login = fromMe(R.id.ll_me_head, LoginActivity.class).get();
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, "secret1");
		click(login, R.id.tv_login);
		// The login screen finishing is the sign that the reply was handled; waitFor keeps turning
		// the looper until then or fails after ten seconds.
		AppRun.waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, user().getPhone());
		String token = user().getAssoc_token();
		assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(token))); // the reply is not logged
		mainc.pause().resume(); // back on the me page
		assertEquals(phone, text(main, R.id.tv_name));
	}

	/**
	 * A third-party account with no phone is sent through binding a phone and setting a password.
	 * After logging out, the same account logs straight in and starts no further screen.
	 */
	@Test
	public void thirdPartyLoginBindsPhoneThenLogsStraightIn() throws Exception {
		LoginActivity login = fromMe(R.id.ll_me_head, LoginActivity.class).get();
		// The third-party login button.
		click(login, R.id.rl_qq);
		AppRun.waitFor(login::isFinishing);
		// For an unbound account the login screen closes with this toast and starts the bind-phone
		// screen, which next() picks up.
		assertEquals("没有绑定手机号", ShadowToast.getTextOfLatestToast());
		RetrievepwdActivity bind = next(login, RetrievepwdActivity.class).get();
		assertEquals("绑定手机号", title(bind).mTitleView.getText().toString());
		String phone = phone();
		type(bind, R.id.ed_retrieve, phone);
		// Requesting a code makes the server record an SMS, and code() reads it back once the app
		// has shown its sent toast.
		click(bind, R.id.btn_retrieve_time);
		type(bind, R.id.ed_retrieve_code, code(phone));
		click(bind, R.id.btn_next);
		nextActivity pwd = next(bind, nextActivity.class).get();
		assertEquals("设置密码", title(pwd).mTitleView.getText().toString());
		type(pwd, R.id.ed_next_n_pwd, "secret1");
		type(pwd, R.id.ed_next_new_pwd, "secret1");
		click(pwd, R.id.btn_loging);
		AppRun.waitFor(pwd::isFinishing);
		assertTrue(user().isLogin());
		assertEquals(phone, user().getPhone());
		AppRun.waitFor(() -> !user().getImage().startsWith("http")); // the platform's avatar, uploaded
		// Status 200 shows the avatar file really exists on the server under the stored name, not
		// only as a reference.
		assertEquals(200, status("http://X67.app.example/upload/" + user().getImage()));
		// State 1 from a direct backend login proves the password set in the app was saved.
		assertEquals(1, post("default/login/login", "phone", phone, "password", "secret1").getInt("state"));

		user().clearUserInfo(main); // logged out: the same QQ account now logs straight in
		login = fromMe(R.id.ll_me_head, LoginActivity.class).get();
		click(login, R.id.rl_qq);
		AppRun.waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, user().getPhone());
		// Nothing was started after the second login: no bind screen and no password screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/**
	 * Registration is reached through the login screen's right title button. It then leads to the
	 * profile screen, where a camera avatar, name and signature are saved to the server.
	 */
	@Test
	public void registerThenCompleteProfileWithAvatar() throws Exception {
		LoginActivity login = fromMe(R.id.ll_me_head, LoginActivity.class).get();
		title(login).mRightView.performClick();
		RegisteredActivity reg = next(login, RegisteredActivity.class).get();
		String phone = phone();
		type(reg, R.id.ed_phone, phone);
		click(reg, R.id.btn_time);
		type(reg, R.id.ed_code, code(phone));
		type(reg, R.id.ed_n_pwd, "secret1");
		type(reg, R.id.ed_new_pwd, "secret1");
		click(reg, R.id.btn_reg);
		AppRun.waitFor(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		ActivityController<PfinformationActivity> pfc = next(reg, PfinformationActivity.class);
		PfinformationActivity pf = pfc.get();
		assertEquals(phone, text(pf, R.id.ed_pf_phone));

		click(pf, R.id.img_pf_photo);
		DialogPhoto dialog = next(pf, DialogPhoto.class).get();
		click(dialog, R.id.tv_take_photo);
		// The photo dialog starts a camera capture. The test answers with a 600x400 bitmap in the
		// data extra, the form a camera returns, and the dialog then finishes.
		Intent camera = shadowOf(dialog).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap shot = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		shadowOf(dialog).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		assertTrue(dialog.isFinishing());
		pfc.pause().resume();
		assertEquals(300, avatarWidth(pf, R.id.img_pf_photo)); // scaled down to 300 px at most

		type(pf, R.id.ed_pf_nc, "南漳小王");
		type(pf, R.id.ed_pf_qm, "爱家乡");
		click(pf, R.id.btn_pf_complete);
		AppRun.waitFor(pf::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// A direct login returns the stored profile under list, which is compared with what was
		// typed.
		JSONObject held = post("default/login/login", "phone", phone, "password", "secret1").getJSONObject("list");
		assertEquals("南漳小王", held.getString("name"));
		assertEquals("爱家乡", held.getString("signature"));
		assertEquals(200, status("http://X67.app.example/upload/" + held.getString("image")));
		// The app keeps the server's stored file name as the user's image, not the local picture.
		assertEquals(held.getString("image"), user().getImage());
	}

	/**
	 * A wrong code must leave the old password working. Only the right code resets the password
	 * and logs the user in.
	 */
	@Test
	public void forgottenPasswordThenLoginWithTheNewOne() throws Exception {
		String phone = phone();
		register(phone, "secret1");
		LoginActivity login = fromMe(R.id.ll_me_head, LoginActivity.class).get();
		click(login, R.id.tv_find_pwd);
		RetrievepwdActivity find = next(login, RetrievepwdActivity.class).get();
		assertEquals("找回密码", title(find).mTitleView.getText().toString());
		type(find, R.id.ed_retrieve, phone);
		click(find, R.id.btn_retrieve_time);
		// The real code is read only to choose a wrong one. If it is 000000 the test types 111111,
		// and otherwise it types 000000, so the typed code always differs.
		String code = code(phone);
		// only the server knows the code: a wrong one is refused there and resets nothing
		type(find, R.id.ed_retrieve_code, code.equals("000000") ? "111111" : "000000");
		click(find, R.id.btn_next);
		// The password screen opens before the code is checked, so a wrong code is refused only
		// when the new password is submitted.
		nextActivity pwd = next(find, nextActivity.class).get();
		type(pwd, R.id.ed_next_n_pwd, "secret2");
		type(pwd, R.id.ed_next_new_pwd, "secret2");
		click(pwd, R.id.btn_loging);
		AppRun.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The old password still logs in, so the refused reset changed nothing on the server.
		assertEquals(1, post("default/login/login", "phone", phone, "password", "secret1").getInt("state"));
		title(pwd).mLeftView.performClick(); // back, to type the code again
		// Going back starts a fresh retrieve screen, so the phone and code are typed again. The
		// code sent earlier is reused without asking for a new one.
		find = next(pwd, RetrievepwdActivity.class).get();
		type(find, R.id.ed_retrieve, phone);
		type(find, R.id.ed_retrieve_code, code);
		click(find, R.id.btn_next);
		pwd = next(find, nextActivity.class).get();
		type(pwd, R.id.ed_next_n_pwd, "secret2");
		type(pwd, R.id.ed_next_new_pwd, "secret2");
		click(pwd, R.id.btn_loging);
		AppRun.waitFor(pwd::isFinishing); // reset, then logged in with the new password
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(user().isLogin());
		assertEquals(phone, user().getPhone());
		// The old password is now refused with the wrong-password message.
		assertEquals("密码错误", post("default/login/login", "phone", phone, "password", "secret1").getString("message"));
	}

	@Test
	public void personalDataShowsAndSavesNameSignatureAvatar() throws Exception {
		// The user is stored the way LoginActivity stores one, so the screen must show the name
		// and signature that loggedIn set on the server.
		String phone = loggedIn("secret1");
		ActivityController<PersonaldataAvtivity> pdc = fromMe(R.id.ll_me_head, PersonaldataAvtivity.class);
		PersonaldataAvtivity pd = pdc.get();
		assertEquals("小南", text(pd, R.id.ed_pd_nc));
		assertEquals("签名", text(pd, R.id.ed_pd_qm));
		assertEquals(phone, text(pd, R.id.tv_pd_phone));

		click(pd, R.id.img_pd_photo);
		DialogPhoto dialog = next(pd, DialogPhoto.class).get();
		click(dialog, R.id.tv_pick_photo);
		// Picking from the gallery: the dialog starts ACTION_PICK, and the test serves a 120x80
		// PNG at the returned content URI through the shadow content resolver.
		Intent pick = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(dialog.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(dialog).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		assertTrue(dialog.isFinishing());
		pdc.pause().resume();
		// The 120-wide picture shows at its own width.
		assertEquals(120, avatarWidth(pd, R.id.img_pd_photo));

		type(pd, R.id.ed_pd_nc, "南漳人");
		type(pd, R.id.ed_pd_qm, "新签名");
		click(pd, R.id.btn_person_save);
		AppRun.waitFor(pd::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The in-memory user is updated as well as the server copy.
		assertEquals("南漳人", user().getName());
		JSONObject held = post("default/login/login", "phone", phone, "password", "secret1").getJSONObject("list");
		assertEquals("南漳人", held.getString("name"));
		assertEquals("新签名", held.getString("signature"));
		assertEquals(200, status("http://X67.app.example/upload/" + held.getString("image")));
	}

	/**
	 * Binding a new phone from personal data also sets a new password. Afterwards the new phone
	 * logs in with that password and the old phone is unknown to the server.
	 */
	@Test
	public void personalDataChangesTheBoundPhone() throws Exception {
		String phone = loggedIn("secret1");
		PersonaldataAvtivity pd = fromMe(R.id.ll_me_head, PersonaldataAvtivity.class).get();
		click(pd, R.id.line_pd_binding);
		RetrievepwdActivity bind = next(pd, RetrievepwdActivity.class).get();
		assertEquals("绑定手机号", title(bind).mTitleView.getText().toString());
		String newPhone = phone();
		type(bind, R.id.ed_retrieve, newPhone);
		click(bind, R.id.btn_retrieve_time);
		type(bind, R.id.ed_retrieve_code, code(newPhone));
		click(bind, R.id.btn_next);
		nextActivity pwd = next(bind, nextActivity.class).get();
		type(pwd, R.id.ed_next_n_pwd, "secret2");
		type(pwd, R.id.ed_next_new_pwd, "secret2");
		click(pwd, R.id.btn_loging);
		AppRun.waitFor(pwd::isFinishing);
		assertEquals("新手机号已绑定成功，请牢记新密码！", ShadowToast.getTextOfLatestToast());
		// After binding, the app returns to personal data showing the new phone.
		PersonaldataAvtivity shown = next(pwd, PersonaldataAvtivity.class).get();
		assertEquals(newPhone, text(shown, R.id.tv_pd_phone));
		assertEquals(1, post("default/login/login", "phone", newPhone, "password", "secret2").getInt("state"));
		// The old phone no longer has an account, so the server answers with its not-registered
		// message.
		assertEquals("该手机号未注册", post("default/login/login", "phone", phone, "password", "secret1").getString("message"));
	}

	@Test
	public void settingsTextSizeCacheFeedbackNightModeAndLogout() throws Exception {
		loggedIn("secret1");
		// A 4096-byte file in the cache directory makes the cache size read exactly 4.0KB before
		// clearing.
		File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk");
		try (FileOutputStream out = new FileOutputStream(junk)) {
			out.write(new byte[4096]);
		}
		SetActivity set = fromMe(R.id.tv_set, SetActivity.class).get();
		assertEquals("中", text(set, R.id.tv_text_size));
		// Text size is chosen in a popup: the third option, then submit, changes the label and
		// stores size 5 on the user.
		click(set, R.id.ll_text_size);
		View pop = latestPop();
		pop.findViewById(R.id.tv_num_3).performClick();
		pop.findViewById(R.id.tv_submit).performClick();
		assertEquals("大", text(set, R.id.tv_text_size));
		assertEquals(5, user().getSize());

		assertEquals("4.0KB", text(set, R.id.tv_cache_size));
		click(set, R.id.ll_clear_cache);
		latestPop().findViewById(R.id.tv_submit).performClick();
		AppRun.waitFor(() -> "清除缓存结束".equals(ShadowToast.getTextOfLatestToast()));
		// After clearing, the label reads 0K and the junk file is gone from disk.
		assertEquals("0K", text(set, R.id.tv_cache_size));
		assertFalse(junk.exists());

		click(set, R.id.ll_feedback);
		OpinionActivity opinion = next(set, OpinionActivity.class).get();
		type(opinion, R.id.ed_opinio_content, "希望增加公交查询");
		// The counter shows the number of characters typed: the eight-character feedback gives 8.
		assertEquals("8", text(opinion, R.id.tv_opinion_sum));
		title(opinion).mRightView.performClick();
		AppRun.waitFor(opinion::isFinishing);
		assertEquals("您的意见已成功反馈，我们会尽快处理！", ShadowToast.getTextOfLatestToast());
		// Sending feedback finishes the opinion screen and starts settings again.
		set = next(opinion, SetActivity.class).get();

		// The day status-bar color is kept so the night color can be shown to differ from it.
		int day = set.getWindow().getStatusBarColor();
		click(set, R.id.switch_model);
		// Switching mode finishes settings at once and goes through EmptyActivity. After 1.5 s of
		// looper time, EmptyActivity starts settings again in the night theme.
		assertTrue(set.isFinishing());
		assertTrue(user().isNight());
		EmptyActivity gif = next(set, EmptyActivity.class).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		set = next(gif, SetActivity.class).get();
		assertEquals(set.getResources().getColor(R.color.theme_titlebg_night), set.getWindow().getStatusBarColor());
		assertTrue(day != set.getWindow().getStatusBarColor());

		// The id and token are read before logout clears them, so the server can be asked
		// afterwards whether they still work.
		String userId = user().getUserId(), token = user().getAssoc_token();
		click(set, R.id.tv_logout);
		latestPop().findViewById(R.id.tv_submit).performClick();
		AppRun.waitFor(set::isFinishing);
		assertFalse(user().isLogin());
		// The server answers -1 for the old token, the same state the app treats elsewhere as
		// logged out.
		assertEquals(-1, post("default/user/logout", "userId", userId, "assoc_token", token).getInt("state"));
	}

	/**
	 * A second backend login for the same phone makes the app's token stale. The next request is
	 * refused, and the app logs out and opens login in re-login mode, which cannot be left with
	 * back.
	 */
	@Test
	public void staleTokenLogsOutAndOpensLoginAsReLogin() throws Exception {
		String phone = loggedIn("secret1");
		PersonaldataAvtivity pd = fromMe(R.id.ll_me_head, PersonaldataAvtivity.class).get();
		post("default/login/login", "phone", phone, "password", "secret1"); // logged in elsewhere
		click(pd, R.id.btn_person_save);
		LoginActivity login = reLogin(pd);
		// In re-login mode the back arrow is hidden, and the back key is consumed without
		// finishing the screen.
		assertEquals(View.GONE, title(login).mLeftView.getVisibility());
		assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(login.isFinishing());
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, "secret1");
		click(login, R.id.tv_login);
		AppRun.waitFor(login::isFinishing);
		assertTrue(user().isLogin());

		// logged in elsewhere again: a question is refused, and the me tab and my questions log out the same way
		post("default/login/login", "phone", phone, "password", "secret1");
		String userId = user().getUserId(), token = user().getAssoc_token();
		SubmitActivity submit = fromMe(R.id.tv_submit, SubmitActivity.class).get();
		type(submit, R.id.ed_title, "路灯不亮");
		title(submit).mRightView.performClick();
		AppRun.waitFor(() -> "账号在其他地方登录".equals(ShadowToast.getTextOfLatestToast()));
		// Unlike the other screens, the question form stays open after the refusal.
		assertFalse(submit.isFinishing());
		// Resuming the me tab makes it call the server with the stale token; reLogin then checks
		// that the logout followed.
		mainc.pause().resume();
		reLogin(main);
		// The previous logout cleared the stale credentials, so they are put back by hand. My
		// questions then sends the stale token too.
		user().setUserId(userId);
		user().setAssoc_token(token);
		user().setLogin(true);
		reLogin(fromMe(R.id.ll_problem, MyproblemActivity.class).get());
	}

	/** After a reply with state -1: logged out, and LoginActivity opened with isReLogin. */
	private static LoginActivity reLogin(Activity from) {
		// Waits until the screen has started another activity; peek leaves the intent queued so
		// next() can still take it.
		AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		assertFalse(user().isLogin());
		assertEquals("", user().getUserId());
		LoginActivity login = next(from, LoginActivity.class).get();
		assertTrue(login.getIntent().getBooleanExtra("isReLogin", false));
		return login;
	}

	/**
	 * Input mistakes are caught on the device with a toast and no request. A wrong password and a
	 * wrong code go to the server, are refused there, and leave the screen open.
	 */
	@Test
	public void harmlessMistakesShowTheirToastAndSendNothing() throws Exception {
		String phone = phone();
		register(phone, "secret1");
		LoginActivity login = fromMe(R.id.ll_me_head, LoginActivity.class).get();
		// Each row holds the phone, the password and the expected toast: an empty phone, a
		// five-digit phone that fails the format check, and an empty password.
		String[][] cases = { { "", "secret1", "请输入手机号" }, { "12345", "secret1", "请输入合法的手机号码" },
				{ phone, "", "请输入密码" } };
		for (String[] c : cases) {
			type(login, R.id.et_phone, c[0]);
			type(login, R.id.et_pwd, c[1]);
			click(login, R.id.tv_login);
			// These toasts are asserted without waiting on the looper, so they appear before any
			// reply could arrive.
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		type(login, R.id.et_pwd, "wrong12");
		click(login, R.id.tv_login);
		AppRun.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(user().isLogin());

		title(login).mRightView.performClick();
		RegisteredActivity reg = next(login, RegisteredActivity.class).get();
		String other = phone();
		type(reg, R.id.ed_phone, other);
		click(reg, R.id.btn_time);
		String code = code(other);
		// As in the password test, a code is chosen that surely differs from the real one.
		type(reg, R.id.ed_code, code.equals("000000") ? "111111" : "000000");
		type(reg, R.id.ed_n_pwd, "secret1");
		type(reg, R.id.ed_new_pwd, "secret1");
		click(reg, R.id.btn_reg);
		AppRun.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		type(reg, R.id.ed_code, code);
		// The code is right now, but the confirmation differs from the password.
		type(reg, R.id.ed_new_pwd, "secret9");
		click(reg, R.id.btn_reg);
		// The mismatch is checked at once, so it is caught on the device.
		assertEquals("您输入的密码与确认密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		// A single looper turn lets any stray reply arrive before the screen and the server are
		// checked.
		AppRun.waitFor(() -> true);
		assertFalse(reg.isFinishing());
		// Neither attempt created an account.
		assertEquals("该手机号未注册", post("default/login/login", "phone", other, "password", "secret1").getString("message"));
	}

	// ---- helpers

	/** Starts the main screen, opens the me tab and clicks one of its entries. */
	private <T extends Activity> ActivityController<T> fromMe(int id, Class<T> cls) {
		// Reuses the main screen within one test, and builds a new one when none exists or the
		// last one is finishing.
		if (main == null || main.isFinishing()) {
			mainc = Robolectric.buildActivity(MainActivity.class).setup();
			main = mainc.get();
		}
		// The me tab is clicked first, then the entry given by id, and the activity that entry
		// starts is returned set up.
		click(main, R.id.tv_tab_me);
		click(main, id);
		return next(main, cls);
	}

	/**
	 * Takes the next started intent, checks that it targets cls, and builds that activity through
	 * its whole lifecycle with that intent. If nothing was started, the intent is null and the
	 * call fails.
	 */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/**
	 * The app-wide user held by MyApplication; tests read and write it directly.
	 */
	private static UserInfoBean user() {
		return MyApplication.getInstance().getUserinfobean();
	}

	private static Titlebar title(Activity a) {
		return a.findViewById(R.id.title);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Width of the bitmap behind an ImageView; the drawable must be a BitmapDrawable for the cast
	 * to succeed.
	 */
	private static int avatarWidth(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	/**
	 * Content view of the popup window the application showed most recently.
	 */
	private static View latestPop() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The verification code texted to phone, once the app says it was sent (the code itself is never shown). */
	private static String code(String phone) throws Exception {
		// Waits for the sent toast so the server has recorded the SMS before it is read.
		AppRun.waitFor(() -> "验证码已发送，请注意查收短信。".equals(ShadowToast.getTextOfLatestToast()));
		return AppRun.server().lastSms(phone);
	}

	private static String phone() {
		// The number is 13 followed by nine digits from 100000000 to 999999999, so it always has
		// 11 digits and passes the app's check. For example, nextInt returning 0 gives
		// 13100000000.
		return "13" + (100000000 + new Random().nextInt(900000000));
	}

	private static JSONObject register(String phone, String password) throws Exception {
		// Asks for a type 1 code, reads it from the server and registers with it. Returns the new
		// user's list object, which carries userId and assoc_token.
		post("default/login/sendCode", "phone", phone, "type", "1");
		String code = AppRun.server().lastSms(phone);
		return post("default/login/register", "phone", phone, "password", password, "rpassword", password, "code", code)
				.getJSONObject("list");
	}

	/** Registers through the server with a name and signature, and stores the user as LoginActivity does. */
	private static String loggedIn(String password) throws Exception {
		String phone = phone();
		JSONObject u = register(phone, password);
		// complete sets the name and signature that the personal data tests expect on screen, and
		// returns the full stored user.
		u = post("default/user/complete", "userId", u.getString("userId"), "assoc_token", u.getString("assoc_token"),
				"name", "小南", "signature", "签名").getJSONObject("list");
		UserInfoBean b = user();
		b.setUserId(u.getString("userId"));
		b.setName(u.getString("name"));
		b.setPhone(phone);
		b.setSignature(u.getString("signature"));
		b.setImage(u.getString("image"));
		b.setAssoc_token(u.getString("assoc_token"));
		b.setLogin(true);
		return phone;
	}

	/**
	 * Posts form fields to a backend route through the proxy that AppRun set and parses the reply
	 * as JSON. kv must alternate key and value.
	 */
	private static JSONObject post(String route, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// For example, "phone", "p", "type", "1" becomes phone=p&type=1. Values are
			// URL-encoded as UTF-8, so Chinese names arrive intact.
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/index.php?r=" + route).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/**
	 * HTTP status of a GET, used to check that an uploaded file exists on the server.
	 */
	private static int status(String url) throws Exception {
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}
}
