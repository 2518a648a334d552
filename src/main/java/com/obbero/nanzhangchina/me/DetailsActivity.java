/*
 * Shows one question passed in through intent extras, loads its replies from the server, and lets
 * the user post a follow-up or mark the question solved. setContentAndTitleId reads the extras and
 * sends the first details request. All three requests (details, follow-up, solve) fill the
 * inherited map field and answer through backSuccessHttp or backFailureHttp, which switch on the
 * request code. A successful follow-up clears the input and reloads the details; pull-to-refresh,
 * tapping the empty placeholder and scrolling to the last reply also reload. Leaving with unsent
 * text, and marking the question solved, go through ConfirmPopUtils, whose answer comes back to
 * confirmClick tagged with exit_pop or deal_pop.
 */
package com.obbero.nanzhangchina.me;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbero.http.HttpMethodUtil;
import com.obbero.http.HttpStaticApi;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.UnityActivity;
import com.obbero.nanzhangchina.adapter.DetailsAdapter;
import com.obbero.nanzhangchina.bean.DataBean;
import com.obbero.nanzhangchina.bean.DetailsBean;
import com.obbero.nanzhangchina.bean.SolveBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.ObjectUtils;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.wuwang.widget.title.Titlebar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 问题详情
 *
 * @文件 DetailsActivity.java
 */

