/*
 * Lets the user type a new password twice, checks it, and sends it to the server. It then handles
 * the server's reply. The launching intent supplies phone, number, code and from_others. When
 * number is 1 a forgetphone request is sent; otherwise a forgetpassword request is sent. Replies
 * arrive in backSuccessHttp, keyed by request id. A successful password reset starts a login, and
 * a successful login fills the shared user bean and finishes. A successful forgetphone either logs
 * in the other-way user and uploads their avatar on a worker thread, or stores the new phone.
 * Failed requests go to backFailureHttp.
 */
package com.obbero.nanzhangchina.login;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obbero.http.HttpMethodUtil;
import com.obbero.http.HttpStaticApi;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.UnityActivity;
import com.obbero.nanzhangchina.bean.DataBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.ImageCache;
import com.obbero.utils.SharedPreferenceUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.wuwang.widget.title.Titlebar;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

public class nextActivity extends UnityActivity implements Titlebar.OnNormalTitleClickListener, View.OnClickListener,
		TextWatcher {

	private TextView mbtn_login;
	private EditText mEd_next_n_pwd, mEd_next_news_pwd;
	// 是否来自其他方式登录（from_others）
	private boolean is_ways_login;
	private String phone;
	/**
	 * Read from intent extra "number", defaulting to 0. A value of 1 picks the forgetphone request
	 * and the RetrievepwdActivity flag 1; any other value picks forgetpassword.
	 */
	private int number;
	/**
	 * Holds the most recently parsed reply. Each handled response overwrites it, including the
	 * avatar upload callback on a network thread.
	 */
	private DataBean dataBean;

	@Override
	protected void setContentAndTitleId() {
		// The theme is set before super.setContentAndTitleId inflates the layout, so the inflated
		// views pick up the day or night style.
		if (application.getUserinfobean().isNight()) {
			setTheme(R.style.MyThemeNight);
		} else {
			setTheme(R.style.MyThemeDay);
		}
		super.setContentAndTitleId(R.layout.activity_newpsd, R.id.title);
		initViews();
		initClickListener();
		// Phone and number are kept in fields because setTopassword and the response handlers both
		// read them.
		phone = getIntent().getStringExtra("phone");
		number = getIntent().getIntExtra("number", 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (application.getUserinfobean().isNight()) {
			tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_night));
		} else {
			tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_day));
		}
	}

	/**
	 * 
	 * 作用:初始化控件
	 */

	private void initViews() {
		mbtn_login = getcomponentView(R.id.btn_loging);
		mEd_next_n_pwd = getcomponentView(R.id.ed_next_n_pwd);
		mEd_next_news_pwd = getcomponentView(R.id.ed_next_new_pwd);

		if (application.getUserinfobean().isNight()) {
			mbtn_login.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_buttom_blue_night));
		}
	}

	/**
	 * 
	 * 作用:初始化监听
	 */
	private void initClickListener() {
		mbtn_login.setOnClickListener(this);
		mEd_next_news_pwd.addTextChangedListener(this);
	}

	@Override
	protected void dataInit() {
		// The extra defaults to false. Only the non-other-way title gets the left-arrow icon.
		is_ways_login = getIntent().getBooleanExtra("from_others", false);
		if (is_ways_login) {
			setTitle("设置密码", null, "");
		} else {
			setTitle("重置密码", R.mipmap.to_left, "");
		}
		titleBar.setOnNormalTitleClickListener(this);
	}

	@Override
	public void onNormalTitleClick(View view, int menuEvent) {
		switch (menuEvent) {
		// Title bar event 513 reopens RetrievepwdActivity. The second argument mirrors number: 1
		// when number is 1, otherwise 0.
		case 513:
			if (number == 1) {
				openStartActivitys(RetrievepwdActivity.class, 1, 1);
			} else {
				openStartActivitys(RetrievepwdActivity.class, 0, 1);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_loging:
			setTopassword();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 作用:校验输入的密码并提交
	 */
	public void setTopassword() {

		// Checks run in order and the first failure wins: empty password, empty confirmation,
		// length outside 6 to 14 (first field only), then mismatch. For example, "abc12" fails the
		// length check at 5 characters, and "abcdef" versus "abcdeg" fails the match check. The
		// length is measured on the raw text, while the value sent is trimmed.
		if (TextUtils.isEmpty(mEd_next_n_pwd.getText().toString())) {
			setToasts("请输入6~14位密码");
		} else if (TextUtils.isEmpty(mEd_next_news_pwd.getText().toString())) {
			setToasts("请输入6~14位确认密码");
		} else if (mEd_next_n_pwd.getText().length() < 6 || mEd_next_n_pwd.getText().length() > 14) {
			setToasts("您填写的密码不符合6-14位字符规则，请重新输入");
		} else if (!mEd_next_n_pwd.getText().toString().equals(mEd_next_news_pwd.getText().toString())) {
			setToasts("您输入的密码与确认密码不一致，请重新输入");
		} else {
			if (number == 1) {
				// map is an inherited field, rebuilt on every submit. The HTTP_FORGETPASSWORD
				// handler later reuses the field for the login request.
				map = new HashMap<String, String>();
				map.put("phone", phone);
				map.put("password", mEd_next_n_pwd.getText().toString().trim());
				map.put("code", getIntent().getStringExtra("code"));
				// Other-way login sends type, uid and name taken from the intent. Otherwise the
				// current user's id, name and assoc_token are sent from the shared user bean.
				if (is_ways_login) {
					map.put("type", getIntent().getStringExtra("type"));
					map.put("uid", getIntent().getStringExtra("uid"));
					map.put("name", getIntent().getStringExtra("name"));
				} else {
					map.put("userId", application.getUserinfobean().getUserId());
					map.put("name", application.getUserinfobean().getName());
					map.put("assoc_token", application.getUserinfobean().getAssoc_token());
				}
				// Both request kinds carry DeviceId from the user bean.
				map.put("DeviceId", application.getUserinfobean().getDeviceId());
				HttpMethodUtil.forgetphone(this, map);
			} else {
				map = new HashMap<String, String>();
				map.put("phone", phone);
				map.put("password", mEd_next_n_pwd.getText().toString().trim());
				map.put("code", getIntent().getStringExtra("code"));
				map.put("DeviceId", application.getUserinfobean().getDeviceId());
				HttpMethodUtil.forgetpassword(this, map);
			}
		}

	}

	@Override
	public void backSuccessHttp(String data, int method) {
		// The base handler runs first. The switch then dispatches on the request id that
		// HttpMethodUtil attached to the call.
		super.backSuccessHttp(data, method);
		Log.e("TAG", "method = " + method);
		switch (method) {
		// This reply comes from the login that is started after a successful password reset.
		case HttpStaticApi.HTTP_LOGIN:
			dataBean = GsonUtil.GsonToBean(data, DataBean.class);
			int state = dataBean.state;
			if (state == HttpStaticApi.REQUESTSUCCESS) {
				application.getUserinfobean().setUserId(dataBean.list.userId);
				application.getUserinfobean().setName(dataBean.list.name);
				application.getUserinfobean().setPhone(dataBean.list.phone);
				application.getUserinfobean().setSignature(dataBean.list.signature);
				application.getUserinfobean().setImage(dataBean.list.image);
				application.getUserinfobean().setAssoc_token(dataBean.list.assoc_token);
				application.getUserinfobean().setNumber(dataBean.list.number);
				application.getUserinfobean().setLogin(true);
				SharedPreferenceUtil.saveisLogin(this, true);
				// The push alias is set only when the user id is non-empty, and the callback
				// ignores its result.
				if (!StringUtil.isEmpty(application.getUserinfobean().getUserId())) {
					JPushInterface.setAlias(this, application.getUserinfobean().getUserId(), new TagAliasCallback() {

						@Override
						public void gotResult(int code, String alias, Set<String> tags) {
						}
					});
				}
				// 登录成功
				finish();
			} else if (state == HttpStaticApi.ACCOUNT_LOGOFF) {
				// A logged-off account clears the local login state and saved flag, but the screen
				// stays open.
				application.getUserinfobean().setLogin(false);
				application.getUserinfobean().clearUserInfo(this);
				SharedPreferenceUtil.saveisLogin(this, false);
			} else {
				ToastUtil.makeShortText(this, dataBean.message);
			}
			break;
		case HttpStaticApi.HTTP_FORGETPHONE:
			dataBean = GsonUtil.GsonToBean(data, DataBean.class);
			state = dataBean.state;
			if (state == HttpStaticApi.REQUESTSUCCESS) {
				// Other-way users become logged in from the reply's fields. Their avatar is then
				// pushed to the server.
				if (is_ways_login) {
					application.getUserinfobean().setUserId(dataBean.list.userId);
					application.getUserinfobean().setName(dataBean.list.name);
					application.getUserinfobean().setPhone(dataBean.list.phone);
					application.getUserinfobean().setAssoc_token(dataBean.list.assoc_token);
					application.getUserinfobean().setLogin(true);
					logInfo();
					new BitmapUtils(this);
					// Turning the stored image into a file and uploading it run on a new thread.
					// finish() is called right after start() without waiting, so the upload
					// callback can run after the activity has finished.
					new Thread(new Runnable() {

						@Override
						public void run() {
							// http请求上传服务器的时要以文件的形式上传
							Bitmap bitmap = ImageCache
									.returnBitMap(application.getUserinfobean().getImage());
							File img = ImageCache.saveBitmapFile(bitmap);
							// This code runs on the worker thread, so the failure toast for a null
							// file is posted through runOnUiThread.
							if (img != null) {
								RequestParams requestParams = new RequestParams();
								requestParams.addBodyParameter("userId", application.getUserinfobean().getUserId());
								requestParams.addBodyParameter("assoc_token",
										application.getUserinfobean().getAssoc_token());
								requestParams.addBodyParameter("phone", application.getUserinfobean().getPhone());
								requestParams.addBodyParameter("name", application.getUserinfobean().getName());
								requestParams.addBodyParameter("img", img);
								HttpUtils httpUtils = new HttpUtils();
								httpUtils.send(HttpRequest.HttpMethod.POST,
										"http://api.example/index.php?r=default/user/complete", requestParams,
										new RequestCallBack<String>() {
											@Override
											public void onSuccess(ResponseInfo<String> responseInfo) {
												String result = responseInfo.result;
												dataBean = GsonUtil.GsonToBean(result, DataBean.class);
												// On success the server's image value replaces the
												// bean's image. On any other state only a toast is
												// shown.
												if (dataBean.state == HttpStaticApi.REQUESTSUCCESS) {
													application.getUserinfobean().setImage(dataBean.list.image);
												} else {
													ToastUtil.makeShortText(nextActivity.this, "头像上传服务器失败！");
												}
											}

											@Override
											public void onFailure(HttpException e, String msg) {
												Log.e("TAG", "e=" + e);
												Log.e("TAG", "s=" + msg);
											}
										});

							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										ToastUtil.makeShortText(nextActivity.this, "头像上传服务器失败！");
									}
								});
							}
						}
					}).start();

					// 登录绑定成功
					finish();
				} else {
					// The bean's phone is set from the intent's phone, not from the reply. The
					// personal data screen is then opened.
					setToasts("新手机号已绑定成功，请牢记新密码！");
					openActivity(PersonaldataAvtivity.class);
					application.getUserinfobean().setPhone(phone);
					finish();
				}
			} else {
				setToasts(dataBean.message);
			}
			break;
		case HttpStaticApi.HTTP_FORGETPASSWORD:
			dataBean = GsonUtil.GsonToBean(data, DataBean.class);
			state = dataBean.state;
			if (state == HttpStaticApi.REQUESTSUCCESS) {
				setToasts("密码重置成功");
				// After a reset, the app logs in again with the same trimmed new password. That
				// reply comes back through the HTTP_LOGIN case.
				if (number != 1) {
					map = new HashMap<String, String>();
					map.put("phone", phone);
					map.put("password", mEd_next_n_pwd.getText().toString().trim());
					HttpMethodUtil.login(this, map);
				}

			} else {
				setToasts(dataBean.message);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the user bean's fields to the error log under tag "TAG".
	 */
	private void logInfo() {
		Log.e("TAG", "userId = " + application.getUserinfobean().getUserId());
		Log.e("TAG", "name = " + application.getUserinfobean().getName());
		Log.e("TAG", "phone = " + application.getUserinfobean().getPhone());
		Log.e("TAG", "signature = " + application.getUserinfobean().getSignature());
		Log.e("TAG", "image = " + application.getUserinfobean().getImage());
		Log.e("TAG", "number = " + application.getUserinfobean().getNumber());
		Log.e("TAG", "signature = " + application.getUserinfobean().getSignature());
	}

	@Override
	public void backFailureHttp(String data, int method) {
		super.backFailureHttp(data, method);
		// With no network, every failed request shows "网络未连接". When connected, only the two reset
		// requests show a message, so a failed HTTP_LOGIN stays silent.
		if (StringUtil.isNetworkConnected(this)) {
			switch (method) {
			case HttpStaticApi.HTTP_FORGETPASSWORD:// 找回密码失败
				setToasts("找回密码失败");
				break;
			case HttpStaticApi.HTTP_FORGETPHONE:// 重置密码失败
				setToasts("重置密码失败");
				break;
			default:
				break;
			}
		} else {
			ToastUtil.makeShortText(this, "网络未连接");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after each edit of the confirmation field, the only field with this watcher. It
		// warns only when both texts have the same length but differ. For example, "abc123"
		// against "abc124" warns, while "abc12" against "abc123" does not yet.
		if (mEd_next_n_pwd.getText().toString().length() == mEd_next_news_pwd.getText().toString().length()
				&& !mEd_next_n_pwd.getText().toString().equals(mEd_next_news_pwd.getText().toString())) {
			ToastUtil.makeLongText(nextActivity.this, "您输入的密码与确认密码不一致，请重新输入");
		}
	}

}
