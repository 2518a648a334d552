/*
 * Handles login in two ways: by phone and password, or by QQ, WeChat or Weibo authorization
 * through ShareSDK. Phone login is checked by checkEdit and then sent with HttpMethodUtil.login.
 * Third-party login sets type, then authorize; the listener turns each callback into a message for
 * handler, and on success the handler reads the platform's stored user id and calls wayslogin.
 * backSuccessHttp parses both replies into DataBean. On success it copies the user into the
 * application's user info, saves the login flag, sets the JPush alias and finishes. The access_*
 * fields and type are stored during authorization and used later when the third-party login fails.
 */
package com.obbero.nanzhangchina.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.obbero.http.HttpMethodUtil;
import com.obbero.http.HttpStaticApi;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.UnityActivity;
import com.obbero.nanzhangchina.bean.DataBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.SharedPreferenceUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.wuwang.widget.title.Titlebar;

import java.util.HashMap;
import java.util.Set;

/**
 * 登陆
 */
public class LoginActivity extends UnityActivity implements
		Titlebar.OnNormalTitleClickListener, View.OnClickListener {
	private RelativeLayout rl_qq, rl_wechat, rl_weibo;
	/**
	 * Message codes that handler switches on; the listener sends them from the ShareSDK callbacks.
	 */
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	private static final int WECHATNOTEXIT = 5;
	/**
	 * Filled from the authorized platform's database in handler; passed on to RetrievepwdActivity
	 * when wayslogin reports an unbound phone.
	 */
	private String access_name;
	/**
	 * "1" for QQ, "2" for WeChat, "3" for Weibo, set in onClick before authorize; sent as the
	 * "type" value of wayslogin and forwarded to RetrievepwdActivity.
	 */
	private String type;
	private DataBean dataBean;
	private EditText et_phone;
	private EditText et_pwd;
	/**
	 * Read from the "isReLogin" intent extra in onResume; when true the title has no back arrow
	 * and the back key is consumed.
	 */
	private boolean isReLogin;
	private String access_id;
	private String access_iconURL;
	private TextView tv_login, tv_find_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (application.getUserinfobean().isNight()) {
			tintManager.setTintColor(getResources().getColor(
					R.color.theme_titlebg_night));
		} else {
			tintManager.setTintColor(getResources().getColor(
					R.color.theme_titlebg_day));
		}

	}

	@Override
	protected void setContentAndTitleId() {
		// The theme is set before the layout is inflated, so the inflated views pick up the day or
		// night styling.
		if (application.getUserinfobean().isNight()) {
			setTheme(R.style.MyThemeNight);
		} else {
			setTheme(R.style.MyThemeDay);
		}
		setContentAndTitleId(R.layout.activity_login, R.id.title);
		initViews();
		initListener();
	}

	private void initViews() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_find_pwd = (TextView) findViewById(R.id.tv_find_pwd);
		rl_qq = (RelativeLayout) findViewById(R.id.rl_qq);
		rl_wechat = (RelativeLayout) findViewById(R.id.rl_wechat);
		rl_weibo = (RelativeLayout) findViewById(R.id.rl_weibo);

		// Only night mode replaces the login button background; day mode keeps the one from the
		// layout.
		if (application.getUserinfobean().isNight()) {
			tv_login.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.corner_buttom_blue_night));
			
		}
		
		
	}

	private void initListener() {
		tv_login.setOnClickListener(this);
		tv_find_pwd.setOnClickListener(this);
		rl_qq.setOnClickListener(this);
		rl_wechat.setOnClickListener(this);
		rl_weibo.setOnClickListener(this);
	}

	@Override
	protected void dataInit() {
		titleBar.setOnNormalTitleClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Read again on every resume, defaulting to false when the extra is absent.
		isReLogin = getIntent().getBooleanExtra("isReLogin", false);
		if (isReLogin) {
			setTitle("登录", null, "注册");
		} else {
			setTitle("登录", R.mipmap.to_left, "注册");
		}

	}

	@Override
	public void onNormalTitleClick(View viewObject, int viewKey) {
		switch (viewKey) {
		// 左键
		case 513:
			finish();
			break;
		// 右键
		case 514:
			openActivity(RegisteredActivity.class);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		StringUtil.hideSoftKeyboard(this);

		// Runs on every click, whichever view was tapped, so ShareSDK is initialized and WeChat is
		// registered before any platform is fetched below.
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		// 微信登陆
		HashMap<String, Object> wechat = new HashMap<String, Object>();
		wechat.put("Id", "4");
		wechat.put("SortId", "4");
		wechat.put("AppId", "YOUR_WECHAT_APP_ID");
		wechat.put("AppSecret", "YOUR_WECHAT_APP_SECRET");
		wechat.put("BypassApproval", "true");
		wechat.put("Enable", "true");
		ShareSDK.setPlatformDevInfo(Wechat.NAME, wechat);

		switch (v.getId()) {
		case R.id.tv_login:
			// The && stops at the first failure, so a bad phone number shows only its own toast
			// and the password is not checked.
			if (checkEdit(et_phone) && checkEdit(et_pwd)) {
				map = new HashMap<String, String>();
				map.put("phone", et_phone.getText().toString());
				map.put("password", et_pwd.getText().toString());
				HttpMethodUtil.login(LoginActivity.this, map);
			}
			break;
		case R.id.tv_find_pwd:
			openActivity(RetrievepwdActivity.class);
			finish();
			break;

		case R.id.rl_weibo:// 新浪微博
			showWaitDialog();
			type = "3";
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			sina.SSOSetting(false);
			authorize(sina);
			break;
		case R.id.rl_wechat:// 微信
			showWaitDialog();
			type = "2";
			Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
			weixin.SSOSetting(false);
			authorize(weixin);
			break;

		case R.id.rl_qq:// QQ
			showWaitDialog();
			type = "1";
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			qq.SSOSetting(false);
			authorize(qq);
			break;

		}
	}

	/** 授权 */
	private void authorize(Platform plat) {

		// Clears the platform's stored account before asking for the user again.
		plat.removeAccount(true);
		ShareSDK.removeCookieOnAuthorize(true);
		Log.e("TAG", "plat->" + plat);
		if (plat != null) {
			plat.setPlatformActionListener(platformActionLister);
			// The outcome arrives through platformActionLister rather than as a return value.
			plat.showUser(null);
		}
	}

	/** 第三方授权监听 */
	PlatformActionListener platformActionLister = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			Log.e("TAG", "type=>onError");
			// The exception is matched by simple class name, so these WeChat exception classes
			// need no import; any of the three becomes WECHATNOTEXIT.
			String expName = t.getClass().getSimpleName();
			if ("WechatClientNotExistException".equals(expName)
					|| "WechatTimelineNotSupportedException".equals(expName)
					|| "WechatFavoriteNotSupportedException".equals(expName)) {
				handler.sendEmptyMessage(WECHATNOTEXIT);
			} else {
				// 8: 获取用户信息
				if (action == 8) {
					handler.sendEmptyMessage(MSG_AUTH_ERROR);
				}
				t.printStackTrace();
			}

		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			Log.e("TAG", "type=>onComplete");
			if (action == 8) {
				Message msg = new Message();
				msg.what = MSG_AUTH_COMPLETE;
				// The handler uses only the platform name from this pair; it fetches the platform
				// again and reads its stored user fields.
				msg.obj = new Object[] { platform.getName(), res };
				handler.sendMessage(msg);
			}

		}

		@Override
		public void onCancel(Platform platform, int action) {
			Log.e("TAG", "type=>onCancel");
			if (action == 8) {
				handler.sendEmptyMessage(MSG_AUTH_CANCEL);
			}

		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("TAG", "handler");
			switch (msg.what) {

			case MSG_AUTH_CANCEL: {
				ToastUtil.makeLongText(LoginActivity.this, "取消授权");
				LoginActivity.this.dismissWaitDialog();
			}
				;
				break;
			case MSG_AUTH_ERROR: {
				ToastUtil.makeLongText(LoginActivity.this, "授权失败");
				LoginActivity.this.dismissWaitDialog();
			}
				;
				break;
			case MSG_AUTH_COMPLETE: {
				ToastUtil.makeLongText(LoginActivity.this, "授权成功");

				Object[] objs = (Object[]) msg.obj;
				String platName = (String) objs[0];

				Platform platform = ShareSDK.getPlatform(platName);

				access_name = platform.getDb().getUserName();
				access_id = platform.getDb().getUserId();
				access_iconURL = platform.getDb().getUserIcon();
				String userGender = platform.getDb().getUserGender();// 获取性别
				Log.e("TAG", "access_name=" + access_name);
				Log.e("TAG", "access_id=" + access_id);
				Log.e("TAG", "access_iconURL=" + access_iconURL);
				Log.e("TAG", "userGender=" + userGender);

				// Only type and uid are sent; the name and icon stay in fields for the failure
				// path in backSuccessHttp.
				map = new HashMap<String, String>();
				map.put("type", type);
				map.put("uid", access_id);
				HttpMethodUtil.wayslogin(LoginActivity.this, map);

			}
				;
				break;
			case WECHATNOTEXIT: {
				ToastUtil.makeShortText(getApplicationContext(), "微信客户端不存在");
				LoginActivity.this.dismissWaitDialog();
			}
				;
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void backSuccessHttp(String data, int method) {
		super.backSuccessHttp(data, method);
		Log.e("TAG", "method = " + method);
		// Parsed once before the switch; both cases read state, message and list from this object.
		dataBean = GsonUtil.GsonToBean(data, DataBean.class);
		switch (method) {
		case HttpStaticApi.HTTP_LOGIN:
			if (dataBean.state == HttpStaticApi.REQUESTSUCCESS) {

				application.getUserinfobean().setUserId(dataBean.list.userId);
				application.getUserinfobean().setName(dataBean.list.name);
				application.getUserinfobean().setPhone(dataBean.list.phone);
				application.getUserinfobean().setSignature(
						dataBean.list.signature);
				application.getUserinfobean().setImage(dataBean.list.image);
				application.getUserinfobean().setAssoc_token(
						dataBean.list.assoc_token);
				application.getUserinfobean().setNumber(dataBean.list.number);
				// The login flag is set after all profile fields are copied, and it is also saved
				// to SharedPreferences below.
				application.getUserinfobean().setLogin(true);

				logInfo();
				ToastUtil.makeShortText(this, "登录成功");
				SharedPreferenceUtil.saveisLogin(this, true);
				//增加推送别名
				if(!StringUtil.isEmpty(application.getUserinfobean().getUserId())){
					JPushInterface.setAlias(this, application.getUserinfobean().getUserId(), new TagAliasCallback() {
						
						@Override
						public void gotResult(int responseCode, String alias, Set<String> tags) {
							
						}
					});
				}
				finish();
			} else if (dataBean.state == HttpStaticApi.ACCOUNT_LOGOFF) {
				// An ACCOUNT_LOGOFF state clears the in-memory user and the saved flag, and the
				// screen stays open without a toast.
				application.getUserinfobean().setLogin(false);
				application.getUserinfobean().clearUserInfo(this);
				SharedPreferenceUtil.saveisLogin(this, false);
			} else {
				ToastUtil.makeShortText(this, dataBean.message);
			}

			break;

		case HttpStaticApi.HTTP_WAYSLOGIN:
			if (dataBean.state == HttpStaticApi.REQUESTSUCCESS) {
				dismissWaitDialog();
				application.getUserinfobean().setUserId(dataBean.list.userId);// 用户id
				application.getUserinfobean().setName(dataBean.list.name);// username
				application.getUserinfobean().setPhone(dataBean.list.phone);// 用户phone
				application.getUserinfobean().setSignature(
						dataBean.list.signature);// 签名
				application.getUserinfobean().setImage(dataBean.list.image);// 用户头像
				application.getUserinfobean().setAssoc_token(
						dataBean.list.assoc_token);// Assoc_token
				application.getUserinfobean().setNumber(dataBean.list.number);// 几好
				application.getUserinfobean().setLogin(true);

				logInfo();
				ToastUtil.makeShortText(this, "登录成功");
				SharedPreferenceUtil.saveisLogin(this, true);
				//增加推送别名
				if(!StringUtil.isEmpty( application.getUserinfobean().getUserId())){
					JPushInterface.setAlias(this,  application.getUserinfobean().getUserId(), new TagAliasCallback() {
						
						@Override
						public void gotResult(int responseCode, String alias, Set<String> tags) {
							
						}
					});
				}
				finish();
			} else {
				// On failure the third-party avatar URL is kept as the user's image.
				application.getUserinfobean().setImage(access_iconURL);
				Log.e("TAG",
						" access_iconURL = "
								+ application.getUserinfobean().getImage());
				ToastUtil.makeShortText(this, dataBean.message);
				// This is an exact text match on the server message; only for this message is
				// RetrievepwdActivity opened, with the third-party type, name and uid and
				// from_others set to true.
				if (dataBean.message.equals("没有绑定手机号")) {

					Intent intent = new Intent(this, RetrievepwdActivity.class);
					intent.putExtra("number", 1);// 传给retrieve
					intent.putExtra("type", type);
					intent.putExtra("name", access_name);
					intent.putExtra("uid", access_id);
					intent.putExtra("from_others", true);
					startActivity(intent);

					finish();

				}
			}
			break;

		}
	}

	private void logInfo() {
		Log.e("TAG", "userId = " + application.getUserinfobean().getUserId());// 用户id
		Log.e("TAG", "name = " + application.getUserinfobean().getName());// username
		Log.e("TAG", "phone = " + application.getUserinfobean().getPhone());// 用户phone
		Log.e("TAG", "signature = "
				+ application.getUserinfobean().getSignature());// 签名
		Log.e("TAG", "image = " + application.getUserinfobean().getImage());// 用户头像
		Log.e("TAG", "number = " + application.getUserinfobean().getNumber());// 几好
		Log.e("TAG", "signature = "
				+ application.getUserinfobean().getSignature());// 签名
	}

	@Override
	public void backFailureHttp(String data, int method) {
		super.backFailureHttp(data, method);
		// 网络是否连接
		if (StringUtil.isNetworkConnected(this)) {
			switch (method) {
			case HttpStaticApi.HTTP_LOGIN:
				ToastUtil.makeShortText(this, "登录失败");
				break;

			}
		} else {
			ToastUtil.makeShortText(this, "网络未连接");
		}
	}

	// EditText 验证
	private boolean checkEdit(EditText v) {
		// Stays false, and every failing branch returns it; reaching the end returns true.
		boolean flag = false;

		String str = v.getText().toString();
		switch (v.getId()) {
		case R.id.et_phone:// 手机号
			if (StringUtil.isEmpty(str)) {
				ToastUtil.makeShortText(this, "请输入手机号");
				return flag;
			}

			if (str.contains(" ")) {
				ToastUtil.makeShortText(this, "请勿输入空格");
				return flag;
			}

			if (!StringUtil.isPhoneNumber(str)) {
				ToastUtil.makeShortText(this, "请输入合法的手机号码");
				return flag;
			}
			break;

		case R.id.et_pwd:// 密码
			if (TextUtils.isEmpty(str)) {
				ToastUtil.makeShortText(this, "请输入密码");
				return flag;
			}
			// Accepts lengths from 6 to 14 inclusive: 5 characters is rejected here, 15 by the
			// next check, 14 passes.
			if (str.length() < 6) {
				ToastUtil.makeShortText(this, "您填写的密码不符合6-14位字符规则，请重新输入");
				return flag;
			}
			if (str.length() > 14) {
				ToastUtil.makeShortText(this, "您填写的密码不符合6-14位字符规则，请重新输入");

				return flag;
			}
		default:
			break;
		}

		return true;
	}

	/* 屏蔽虚拟键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// In re-login mode the back key is consumed, and the title bar has no back arrow, so
			// this screen stays until login succeeds or another screen is opened.
			if (isReLogin) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/*********************************************************************************************************
	 * 点击EditText以外空白处，隐藏键盘
	 *********************************************************************************************************/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the down event of a touch is checked, against whichever view has focus.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns true only when the focused view is an EditText and the touch is outside it; the
		// comparisons are strict, so a touch exactly on its edge counts as outside.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// A view without a window has a null token; no hide request is made then.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