public class DetailsActivity extends UnityActivity implements Titlebar.OnNormalTitleClickListener, View.OnClickListener, TextWatcher, SwipeRefreshLayout.OnRefreshListener, ConfirmPopUtils.ConfirmClicker {
    private Drawable drawable;
    /**
     * Filled from the intent extras in setContentAndTitleId; problemId goes into every request
     * this screen sends.
     */
    private String title, content, time, problemId;
    private TextView mTv_details_title, mTv_details_content, mTv_details_time, mTv_details_answer, tv_bt, tv_qr, tv_qx;
    private RecyclerView recy_details;
    private EditText med_details;
    private Button mbtn_details;
    /**
     * Backing list given to the adapter; it is cleared and refilled in place, so the adapter keeps
     * seeing the same list object.
     */
    private List<DetailsBean.Details> lists;
    private DetailsBean details;
    private DetailsAdapter detailsAdapter;
    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout srefresh_details;
    private LinearLayout line_detailse, line_details_content;
    /**
     * Dialog body inflated once and shared by initDialog and initDialogs, together with its tv_bt,
     * tv_qx and tv_qr children.
     */
    private View v;
    private boolean isSlidingToLast;
    /**
     * Written by the scroll listener; only the value computed in onScrollStateChanged decides
     * whether to reload.
     */
    private int lastVisibleItem = 0;
    private ConfirmPopUtils confirmPopUtils;
    /**
     * Tags passed to showConfirmPop and matched in confirmClick; deal_pop is one above exit_pop,
     * so the two tags always differ.
     */
    private final int exit_pop = 12313;
    private final int deal_pop = exit_pop + 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar tint follows the user's night setting.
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
        // The theme must be set before the layout is inflated by the super call, or the views
        // would not pick up the night or day style.
        if (application.getUserinfobean().isNight()) {
            setTheme(R.style.MyThemeNight);
        } else {
            setTheme(R.style.MyThemeDay);
        }
        super.setContentAndTitleId(R.layout.activity_details, R.id.title);
        // Views are looked up before listeners are attached and before the extras are written into
        // them.
        initViews();
        initClicklines();
        title = getIntent().getStringExtra("title");
        time = getIntent().getStringExtra("time");
        content = getIntent().getStringExtra("content");
        problemId = getIntent().getStringExtra("problemId");
        mTv_details_title.setText(title);
        // Whitespace-only content hides the content view instead of showing an empty block.
        if (!TextUtils.isEmpty(content.trim())) {
            mTv_details_content.setText(content);
        } else {
            mTv_details_content.setVisibility(View.GONE);

        }
        mTv_details_time.setText(time);
        httpDetails();
    }

    private void initViews() {
        // This activity is both the context and the ConfirmClicker, so popup answers arrive in
        // confirmClick.
        confirmPopUtils = new ConfirmPopUtils(this, this);
        // Inflated without a parent because it is only used as an AlertDialog body.
        v = LayoutInflater.from(this).inflate(R.layout.activity_submit_dialog,
                null);
        tv_bt = (TextView) v.findViewById(R.id.tv_bt);
        tv_qx = (TextView) v.findViewById(R.id.tv_dialog_qx);
        tv_qr = (TextView) v.findViewById(R.id.tv_dialog_qr);
        mTv_details_title = getcomponentView(R.id.tv_details_title);
        mTv_details_content = getcomponentView(R.id.tv_details_content);
        mTv_details_time = getcomponentView(R.id.tv_details_time);
        mTv_details_answer = getcomponentView(R.id.tv_details_answer);
        recy_details = getcomponentView(R.id.recy_details);
        srefresh_details = getcomponentView(R.id.srefresh_details);
        line_detailse = getcomponentView(R.id.line_details);
        line_details_content = getcomponentView(R.id.line_details_content);
        mbtn_details = getcomponentView(R.id.btn_details);
        med_details = getcomponentView(R.id.ed_details);
        lists = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(this);
    }

    private void initClicklines() {
        med_details.addTextChangedListener(this);
        mbtn_details.setOnClickListener(this);
        linearLayoutManager.findFirstVisibleItemPosition();
        linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        linearLayoutManager.findLastVisibleItemPosition();
        linearLayoutManager.findLastCompletelyVisibleItemPosition();
        recy_details.setLayoutManager(linearLayoutManager);
        mTv_details_content.setMovementMethod(ScrollingMovementMethod
                .getInstance());
        srefresh_details.setOnRefreshListener(this);

        // The refresh spinner moves from offset 0 down to 24 dp converted to pixels; on a screen
        // with density 2.0 that is 48 px.
        srefresh_details
                .setProgressViewOffset(
                        false,
                        0,
                        (int) TypedValue
                                .applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        24,
                                        getResources().getDisplayMetrics()));
        // The scroll listener triggers a reload once the last reply is fully shown.
        recy_details.setOnScrollListener(listener);
        recy_details.setHasFixedSize(true);
        // Tapping the empty-replies placeholder retries the details request.
        line_detailse.setOnClickListener(this);
    }

    @Override
    protected void dataInit() {
        // Left arrow for going back, right text action for marking the question solved.
        setTitle("详情", R.mipmap.to_left, "已解答  ");
        titleBar.setOnNormalTitleClickListener(this);
        // When the state extra is "2", the solve action is greyed and disabled and the reply area
        // is hidden, the same as after confirming solved.
        if (getIntent().getStringExtra("state").equals("2")) {
            ((TextView) titleBar.mRightView).setTextColor(0xffdad0d0);
            ((TextView) titleBar.mRightView).setEnabled(false);
            line_details_content.setVisibility(View.GONE);
        }

    }

    @Override
    public void onNormalTitleClick(View view, int menuEvent) {
        ObjectUtils.Closekeyboard(this);
        switch (menuEvent) {
            // 513 runs the same leave logic as the back key; 514 asks for solve confirmation.
            case 513:
                // The check uses untrimmed text, so input of only spaces still counts as unsent
                // here, although the send button would reject it.
                if (!TextUtils.isEmpty(med_details.getText().toString())) {
                    confirmPopUtils.showConfirmPop("您的问题还没提交，是否确认离开?", exit_pop, application.getUserinfobean().isNight());
                } else {
                    openActivity(MyproblemActivity.class);
                    finish();
                }
                break;
            case 514:
                confirmPopUtils.showConfirmPop("确定已解决你的问题?", deal_pop, application.getUserinfobean().isNight());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ObjectUtils.Closekeyboard(this);
                if (!TextUtils.isEmpty(med_details.getText().toString())) {
                    confirmPopUtils.showConfirmPop("您的问题还没提交，是否确认离开?", exit_pop, application.getUserinfobean().isNight());
                } else {
                    openActivity(MyproblemActivity.class);
                    finish();
                }
                // The key is consumed, so the default handling does not close the screen behind
                // the confirmation.
                return true;
            default:
                break;
        }
        // Every key other than back keeps its default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds an AlertDialog around the shared view; confirming sends the solve request and applies
     * the same greyed, hidden state as the deal_pop branch of confirmClick.
     */
    @TargetApi(11)
    private void initDialog() {
        AlertDialog.Builder Dia = new AlertDialog.Builder(this);
        Dia.setView(v);
        final AlertDialog alertDialog = Dia.show();
        tv_qx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tv_qr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                httpSolve();
                ((TextView) titleBar.mRightView).setTextColor(0xffdad0d0);
                ((TextView) titleBar.mRightView).setEnabled(false);
                line_details_content.setVisibility(View.GONE);
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Same shared dialog view with the leave prompt; confirming returns to MyproblemActivity and
     * closes this screen.
     */
    private void initDialogs() {
        AlertDialog.Builder Dia = new AlertDialog.Builder(this);
        Dia.setView(v);
        final AlertDialog alertDialog = Dia.show();
        tv_bt.setText("您的问题还没提交，是否确认离开");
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
                alertDialog.dismiss();
            }
        });

    }

    @TargetApi(21)
    @Override
    protected void onResume() {
        super.onResume();

    }

    private void httpDetails() {
        // A fresh map per request, because the map field is shared by all three requests. userId
        // and assoc_token are added only when logged in, so anonymous calls carry just DeviceId
        // and problemId. The reply arrives in backSuccessHttp under HTTP_PRODETAILS.
        map = new HashMap<String, String>();
        map.put("problemId", problemId);
        map.put("DeviceId", application.getUserinfobean().getDeviceId());
        if (application.getUserinfobean().isLogin()) {
            map.put("userId", application.getUserinfobean().getUserId());
            map.put("assoc_token", application.getUserinfobean().getAssoc_token());
        }
        HttpMethodUtil.prodetails(this, map);
    }

    private void httpGoproblem() {
        map = new HashMap<String, String>();
        map.put("DeviceId", application.getUserinfobean().getDeviceId());
        map.put("problemId", problemId);
        // Content is trimmed; onClick only calls this when the trimmed text is non-empty.
        map.put("content", med_details.getText().toString().trim());
        if (application.getUserinfobean().isLogin()) {
            map.put("userId", application.getUserinfobean().getUserId());
            map.put("assoc_token", application.getUserinfobean().getAssoc_token());
        }
        HttpMethodUtil.goproblem(this, map);
    }

    private void httpSolve() {
        // Answered in backSuccessHttp under HTTP_SOLVE.
        map = new HashMap<String, String>();
        map.put("DeviceId", application.getUserinfobean().getDeviceId());
        map.put("problemId", problemId);
        if (application.getUserinfobean().isLogin()) {
            map.put("userId", application.getUserinfobean().getUserId());
            map.put("assoc_token", application.getUserinfobean().getAssoc_token());
        }
        HttpMethodUtil.solve(this, map);
    }

    @TargetApi(21)
    @Override
    public void backSuccessHttp(String data, int method) {
        super.backSuccessHttp(data, method);
        switch (method) {
            case HttpStaticApi.HTTP_PRODETAILS:
                // The empty-list check comes before the state check, so an empty list shows the
                // placeholder whatever the state. A non-empty list with a failing state changes
                // nothing beyond stopping the spinner.
                details = GsonUtil.GsonToBean(data, DetailsBean.class);
                srefresh_details.setRefreshing(false);
                if (details.list.size() == 0) {
                    srefresh_details.setVisibility(View.GONE);
                    line_detailse.setVisibility(View.VISIBLE);
                } else if (details.state == HttpStaticApi.REQUESTSUCCESS) {
                    // Refilling the shared list in place lets notifyDataSetChanged show the new
                    // replies. The adapter is created only on the first non-empty result.
                    lists.clear();
                    lists.addAll(details.list);
                    srefresh_details.setVisibility(View.VISIBLE);
                    line_detailse.setVisibility(View.GONE);
                    if (detailsAdapter == null) {
                        detailsAdapter = new DetailsAdapter(this, lists);
                        recy_details.setAdapter(detailsAdapter);
                    } else {
                        detailsAdapter.notifyDataSetChanged();
                    }
                    isSlidingToLast = true;
                    srefresh_details.setRefreshing(false);

                }
                break;
            case HttpStaticApi.HTTP_SOLVE:
                SolveBean solveBean = GsonUtil.GsonToBean(data, SolveBean.class);
                // Success and ordinary failure both toast the server message; only ACCOUNT_LOGOFF
                // goes to showLogOff instead.
                if (solveBean.state == HttpStaticApi.REQUESTSUCCESS) {
                    setToasts(solveBean.message);
                } else if (solveBean.state == HttpStaticApi.ACCOUNT_LOGOFF) {
                    showLogOff(this);

                } else {
                    setToasts(solveBean.message);
                }

                break;
            case HttpStaticApi.HTTP_GOPROBLEM:
                DataBean detabean = GsonUtil.GsonToBean(data, DataBean.class);
                if (detabean.state == HttpStaticApi.REQUESTSUCCESS) {
                    // After a sent follow-up the button goes back to the grey style, the input is
                    // emptied, the keyboard is hidden, and the details are reloaded so the new
                    // reply appears.
                    mbtn_details.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style));
                    med_details.setText("");

                    med_details.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(med_details.getWindowToken(), 0); // 强制隐藏键盘
                    med_details.setFocusable(true);
                    httpDetails();
                } else if (detabean.state == HttpStaticApi.ACCOUNT_LOGOFF) {
                    showLogOff(this);
                } else {
                    setToasts(detabean.message);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void backFailureHttp(String data, int method) {
        super.backFailureHttp(data, method);
        // The spinner is stopped for every failed request type, not only the details request.
        srefresh_details.setRefreshing(false);
        // Request-specific messages are shown only when the network is up; otherwise one generic
        // no-network toast replaces them.
        if (StringUtil.isNetworkConnected(this)) {
            switch (method) {
                case HttpStaticApi.HTTP_PRODETAILS:
                    setToasts("获取回复失败");
                    break;
                case HttpStaticApi.HTTP_SOLVE:
                    setToasts("提交失败");
                    break;
                case HttpStaticApi.HTTP_GOPROBLEM:
                    setToasts("发送失败");
                    break;
                default:
                    break;
            }
        } else {
            ToastUtil.makeShortText(this, "网络未连接");
        }

    }

    @Override
    public void onClick(View v) {
        ObjectUtils.Closekeyboard(this);
        switch (v.getId()) {
            case R.id.line_details:
                httpDetails();
                break;
            case R.id.btn_details:
                // Trimmed check: input of "   " gives the prompt toast and sends nothing.
                if (TextUtils.isEmpty(med_details.getText().toString().trim())) {
                    setToasts("请输入回复内容");
                } else {
                    httpGoproblem();
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @TargetApi(21)
    @Override
    public void afterTextChanged(Editable s) {
        // Button style follows the trimmed text: "a " turns it blue, "   " keeps it grey.
        if (!TextUtils.isEmpty(med_details.getText().toString().trim())) {
            mbtn_details.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style_blue));

        } else {
            mbtn_details.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style));
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the replies; the spinner is stopped in backSuccessHttp or
        // backFailureHttp.
        httpDetails();
        isSlidingToLast = true;
    }

    private RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView,
                                         int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager manger = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            // Recomputed here, so the value written in onScrolled is overwritten before it is
            // used.
            lastVisibleItem = manger.findLastCompletelyVisibleItemPosition();
            // Reloads only at rest and after the first load has created the adapter. Example: with
            // 5 replies and the last completely visible position at 4, 4 + 1 == 5, so the spinner
            // shows and httpDetails runs 2000 ms later.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && detailsAdapter != null && (lastVisibleItem + 1) == detailsAdapter.getItemCount()) {
                srefresh_details.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        httpDetails();
                    }
                }, 2000);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Last partially visible position, kept only until the next state change recomputes
            // it.
            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

        }
    };

    @Override
    public void confirmClick(boolean agree, int tag) {
        switch (tag) {
            // Declining the leave prompt keeps the screen and the unsent text.
            case exit_pop:
                if (agree) {
                    openActivity(MyproblemActivity.class);
                    finish();
                }
                break;
            case deal_pop:
                // On confirmation the solve request is sent, the action is greyed and disabled, and
                // the reply area is hidden right away, without waiting for the server answer.
                if (agree) {
                    httpSolve();
                    ((TextView) titleBar.mRightView).setTextColor(0xffdad0d0);
                    ((TextView) titleBar.mRightView).setEnabled(false);
                    line_details_content.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN the keyboard is hidden when the focused view is an EditText and the
        // touch lands outside it. The event is always passed to super, so the touch still reaches
        // its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the touch point with the focused EditText's bounds in the window. The comparisons
     * are strict, so a touch exactly on an edge counts as outside: with left 20 and width 300,
     * right is 320, and x = 320 hides the keyboard.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }

        // No focus, or focus on something other than an EditText, never hides the keyboard.
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // A null token is skipped; HIDE_NOT_ALWAYS does not close a keyboard the user opened
        // explicitly.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
