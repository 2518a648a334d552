/*
 * Drives phone-number sign-up: the user asks for an SMS code, then submits the phone, the code and
 * two password fields. onClick checks the input and sends HttpMethodUtil requests, and the answers
 * come back through backSuccessHttp or backFailureHttp, chosen by the request constant. A
 * confirmed code send starts a 60-second resend countdown on the code button and records the send
 * time in the static time field. setReguser later uses that time to turn away codes older than
 * four minutes. A successful registration writes the returned user id, token and phone to the
 * shared user info bean and opens PfinformationActivity.
 */
package com.obbero.nanzhangchina.login;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import java.util.Map;

public class RegisteredActivity extends UnityActivity implements Titlebar.OnNormalTitleClickListener, View.OnClickListener {
    private TextView mbtn_reg;
    /**
     * Code-request button; its label also shows the countdown, and setUnClick, countdown and clear
     * switch whether it can be clicked.
     */
    public TextView mbtn_time;
    private EditText mEd_phone;
    private EditText mEd_code;
    private EditText mEd_n_pwd;
    private EditText mEd_new_pwd;
    private CountDownTimer timer;
    /**
     * Seconds since the epoch at the last confirmed code send. It is static, so every instance of
     * this class shares it and it outlives a recreated activity. It starts at 0, so until a code
     * has been sent, setReguser reports a timeout.
     */
    private static long time;
    private DataBean dataBean;
    private InputMethodManager inputMethodManager;
    /**
     * Request fields for registration, built again on every submit that passes the checks.
     */
    private Map<String, String> user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status-bar tint follows the day/night flag on the user info bean.
        if(application.getUserinfobean().isNight()){
            tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_night));
        }else{
            tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_day));
        }
    }

    @Override
    protected void setContentAndTitleId() {
        // The theme is set before the content layout is set below, because Android applies a theme
        // only to views inflated after setTheme.
        if(application.getUserinfobean().isNight()){
            setTheme(R.style.MyThemeNight);
        }else{
            setTheme(R.style.MyThemeDay);
        }
        super.setContentAndTitleId(R.layout.activity_reg, R.id.title);
        // initViews has to run before initClickListener, which puts listeners on the views that
        // initViews looks up.
        initViews();
        initClickListener();
    }

    @Override
    protected void dataInit() {
        setTitle("注册", R.mipmap.to_left, "");
        titleBar.setOnNormalTitleClickListener(this);
    }

    @Override
    public void onNormalTitleClick(View view, int menuEvent) {
        switch (menuEvent) {
            // 513 is the only title event handled; it goes back to login and finishes this screen,
            // as the back key does in onKeyDown.
            case 513:
                openActivity(LoginActivity.class);
                finish();
                break;

        }
    }

    private void initViews() {
        mbtn_reg = getcomponentView(R.id.btn_reg);
        mbtn_time = getcomponentView(R.id.btn_time);
        mEd_phone = getcomponentView(R.id.ed_phone);
        mEd_code = getcomponentView(R.id.ed_code);
        mEd_n_pwd = getcomponentView(R.id.ed_n_pwd);
        mEd_new_pwd = getcomponentView(R.id.ed_new_pwd);
        if(application.getUserinfobean().isNight()){
            mbtn_reg.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_buttom_blue_night));
            mbtn_time.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_time_night));
        }
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initClickListener() {
        mbtn_time.setOnClickListener(this);
        mbtn_reg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_time:
                String phone = mEd_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    setToasts("请输入手机号码");
                    return;
                }
                // Turns away leading or trailing spaces by comparing lengths: " 13800000000" has
                // 12 characters but only 11 once trimmed.
                if (phone.length() != phone.trim().length()) {
                    setToasts("请勿输入其它字符");
                    return;
                }
                if (!StringUtil.isPhoneNumber(phone)) {
                    setToasts("请输入合法的手机号码");
                    return;
                }
                // The button is blocked before the request, so a second tap cannot send another
                // code. clear unblocks it if the send fails, and the countdown's onFinish unblocks
                // it after a success.
                setUnClick();
                map = new HashMap<>();
                map.put("phone", phone);
                map.put("type", "1");
                HttpMethodUtil.sendCode(this, map);
                break;
            case R.id.btn_reg:
                StringUtil.hideSoftKeyboard(this);
                setReguser();
                break;
        }
    }

    /**
     * The checks run in order, and only the first one that fails shows a message: empty phone,
     * empty code, empty passwords, phone format, password length of 6 to 14, matching passwords,
     * then code age. Values are trimmed only when they go into the request.
     */
    private void setReguser() {
        if (TextUtils.isEmpty(mEd_phone.getText().toString())) {
            setToasts("请输入手机号码");
        } else if (TextUtils.isEmpty(mEd_code.getText().toString())) {
            setToasts("请输入6位数验证码");
        } else if (TextUtils.isEmpty(mEd_n_pwd.getText().toString())
                || TextUtils.isEmpty(mEd_new_pwd.getText().toString())) {
            setToasts("请输入密码或确认密码");
        } else if (!StringUtil.isPhoneNumber(mEd_phone.getText().toString())&& !TextUtils.isEmpty(mEd_phone.getText().toString())) {
            setToasts("请输入合法的手机号码");
        } else if (!(mEd_n_pwd.getText().toString().length() >= 6 && mEd_n_pwd.getText().toString().length() <= 14)) {
            setToasts("您填写的密码不符合6-14位字符规则，请重新输入");
        } else if (!mEd_n_pwd.getText().toString().equals(mEd_new_pwd.getText().toString()) && !TextUtils.isEmpty(mEd_new_pwd.getText().toString())) {
            setToasts("您输入的密码与确认密码不一致，请重新输入");
        } else if (System.currentTimeMillis() / 1000 - time > 4 * 60) {
            setToasts("验证码超时,请重新获取");
        } else {
            user = new HashMap<>();
            user.put("phone", mEd_phone.getText().toString().trim());
            user.put("password", mEd_n_pwd.getText().toString().trim());
            user.put("rpassword", mEd_new_pwd.getText().toString().trim());
            user.put("code", mEd_code.getText().toString().trim());
            HttpMethodUtil.register(this, user);
        }
    }

    @Override
    public void backSuccessHttp(String data, int method) {
        // The base handling runs first; the switch then picks the response by the request constant
        // passed back.
        super.backSuccessHttp(data, method);
        switch (method) {
            case HttpStaticApi.HTTP_REGISTER: //注册
                dataBean = GsonUtil.GsonToBean(data, DataBean.class);
                // On success the returned user id, token and phone are stored on the shared user
                // info bean before moving to PfinformationActivity.
                if (dataBean.state == HttpStaticApi.REQUESTSUCCESS) {
                    setToasts("注册成功");
                    application.getUserinfobean().setUserId(dataBean.list.userId);
                    application.getUserinfobean().setAssoc_token(dataBean.list.assoc_token);
                    application.getUserinfobean().setPhone(dataBean.list.phone);
                    mEd_new_pwd.clearFocus();
                    // The keyboard is hidden using the confirm field's window token before the
                    // screen changes.
                    inputMethodManager.hideSoftInputFromWindow(mEd_new_pwd.getWindowToken(), 0);
                    openActivity(PfinformationActivity.class);
                    finish();
                } else if (dataBean.state == HttpStaticApi.ACCOUNT_LOGOFF) {
                    showLogOff(this);
                } else {
                    setToasts(dataBean.message);
                }
                break;
            case HttpStaticApi.HTTP_SEND_CODE: //验证码
                dataBean = GsonUtil.GsonToBean(data, DataBean.class);
                if (dataBean.state == HttpStaticApi.REQUESTSUCCESS) {
                    // The countdown starts only once the server accepts the send. time is stamped
                    // here, not at the tap, so the four-minute window counts from the confirmed
                    // send.
                    countdown(mbtn_time);
                    mEd_code.requestFocus();
                    setToasts("验证码已发送，请注意查收短信。");
                    time = System.currentTimeMillis() / 1000;
                } else if (dataBean.state == HttpStaticApi.ACCOUNT_LOGOFF) {
                    showLogOff(this);
                } else {
                    setToasts(dataBean.message);
                    // A rejected send cancels any countdown left from an earlier successful send
                    // and puts the button back through clear.
                    if(timer != null){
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
        // With a network, the request type picks the failure message; without one, only a general
        // network toast is shown.
        if(StringUtil.isNetworkConnected(this)){
            switch (method) {
                case HttpStaticApi.HTTP_REGISTER:
                    setToasts("注册失败");
                    break;
                case HttpStaticApi.HTTP_SEND_CODE:
                    setToasts("验证码发送失败，请重试");
                    if(timer != null){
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is used here and sent to login; repeated events go on to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            openActivity(LoginActivity.class);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the countdown stops its callbacks from changing the button after the activity
        // is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void countdown(final TextView v) {
        // Counts 59999 ms in 1000 ms ticks, so the first tick shows 59999/1000 = 59 seconds.
        // onFinish makes the button clickable again with a resend label.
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
        mbtn_time.setClickable(false);
    }

    /**
     * Puts the code button back to its first label, clickable and enabled, with the day-style
     * background.
     */
    public void clear() {
        mbtn_time.setText("获取验证码");
        mbtn_time.setClickable(true);
        mbtn_time.setEnabled(true);
        mbtn_time.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_time));
    }
}
