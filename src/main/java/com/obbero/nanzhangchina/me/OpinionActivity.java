/*
 * Collects a feedback message and an optional contact from the user, and submits them with the
 * stored device id, user id and token. Night or day styling is chosen from the user info flag both
 * before and after the layout is built. A watcher keeps a live character count beside the message,
 * and the submit title action checks for a non-empty message before sending. The server reply is
 * handled in backSuccessHttp or backFailureHttp, and on success the screen opens the settings
 * screen and closes itself. Touches outside the focused text field hide the soft keyboard.
 */
package com.obbero.nanzhangchina.me;

import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obbero.http.HttpMethodUtil;
import com.obbero.http.HttpStaticApi;
import com.obbero.nanzhangchina.MyApplication;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.UnityActivity;
import com.obbero.nanzhangchina.bean.DataBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.wuwang.widget.title.Titlebar;

import java.util.HashMap;

/**
 * 意见反馈
 */
public class OpinionActivity extends UnityActivity implements Titlebar.OnNormalTitleClickListener {
    /**
     * Last parsed reply; its state is compared with REQUESTSUCCESS, and its message is shown
     * otherwise.
     */
    private DataBean databean;
    private EditText mEd_opinio_content;
    private EditText mEd_opinio_lx;
    private TextView mTv_opinio_sum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏设置
        if (application.getUserinfobean().isNight()) {
            tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_night));
        } else {
            tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_day));
        }
    }

    @Override
    protected void setContentAndTitleId() {
        // The theme has to be set before super.setContentAndTitleId inflates the layout, or the
        // views would be built with the previous theme's attributes.
        if (application.getUserinfobean().isNight()) {
            setTheme(R.style.MyThemeNight);
        } else {
            setTheme(R.style.MyThemeDay);
        }
        super.setContentAndTitleId(R.layout.activity_opinion, R.id.title);
        // initViews runs after the content is set because its view lookups need the inflated
        // layout.
        initViews();
    }

    private void initViews() {
        mEd_opinio_content = getcomponentView(R.id.ed_opinio_content);
        mEd_opinio_lx = getcomponentView(R.id.ed_opinio_lx);
        mTv_opinio_sum = getcomponentView(R.id.tv_opinion_sum);
        View ll_bg = findViewById(R.id.ll_bg);
        View ll_bg_2 = findViewById(R.id.ll_bg_2);
        if (MyApplication.getInstance().getUserinfobean().isNight()) {
            // Only night mode swaps the two panel backgrounds; day mode keeps the layout's own
            // drawables.
            ll_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_white_night));
            ll_bg_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_white_night));
        }
        mEd_opinio_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Concatenating with "" passes a string, because setText with a bare int would be
                // read as a resource id. The count is the untrimmed length, so "ab " shows 3.
                mTv_opinio_sum.setText("" + s.length());
            }
        });
    }

    @Override
    protected void dataInit() {
        setTitle("意见反馈", R.mipmap.to_left, "提交");
        titleBar.setOnNormalTitleClickListener(this);
    }

    @Override
    public void onNormalTitleClick(View view, int menuEvent) {
        switch (menuEvent) {
            // Event 513 reopens the settings screen and finishes this one; 514 is the submit
            // action.
            case 513:
                openActivity(SetActivity.class);
                finish();
                break;
            case 514:
                // Trimming means input of only spaces counts as empty, so it shows the prompt
                // instead of sending.
                if (TextUtils.isEmpty(mEd_opinio_content.getText().toString().trim())) {
                    ToastUtil.makeShortText(this, "请输入您的意见");
                } else {
                    httpOpinion();
                }
                break;
        }
    }

    private void httpOpinion() {
        // map is inherited; a fresh one per request keeps no keys from an earlier call. Contact
        // may be an empty string, because only the content is checked.
        map = new HashMap<String, String>();
        map.put("DeviceId", application.getUserinfobean().getDeviceId());
        map.put("userId", application.getUserinfobean().getUserId());
        map.put("contact", mEd_opinio_lx.getText().toString().trim());
        map.put("content", mEd_opinio_content.getText().toString().trim());
        map.put("assoc_token", application.getUserinfobean().getAssoc_token());
        HttpMethodUtil.opinion(this, map);
    }

    @Override
    public void backSuccessHttp(String data, int method) {
        super.backSuccessHttp(data, method);
        switch (method) {
            case HttpStaticApi.HTTP_OPINION:
                // Only HTTP_OPINION replies are handled here. A success state shows the thank-you
                // toast and returns to settings; any other state shows the server's message and
                // keeps the input.
                databean = GsonUtil.GsonToBean(data, DataBean.class);
                if (databean.state == HttpStaticApi.REQUESTSUCCESS) {
                    setToasts("您的意见已成功反馈，我们会尽快处理！");
                    openActivity(SetActivity.class);
                    finish();
                } else {
                    setToasts(databean.message);
                }
                break;
        }
    }

    @Override
    public void backFailureHttp(String data, int method) {
        super.backFailureHttp(data, method);
        // Offline, the no-network toast is shown for any method; with a connection, the failure
        // toast is shown only for HTTP_OPINION.
        if (StringUtil.isNetworkConnected(this)) {
            switch (method) {
                case HttpStaticApi.HTTP_OPINION:
                    setToasts("提交失败");
                    break;
            }
        } else {
            ToastUtil.makeShortText(this, "网络未连接");
        }
    }

    /**
     * 隐藏软件键盘
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and super is always called, so the touch still reaches its
        // target view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Bounds come from the window location plus the view size. For example, left 40 and width
        // 200 give right 240, so x 100 keeps the keyboard and x 300 hides it. Comparisons are
        // strict, so a touch on the exact edge counts as outside, and a focused view that is not
        // an EditText never hides it.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     */
    private void hideSoftInput(IBinder token) {
        // A view with no window token is skipped, since there is no window to hide the keyboard
        // from. HIDE_NOT_ALWAYS leaves the keyboard up if it was forced open.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
