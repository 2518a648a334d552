/*
 * Shows the comments of one news item, posts new ones, and hands the latest comment count back to
 * the caller. The news id, the starting count and an optional type of "comment" arrive as intent
 * extras. Comments load in pages keyed by the time of the last comment received: pull-to-refresh
 * and a successful post reset that cursor, and scrolling to the bottom asks for the next page.
 * Every request goes through HttpMethodUtil and is answered in backSuccessHttp or backFailureHttp,
 * which switch on the request kind. When no device id is stored yet, one is fetched first, and its
 * response starts the comment load.
 */
package com.obbero.nanzhangchina.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obbero.http.HttpMethodUtil;
import com.obbero.http.HttpStaticApi;
import com.obbero.nanzhangchina.MyClicker;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.UnityActivity;
import com.obbero.nanzhangchina.adapter.NewsCommentAdapter;
import com.obbero.nanzhangchina.bean.HomepageBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.wuwang.widget.title.Titlebar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentListActivity extends UnityActivity implements SwipeRefreshLayout.OnRefreshListener, MyClicker, Titlebar.OnNormalTitleClickListener {

    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView rv_comment;
    /**
     * Position of the last row on screen; it is updated on every scroll and read when scrolling
     * stops.
     */
    private int lastVisibleItem = 0;
    private NewsCommentAdapter adapter;
    private List<HomepageBean.Comment> list;
    private EditText et_comment;
    private TextView tv_send;
    private InputMethodManager manager;
    /**
     * Paging cursor: the time of the last comment received, or empty to ask for the first page.
     */
    private String time = "";
    /**
     * A value of 1 makes the next comment response replace the list; higher values append to it.
     */
    private int page = 1;
    /**
     * Holds the latest parsed response of any kind, including device-id and post responses; its
     * comment count is read when leaving.
     */
    private HomepageBean.CommentBean comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (application.getUserinfobean().isNight()) {
            tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_night));
        } else {
            tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_day));
        }
    }

    @Override
    protected void setContentAndTitleId() {
        // Set before the layout is inflated so that its views take the night or day style.
        if (application.getUserinfobean().isNight()) {
            setTheme(R.style.MyThemeNight);
        } else {
            setTheme(R.style.MyThemeDay);
        }
        setContentAndTitleId(R.layout.activity_comment_list, R.id.title);
        titleBar.setOnNormalTitleClickListener(this);
    }

    @Override
    protected void dataInit() {
        // The first title uses the count passed by the caller; each successful comment response
        // replaces it with the server's count.
        setTitle(getIntent().getStringExtra("number") + "条评论", R.mipmap.to_left, -1);
        initView();
        initData();
    }

    private void initView() {
        et_comment = (EditText) findViewById(R.id.et_comment);
        tv_send = (TextView) findViewById(R.id.tv_send);
        rv_comment = (RecyclerView) findViewById(R.id.rv_comment);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.list_container);
        linearLayoutManager = new LinearLayoutManager(this);
        rv_comment.setLayoutManager(linearLayoutManager);
        rv_comment.setOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(this);
        // Sets the refresh spinner's resting position 24dp from the top, converted to pixels for
        // the current screen density.
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        // The spinner shows during the first load and is cleared when the comment list response
        // or a failure arrives.
        refreshLayout.setRefreshing(true);
        // Opening with type "comment" lets the field take focus at once; any other or missing type
        // leaves it unfocusable until tapped.
        if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("comment")) {
            et_comment.setCursorVisible(true);
            et_comment.setFocusable(true);
        } else {
            et_comment.setCursorVisible(false);
            et_comment.setFocusable(false);
        }
        // A tap restores focusability, takes focus and forces the soft keyboard open, so the field
        // works even if it started unfocusable.
        et_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_comment.setCursorVisible(true);
                et_comment.setFocusable(true);
                et_comment.setFocusableInTouchMode(true);
                et_comment.requestFocus();
                et_comment.findFocus();
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            }
        });
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character enables sending, a lone space included: " " has length 1 and turns
                // the button on.
                int number = s.length();
                if (number != 0) {
                    tv_send.setBackgroundResource(R.drawable.comment_send_yes);
                    tv_send.setClickable(true);
                } else {
                    tv_send.setBackgroundResource(R.drawable.comment_send);
                    tv_send.setClickable(false);
                }
            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent untrimmed. DeviceId and newId are always sent, and the user id
                // and token only when logged in. The reply arrives as HTTP_RELEASE.
                map = new HashMap<>();
                map.put("DeviceId", application.getUserinfobean().getDeviceId());
                map.put("newId", getIntent().getStringExtra("newsId"));
                map.put("content", et_comment.getText().toString());
                if (application.getUserinfobean().isLogin()) {
                    map.put("userId", application.getUserinfobean().getUserId());
                    map.put("assoc_token", application.getUserinfobean().getAssoc_token());
                }
                HttpMethodUtil.release(CommentListActivity.this, map);
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden as soon as the request is issued, without waiting for the
                // result.
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
        });
        // setOnClickListener makes the button clickable; it stays off until something is typed.
        tv_send.setClickable(false);
    }

    private void initData() {
        list = new ArrayList<>();
        // Comments are requested only when a device id exists. Otherwise a device id is requested
        // first, and its response stores the id and then requests the comments.
        if (application.getUserinfobean().getDeviceId() != null && !application.getUserinfobean().getDeviceId().equals("")) {
            httpData(time);
        } else {
            map = new HashMap<>();
            HttpMethodUtil.identification(this, map);
        }
        // The adapter holds this same list, so filling it and calling notifyDataSetChanged updates
        // the rows.
        adapter = new NewsCommentAdapter(list, this, this);
        rv_comment.setAdapter(adapter);
    }

    private void httpData(String time) {
        map = new HashMap<>();
        map.put("DeviceId", application.getUserinfobean().getDeviceId());
        map.put("newId", getIntent().getStringExtra("newsId"));
        // An empty time asks for the first page; otherwise it carries the time of the last comment
        // shown.
        map.put("time", time);
        HttpMethodUtil.comment(this, map);
    }

    @Override
    public void backSuccessHttp(String data, int method) {
        super.backSuccessHttp(data, method);
        // The response is parsed before the switch, so every response, device-id ones included,
        // overwrites comment.
        comment = GsonUtil.GsonToBean(data, HomepageBean.CommentBean.class);
        switch (method) {
            case HttpStaticApi.HTTP_IDENTIFICATION:
                HomepageBean homepageBean = GsonUtil.GsonToBean(data, HomepageBean.class);
                if (homepageBean.state == HttpStaticApi.REQUESTSUCCESS) {
                    // The id is stored in the shared user info, so httpData and later requests
                    // send it.
                    application.getUserinfobean().setDeviceId(homepageBean.DeviceId);
                    httpData(time);
                }
                break;

            case HttpStaticApi.HTTP_COMMENT:
                refreshLayout.setRefreshing(false);
                if (comment.state == HttpStaticApi.REQUESTSUCCESS) {
                    // Every successful load clears the input, including refreshes and page loads,
                    // and not only loads that follow a post.
                    et_comment.setText("");
                    setTitle(comment.commentNum + "条评论", R.mipmap.to_left, -1);
                    if (comment.list.size() != 0) {
                        // The cursor moves to the last item's time. Example: a page of 10 comments
                        // sets time to the time of item 9; the next scroll to the bottom sends
                        // that time, and the comments that come back are appended.
                        time = comment.list.get(comment.list.size() - 1).time;
                        // Page 1 replaces the old rows, so a refresh or a post does not duplicate
                        // them.
                        if (page == 1) {
                            list.clear();
                        }
                        list.addAll(comment.list);
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    } else {
                        // An empty page leaves the list and the cursor unchanged, so a later
                        // scroll resends the same cursor.
                        refreshLayout.setRefreshing(false);
                    }
                }
                break;

            case HttpStaticApi.HTTP_RELEASE:
                if (comment.state == HttpStaticApi.REQUESTSUCCESS) {
                    // A successful post reloads from the first page, and that load also clears the
                    // input.
                    time = "";
                    page = 1;
                    httpData(time);
                    ToastUtil.makeShortText(this, "评论成功");
                } else {
                    ToastUtil.makeShortText(this, comment.message);
                }
                break;


        }
    }

    @Override
    public void backFailureHttp(String data, int method) {
        super.backFailureHttp(data, method);
        // Any failure stops the spinner, which also lets loadMore run again; a toast appears only
        // when offline.
        refreshLayout.setRefreshing(false);
        if (!StringUtil.isNetworkConnected(this)) {
            setToasts("网络未连接");
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the cursor and page makes the next response replace the whole list.
        time = "";
        page = 1;
        httpData(time);
    }

    public void loadMore() {
        // 上一次加载未返回时不重复请求同一页
        if (refreshLayout.isRefreshing()) {
            return;
        }
        // The spinner doubles as the in-flight flag, and the comment response or a failure clears
        // it.
        refreshLayout.setRefreshing(true);
        // page only decides between replacing and appending; the server receives just the time
        // cursor.
        page++;
        httpData(time);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Example: with 10 items, a lastVisibleItem of 9 gives 9 + 1 == 10 and loadMore runs;
            // at 8 nothing happens.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == adapter.getItemCount()) {
                loadMore();
            }
        }
    };

    @Override
    public void myClick(View view, int type) {

    }

    @Override
    public void myLongClick(View view, int type) {

    }

    @Override
    public void onNormalTitleClick(View view, int menuEvent) {
        switch (menuEvent) {
            case 513:
                Intent intent = new Intent();
                // Returns the latest server count to the caller along with RESULT_OK. Before any
                // count has arrived no result is set, and the caller keeps its own count.
                if (comment != null && comment.commentNum != null) {
                    intent.putExtra("number", comment.commentNum);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
        }
    }

    //*************************************键盘隐藏********************************************************
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is always passed on so the touched view still
        // receives it.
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
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // The field's bounds are in window coordinates; a touch on or beyond any edge counts
            // as outside and hides the keyboard.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {

                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    // 隐藏键盘
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags of 0 hide the keyboard even after the forced show in the comment field's tap
            // handler.
            im.hideSoftInputFromWindow(token, 0);
        }
    }
}
