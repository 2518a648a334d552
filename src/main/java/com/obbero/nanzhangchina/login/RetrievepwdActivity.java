/*
 * Handles the first step of getting back a password, or of binding a phone number when the number
 * extra is 1: the user asks for an SMS code and then enters it. Code sends go through
 * HttpMethodUtil.sendCode and finish in backSuccessHttp or backFailureHttp. These start or reset
 * the resend countdown and stamp the static send time. isJudgeCode checks the input and the
 * four-minute code age, then passes the phone and code to nextActivity, with extra binding values
 * in binding mode. The mode also decides where the title's back icon and the back key lead.
 */
package com.obbero.nanzhangchina.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbero.http.HttpMethodUtil;
import com.obbero.http.HttpStaticApi;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.UnityActivity;
import com.obbero.nanzhangchina.bean.DataBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.wuwang.widget.title.Titlebar;

import java.util.HashMap;

public class RetrievepwdActivity extends UnityActivity implements Titlebar.OnNormalTitleClickListener,View.OnClickListener {
	private TextView mbtn_next;
	private TextView mbtn_retrieve_time;
	private EditText mEd_retrieve;
	private EditText mEd_retrieve_code;
	/**
	 * Send time in seconds. It is static and separate from RegisteredActivity's field; it stays 0
	 * until a code has been sent here, so isJudgeCode reports a timeout until then.
	 */
	private static long time;
    private CountDownTimer timer;
	/**
	 * 1 means the binding flow; any other value, including the default 0 when the extra is
	 * missing, means the password flow.
	 */
	private int number;
	//第三方登录
	private boolean  is_ways_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(application.getUserinfobean().isNight()){
            tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_night));
        }else{
            tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_day));
        }
    }
	@Override
	protected void setContentAndTitleId() {
        if(application.getUserinfobean().isNight()){
            setTheme(R.style.MyThemeNight);
        }else{
            setTheme(R.style.MyThemeDay);
        }
		super.setContentAndTitleId(R.layout.activity_retrievepwd, R.id.title);
		initViews();
		// Read before the listeners are attached; every click and back handler branches on it.
		number = getIntent().getIntExtra("number",0);
        initClickListener();
	}
	@Override
	protected void dataInit() {
		setTitle("找回密码", R.mipmap.to_left, "");
		titleBar.setOnNormalTitleClickListener(this);
	}

    @Override
	public void onNormalTitleClick(View view, int menuEvent) {
		switch (menuEvent){
			case 513:
				// In binding mode, back goes to PersonaldataAvtivity, otherwise to login;
				// onKeyDown does the same.
				if(number == 1){
					openActivity(PersonaldataAvtivity.class);
					finish();
				}else {
					openActivity(LoginActivity.class);
					finish();
				}
				break;
		}
	}
	private void initViews() {
		mbtn_next = getcomponentView(R.id.btn_next);
        mbtn_retrieve_time = getcomponentView(R.id.btn_retrieve_time);
        mEd_retrieve  = getcomponentView(R.id.ed_retrieve);
        mEd_retrieve_code = getcomponentView(R.id.ed_retrieve_code);
        if(application.getUserinfobean().isNight()){
            mbtn_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_buttom_blue_night));
            mbtn_retrieve_time.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_time_night));
        }

	}

	private void initClickListener() {
        mbtn_next.setOnClickListener(this);
        mbtn_retrieve_time.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_retrieve_time:
			String phone = mEd_retrieve.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				setToasts("请输入手机号码");
				return;
			}
			// The same space check as on sign-up: any leading or trailing space changes the
			// trimmed length.
			if (phone.length() != phone.trim().length()) {
				setToasts("请勿输入其它字符");
				return;
			}
			if (!StringUtil.isPhoneNumber(phone)) {
				setToasts("请输入正确的手机号码");
				return;
			}
            setUnClick();
            map = new HashMap<>();
            map.put("phone", phone);
            // The type sent with the code request depends on the mode: 1 for binding, 2 for
            // password retrieval.
            if(number == 1){//go to binding
                map.put("type", "1");
            }else{                     //go to retrieve
                map.put("type", "2");
            }
			HttpMethodUtil.sendCode(this, map);
			break;
        case R.id.btn_next:
            isJudgeCode();
            break;
		}
	}

	@Override
	public void backSuccessHttp(String data, int method) {
		super.backSuccessHttp(data, method);
		switch (method) {
		case HttpStaticApi.HTTP_SEND_CODE:
                DataBean dataBean = GsonUtil.GsonToBean(data, DataBean.class);
                if (dataBean.state == HttpStaticApi.REQUESTSUCCESS) {
                    countdown(mbtn_retrieve_time);
                    mEd_retrieve_code.requestFocus();
                    setToasts("验证码已发送，请注意查收短信。");
                    // Stamped only after the server confirms the send, so the 240-second limit in
                    // isJudgeCode counts from here.
                    time = System.currentTimeMillis() / 1000;
                } else if (dataBean.state == HttpStaticApi.ACCOUNT_LOGOFF) {
                    showLogOff(this);
                } else {
                    setToasts(dataBean.message);
                    // A rejected send cancels any earlier countdown and puts the button back
                    // through clear.
                    if (timer != null) {
                        timer.cancel();
                    }
                    clear();
                }
			break;
		}
	}

	@Override
	public void backFailureHttp(String data, int method) {
        super.backFailureHttp(data, method);
        // With a network, only the code-send failure gets a message; other request constants show
        // nothing.
        if (StringUtil.isNetworkConnected(this)) {
            switch (method) {
                case HttpStaticApi.HTTP_SEND_CODE:
                    setToasts("验证码发送失败，请重试");
                    if (timer != null) {
                        timer.cancel();
                    }
                    clear();
                    break;
            }
        }else{
            ToastUtil.makeShortText(this,"网络未连接");
        }
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Binding mode replaces the title on every resume. When the user comes from a third-party
        // login, null is passed in place of the back icon.
        if(number == 1){
            is_ways_login = getIntent().getBooleanExtra("from_others",false);
            if(is_ways_login){
                setTitle("绑定手机号", null, "");
            }else{
                setTitle("绑定手机号", R.mipmap.to_left, "");
            }
        }
    }
    /**
     * The checks run in order: empty phone, empty code, phone format, then code age over 240
     * seconds; the first one that fails shows a message and stops. The code itself is not checked
     * here, only passed on.
     */
    public void isJudgeCode(){
        if(TextUtils.isEmpty(mEd_retrieve.getText().toString())){
            setToasts("请输入手机号码");
        }else if(TextUtils.isEmpty(mEd_retrieve_code.getText().toString())){
            setToasts("请输入验证码");
        }else if(!StringUtil.isPhoneNumber(mEd_retrieve.getText().toString())){
            setToasts("请输入合法的手机号码");
        }else if(System.currentTimeMillis() / 1000 - time > 4 * 60){
            setToasts("验证码超时,请重新获取");
        }else{
            if(number == 1){
                // Binding mode also passes on number, from_others, and the uid, name and type
                // extras this activity was started with.
                Intent go_next = new Intent(this,nextActivity.class);
                go_next.putExtra("phone",mEd_retrieve.getText().toString().trim());
                go_next.putExtra("code",mEd_retrieve_code.getText().toString().trim());
				go_next.putExtra("number", number);
				go_next.putExtra("from_others",is_ways_login);
                go_next.putExtra("uid",getIntent().getStringExtra("uid"));
                go_next.putExtra("name",getIntent().getStringExtra("name"));
                go_next.putExtra("type",getIntent().getStringExtra("type"));
                startActivity(go_next);
                finish();
            }else {
                Intent go_next = new Intent(this,nextActivity.class);
                go_next.putExtra("phone",mEd_retrieve.getText().toString().trim());
                go_next.putExtra("code",mEd_retrieve_code.getText().toString().trim());
                startActivity(go_next);
                finish();
            }
        }
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is used here; repeated events go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if(number == 1){//go to binding
                openActivity(PersonaldataAvtivity.class);
                finish();
            }else{                     //go to retrieve
                openActivity(LoginActivity.class);
                finish();
            }
            return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onDestroy() {
        // Cancelling stops the countdown callbacks from touching the button after destroy.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void countdown(final TextView v) {
        // The same 59-second countdown as in registration: 59s on the first tick, then the resend
        // label at the end.
        timer = new CountDownTimer(59999, 1000) {
            public void onTick(long millisUntilFinished) {
                v.setText("重新发送" + millisUntilFinished / 1000 + "s");
            }
            public void onFinish() {
                v.setClickable(true);
                v.setEnabled(true);
                v.setText("重新发送");
            }
        }.start();
        v.setClickable(false);
    }
    public void setUnClick() {
        mbtn_retrieve_time.setClickable(false);
    }

    /**
     * Puts back the first label and the clickable state with the day-style background; it runs
     * after any failed send.
     */
    public void clear() {
        mbtn_retrieve_time.setText("获取验证码");
        mbtn_retrieve_time.setClickable(true);
        mbtn_retrieve_time.setEnabled(true);
        mbtn_retrieve_time.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_time));
    }
}
