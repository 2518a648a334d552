/*
 * Lets the user write a question with a title and a body, post it to the server, and move to
 * MyproblemActivity once it succeeds. The theme, the status-bar tint and the card background all
 * follow the night-mode flag in the shared user info. The back key and menu event 513 take the
 * same leave path: a non-empty title opens a ConfirmPopUtils prompt whose answer comes back
 * through confirmClick, while an empty title leaves at once. Menu event 514 sends the request, and
 * its outcome arrives later in backSuccessHttp or backFailureHttp. A touch outside the focused
 * text field hides the soft keyboard.
 */
package com.obbero.nanzhangchina.me;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.obbero.utils.ObjectUtils;
import com.obbero.utils.StringUtil;
import com.wuwang.widget.title.Titlebar;

import java.util.HashMap;

/**
 * 提交提问
 */
public class SubmitActivity extends UnityActivity implements Titlebar.OnNormalTitleClickListener, View.OnClickListener, TextWatcher, ConfirmPopUtils.ConfirmClicker {
    private EditText mEd_submit;
    private EditText mEd_title;
    private TextView mTv_sum;
    /**
     * Shows the leave prompt; its answers reach confirmClick because initViews passes this
     * activity as the clicker.
     */
    private ConfirmPopUtils confirmPopUtils;
    private DataBean databean;
    /**
     * Sent with each leave prompt so that confirmClick can tell this prompt's answer apart from
     * any other.
     */
    private final int confirmTag = 1234567;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tint follows the same night flag that picks the theme in setContentAndTitleId.
        if (application.getUserinfobean().isNight()) {
            tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_night));
        } else {
            tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_day));
        }
    }

    @Override
    protected void setContentAndTitleId() {
        // The theme is set before the base class gets the layout, so the inflated views take the
        // night or day style.
        if (application.getUserinfobean().isNight()) {
            setTheme(R.style.MyThemeNight);
        } else {
            setTheme(R.style.MyThemeDay);
        }
        super.setContentAndTitleId(R.layout.activity_submit, R.id.title);
        // The views are looked up here, and dataInit later attaches the text watcher to
        // mEd_submit.
        initViews();
    }

    private void initViews() {
        confirmPopUtils = new ConfirmPopUtils(this,this);
        mEd_submit = getcomponentView(R.id.ed_submit);
        mEd_title = getcomponentView(R.id.ed_title);
        mTv_sum = getcomponentView(R.id.tv_sum);

        View ll_bg = findViewById(R.id.ll_bg);
        // Only night mode swaps the card background; in day mode the layout's own background
        // stays.
        if (MyApplication.getInstance().getUserinfobean().isNight()) {
            ll_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_white_night));
        }
    }

    @Override
    protected void dataInit() {
        setTitle("提问", R.mipmap.to_left, "提交");
        titleBar.setOnNormalTitleClickListener(this);
        // The watcher drives the character counter in afterTextChanged; the title field has no
        // counter.
        mEd_submit.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onNormalTitleClick(View view, int menuEvent) {
        // The keyboard is closed before either action, whether the user leaves or submits.
        ObjectUtils.Closekeyboard(SubmitActivity.this);
        switch (menuEvent) {
            case 513:
                // Only the title is checked, so a draft with body text but an empty title leaves
                // without asking.
                if (!TextUtils.isEmpty(mEd_title.getText().toString())) {
                    confirmPopUtils.showConfirmPop("你的问题还没有提交,是否确认离开?",confirmTag,application.getUserinfobean().isNight());
                } else {
                    openActivity(MyproblemActivity.class);
                    finish();
                }
                break;
            case 514:
                // The title check happens inside httpSubmitproblem, and the result comes later
                // through the HTTP callbacks.
                httpSubmitproblem();
                break;
        }
    }

    // 返回键：有未提交的标题时先确认再离开
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is handled here; every other key falls through to the default handling
        // below.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ObjectUtils.Closekeyboard(SubmitActivity.this);
                if (!TextUtils.isEmpty(mEd_title.getText().toString())) {
                    confirmPopUtils.showConfirmPop("你的问题还没有提交,是否确认离开?",confirmTag,application.getUserinfobean().isNight());
                } else {
                    openActivity(MyproblemActivity.class);
                    finish();
                }
                // 已处理返回键，默认处理不再关闭页面
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void initproplem() {
        View v = LayoutInflater.from(SubmitActivity.this).inflate(R.layout.activity_submit_dialog, null);
        TextView tv_bt = (TextView) v.findViewById(R.id.tv_bt);
        TextView tv_qx = (TextView) v.findViewById(R.id.tv_dialog_qx);
        TextView tv_qr = (TextView) v.findViewById(R.id.tv_dialog_qr);
        tv_bt.setText("你的问题还没有提交,是否确认离开?");
        AlertDialog.Builder alert = new AlertDialog.Builder(SubmitActivity.this);
        alert.setView(v);
        final AlertDialog alertDialog = alert.show();
        tv_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tv_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MyproblemActivity.class);
                finish();
            }
        });
    }

    private void httpSubmitproblem() {
        // The title is trimmed before the check, so a title of only spaces, such as "   ", is
        // rejected like an empty one.
        if(TextUtils.isEmpty(mEd_title.getText().toString().trim())){
            setToasts("标题不能为空");
        }else{
            // A fresh map keeps keys from earlier requests out of this one.
            map = new HashMap<>();
            map.put("DeviceId", application.getUserinfobean().getDeviceId());
            // Guests send only the device id; the user id and token are added only when logged in.
            if (application.getUserinfobean().isLogin()) {
                map.put("userId", application.getUserinfobean().getUserId());
                map.put("assoc_token", application.getUserinfobean().getAssoc_token());
            }
            map.put("title", mEd_title.getText().toString().trim());
            // The body may be empty; only the title is required.
            map.put("content", mEd_submit.getText().toString().trim());
            // The response is delivered to backSuccessHttp or backFailureHttp with method
            // HTTP_QUESTION.
            HttpMethodUtil.question(this, map);
        }

    }

    @Override
    public void backSuccessHttp(String data, int method) {
        super.backSuccessHttp(data, method);
        switch (method) {
            case HttpStaticApi.HTTP_QUESTION:
                databean = GsonUtil.GsonToBean(data, DataBean.class);
                // Any state other than REQUESTSUCCESS keeps the user on this screen and shows the
                // server's message, so the draft can still be edited.
                if (databean.state == HttpStaticApi.REQUESTSUCCESS) {
                    setToasts("您的问题已成功提交，请耐心等待");
                    openActivity(MyproblemActivity.class);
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
        // With a connection, only a failed question request gets its own message; when offline,
        // every failure shows the no-network message.
        if (StringUtil.isNetworkConnected(this)) {
            switch (method) {
                case HttpStaticApi.HTTP_QUESTION:
                    setToasts("提交失败");
                    break;
            }
        } else {
            setToasts("网络未连接");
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
        // Shows the body length after each edit, counting spaces and line breaks; typing "ab c"
        // shows 4.
        mTv_sum.setText(s.length() + "");
    }

    @Override
    public void confirmClick(boolean agree, int tag) {
        switch (tag) {
            case confirmTag:
                // A negative answer does nothing here, so the draft stays in place.
                if (agree) {
                    openActivity(MyproblemActivity.class);
                    finish();
                }
                break;
        }
    }

    //*********************************实现点击空白处隐藏键盘事件**************************************************
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, once per gesture, and the event is always passed on so the
        // touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 判定是否需要隐藏
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText can trigger hiding; null focus or any other view type returns
        // false.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Example: a field at left 20 and top 100 that is 300 wide and 50 high spans x 20–320
            // and y 100–150. A touch at (50, 120) keeps the keyboard, while one at (50, 200) hides
            // it. A point exactly on an edge counts as outside.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {

                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    // 隐藏键盘
    private void hideSoftInput(IBinder token) {
        // A view detached from its window has a null token, and then nothing is hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
