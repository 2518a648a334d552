/*
 * Shows one news article in a WebView and drives its toolbar: back, share, a text-size popup, a
 * favourite toggle and entry to the comment list. The article URL is built from the intent's newId
 * plus the user's device id, text size and night flag, all read from the application's user info
 * bean. On start, read and new_message requests go out through HttpMethodUtil. Their results come
 * back in backSuccessHttp or backFailureHttp, keyed by method id, and set comment_count and
 * isCollected. Those two fields are written to DataCache4News when the user leaves by the back
 * button or the back key.
 */
package com.obbero.nanzhangchina.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbero.http.HttpMethodUtil;
import com.obbero.http.HttpStaticApi;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.UnityActivity;
import com.obbero.nanzhangchina.bean.HomepageBean;
import com.obbero.nanzhangchina.bean.NewsCollectStateBean;
import com.obbero.nanzhangchina.news.data.DataCache4News;
import com.obbero.nanzhangchina.news.data.ShareInfo;
import com.obbero.share.MyShare;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;

import java.util.HashMap;

/**
 * 新闻详情页面
 */
public class NewsDetailsActivity extends UnityActivity implements View.OnClickListener {
    private ImageView iv_left_back;
    private ImageView iv_right_share;
    private ImageView iv_right_size;
    private ImageView iv_collection;
    private ImageView iv_comment;
    private TextView tv_comment;
    private TextView tv_unread; //未读数量

    private WebView webView;
    /**
     * Share link: the same page as the WebView but without the size and pattern parameters. It is
     * set once in initData and copied into ShareInfo on share.
     */
    private String url;

    /**
     * Comment count shown in tv_unread. It is seeded from the intent, replaced by the new_message
     * response and by the comment list result, and cached on exit.
     */
    private int comment_count;
    /**
     * Favourite state: set from the server by new_message, and flipped only after a successful
     * collect response.
     */
    private boolean isCollected;
    /**
     * Size picked in the popup (1 to 5 for iv_0 to iv_4). It is saved to the user bean only on
     * submit.
     */
    private int text_size_selected;
    /**
     * Rebound to the current popup's icons each time it opens. clearState and the size cases in
     * onClick use them, so they are null until the popup has been shown once.
     */
    private ImageView iv_0, iv_1, iv_2, iv_3, iv_4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar tint follows the same night flag as the theme.
        if (application.getUserinfobean().isNight()) {
            tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_night));
        } else {
            tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_day));
        }
    }

    @Override
    protected void setContentAndTitleId() {
        // setTheme has to run before the layout is inflated, otherwise the night or day theme
        // would not reach the views.
        if (application.getUserinfobean().isNight()) {
            setTheme(R.style.MyThemeNight);
        } else {
            setTheme(R.style.MyThemeDay);
        }
        setContentAndTitleId(R.layout.activity_news_details, -1);
    }

    @Override
    protected void dataInit() {
        // initView must run first, because initData and initListener use the views it looks up.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        iv_left_back.setOnClickListener(this);
        iv_right_share.setOnClickListener(this);
        iv_right_size.setOnClickListener(this);
    }

    /**
     * 重置文字大小选择界面的图标
     */
    private void clearState() {
        if (application.getUserinfobean().isNight()) {
            iv_0.setImageResource(R.mipmap.text_size_unclick_night);
            iv_1.setImageResource(R.mipmap.text_size_unclick_night);
            iv_2.setImageResource(R.mipmap.text_size_unclick_night);
            iv_3.setImageResource(R.mipmap.text_size_unclick_night);
            iv_4.setImageResource(R.mipmap.text_size_unclick_night);
        } else {
            iv_0.setImageResource(R.mipmap.text_size_unclick);
            iv_1.setImageResource(R.mipmap.text_size_unclick);
            iv_2.setImageResource(R.mipmap.text_size_unclick);
            iv_3.setImageResource(R.mipmap.text_size_unclick);
            iv_4.setImageResource(R.mipmap.text_size_unclick);
        }
    }

    /**
     * 显示动态改变text size 的pop
     */
    public void showTextSizeChangePop() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.pop_text_size_select, null);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);// 获取屏幕宽高
        // A full-screen, focusable popup; being focusable lets it take the back key, which
        // dismisses it and so reaches the dismiss listener.
        final PopupWindow pop = new PopupWindow(popView, metrics.widthPixels, metrics.heightPixels, true);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is dimmed while the pop is open. Every way of closing it (outside tap,
        // submit, back key) restores alpha to 1.0.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);// 设置相关参数
        pop.setAnimationStyle(R.style.main_menu_animstyle); // 设置窗体显示的动画效果
        // 返回键关闭pop时同样恢复透明度
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // A view covering the area outside the panel; tapping it closes the popup without saving
        // the selection.
        View view_outside = popView.findViewById(R.id.view_outside);
        view_outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // 初始化控件 ,实现选择改变的逻辑
        TextView tv_submit = (TextView) popView.findViewById(R.id.tv_submit);
        iv_0 = (ImageView) popView.findViewById(R.id.iv_text_size_0);
        iv_1 = (ImageView) popView.findViewById(R.id.iv_text_size_1);
        iv_2 = (ImageView) popView.findViewById(R.id.iv_text_size_2);
        iv_3 = (ImageView) popView.findViewById(R.id.iv_text_size_3);
        iv_4 = (ImageView) popView.findViewById(R.id.iv_text_size_4);
        // In night mode all five icons start with the night unselected image before one is
        // highlighted below.
        if(application.getUserinfobean().isNight()) {
            iv_0.setImageResource(R.mipmap.text_size_unclick_night);
            iv_1.setImageResource(R.mipmap.text_size_unclick_night);
            iv_2.setImageResource(R.mipmap.text_size_unclick_night);
            iv_3.setImageResource(R.mipmap.text_size_unclick_night);
            iv_4.setImageResource(R.mipmap.text_size_unclick_night);
        }
        // The size icons share the activity's onClick, where each case clears all five icons and
        // highlights one.
        iv_0.setOnClickListener(this);
        iv_1.setOnClickListener(this);
        iv_2.setOnClickListener(this);
        iv_3.setOnClickListener(this);
        iv_4.setOnClickListener(this);

        //根据保存的字体大小，初始化pop界面的数据
        text_size_selected = application.getUserinfobean().getSize();
        // The selection is seeded with the saved size, so submitting without a tap keeps it. Sizes
        // 1 to 5 map to iv_0 to iv_4, and any other stored value, 3 included, highlights the
        // middle icon. Example: saved size 4 highlights iv_3.
        switch (application.getUserinfobean().getSize()) {
            case 1:
                iv_0.setImageResource(R.mipmap.text_size_clicked);
                break;
            case 2:
                iv_1.setImageResource(R.mipmap.text_size_clicked);
                break;
            case 4:
                iv_3.setImageResource(R.mipmap.text_size_clicked);
                break;
            case 5:
                iv_4.setImageResource(R.mipmap.text_size_clicked);
                break;
            default:
                iv_2.setImageResource(R.mipmap.text_size_clicked);
                break;
        }
        tv_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //设置被选择的字体大小
                application.getUserinfobean().setSize(text_size_selected);

                // Example: with size 4 saved, tapping iv_1 sets text_size_selected to 2, and
                // submit stores 2 and reloads with size=2. The pattern parameter is 1 in night
                // mode and 0 in day mode.
                webView.loadUrl("http://news.example/index.php?r=default/new/newinfo&newId="
                        + getIntent().getStringExtra("newId") + "&DeviceId=" + application.getUserinfobean().getDeviceId()
                        + "&size=" + application.getUserinfobean().getSize() + "&pattern="
                        + (application.getUserinfobean().isNight() ? 1 : 0));

                pop.dismiss();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        // 设置pop从上方弹出
        pop.showAtLocation(popView, Gravity.NO_GRAVITY, 0, -metrics.heightPixels);
    }

    private void initView() {
        iv_left_back = (ImageView) findViewById(R.id.iv_left_back);
        iv_right_share = (ImageView) findViewById(R.id.iv_right_share);
        iv_right_size = (ImageView) findViewById(R.id.iv_right_size);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        iv_comment = (ImageView) findViewById(R.id.iv_comment);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_unread = (TextView) findViewById(R.id.tv_unread);
        webView = (WebView) findViewById(R.id.webView);
        if (application.getUserinfobean().isNight()) {
            webView.setBackgroundColor(getResources().getColor(R.color.bg_white_night));
        }

        iv_left_back.setOnClickListener(this);
        tv_comment.setOnClickListener(this);
        iv_comment.setOnClickListener(this);
        iv_collection.setOnClickListener(this);
    }

    /**
     * 初始化url-webview、评论等。。。
     */
    private void initData() {
        // The number extra is the comment count as a string. "0" hides the badge; any other value
        // is shown and parsed, so "12" gives badge 12 and comment_count 12.
        if (!getIntent().getStringExtra("number").equals("0")) {
            tv_unread.setText(getIntent().getStringExtra("number"));
            comment_count = Integer.parseInt(getIntent().getStringExtra("number"));
        } else {
            comment_count = 0;
            tv_unread.setVisibility(View.GONE);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // A link tapped inside the article hides the WebView until the new page finishes.
        // Returning super's result lets the WebView load the link itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.setVisibility(View.GONE);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.setVisibility(View.VISIBLE);
            }
        });

        // The page renders with the saved text size and the day or night pattern, the same query
        // the popup's submit rebuilds.
        webView.loadUrl("http://news.example/index.php?r=default/new/newinfo&newId="
                + getIntent().getStringExtra("newId") + "&DeviceId=" + application.getUserinfobean().getDeviceId()
                + "&size=" + application.getUserinfobean().getSize() + "&pattern="
                + (application.getUserinfobean().isNight() ? 1 : 0));
        // The share URL keeps only newId and DeviceId, so a shared link does not carry this
        // reader's size or night setting.
        url = "http://news.example/index.php?r=default/new/newinfo&newId="
                + getIntent().getStringExtra("newId")
                + "&DeviceId=" + application.getUserinfobean().getDeviceId();
        // One wait dialog covers both requests, and each callback dismisses it.
        showWaitDialog();
        // map is the shared request field: the same instance goes to read and new_message, and a
        // collect tap replaces it. userId and assoc_token are added only when the user is logged
        // in.
        map = new HashMap<>();
        map.put("newId", getIntent().getStringExtra("newId"));
        map.put("DeviceId", application.getUserinfobean().getDeviceId());
        if (application.getUserinfobean().isLogin()) {
            map.put("userId", application.getUserinfobean().getUserId());
            map.put("assoc_token", application.getUserinfobean().getAssoc_token());
        }
        HttpMethodUtil.read(this, map);

        HttpMethodUtil.new_message(this, map);
    }

    /**
     * The icon mirrors isCollected and is called after each change to it.
     */
    private void showCollectedState() {
        if (isCollected) {
            iv_collection.setImageResource(R.mipmap.collect_y);
        } else {
            iv_collection.setImageResource(R.mipmap.collection);
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the toolbar, the bottom bar and the popup's size icons. The intent is
        // built on every click, but only the two comment cases use it.
        Intent intent = new Intent(this, CommentListActivity.class);
        switch (v.getId()) {
            case R.id.iv_left_back://返回界面
                finishWithDataBack();
                break;
            case R.id.iv_right_share:
                // Only the URL is written here; title, content and picture are read from ShareInfo
                // as they stand.
                ShareInfo.setUrl(url);
                MyShare.showShareWindow(this, v, ShareInfo.getTitle(), ShareInfo.getContent(), ShareInfo.getPic_url(), ShareInfo.getUrl());
                Log.e("TAG", "Title = " + ShareInfo.getTitle());
                Log.e("TAG", "Content = " + ShareInfo.getContent());
                Log.e("TAG", "Url = " + ShareInfo.getUrl());
                Log.e("TAG", "Pic_url = " + ShareInfo.getPic_url());
                break;
            case R.id.iv_right_size://动态改变文字大小
                showTextSizeChangePop();
                break;
            case R.id.iv_collection://收藏文章

                // Collect acts as a toggle on the server; the local flag changes only when its
                // response succeeds.
                showWaitDialog();
                map = new HashMap<>();
                map.put("newId", getIntent().getStringExtra("newId"));
                map.put("DeviceId", application.getUserinfobean().getDeviceId());
                if (application.getUserinfobean().isLogin()) {
                    map.put("userId", application.getUserinfobean().getUserId());
                    map.put("assoc_token", application.getUserinfobean().getAssoc_token());
                }
                HttpMethodUtil.new_collect(this, map);
                break;
            case R.id.iv_comment://去评论列表
                // Both comment entries pass the badge text as the count and use the request code
                // that onActivityResult checks. tv_comment also passes type "comment".
                intent.putExtra("number", tv_unread.getText().toString());
                intent.putExtra("newsId", getIntent().getStringExtra("newId"));
                startActivityForResult(intent, 0x19c);
                break;
            case R.id.tv_comment:

                intent.putExtra("type", "comment");
                intent.putExtra("number", tv_unread.getText().toString());
                intent.putExtra("newsId", getIntent().getStringExtra("newId"));
                startActivityForResult(intent, 0x19c);
                break;
            case R.id.iv_text_size_0://修改字体大小
                // Picking a size changes only text_size_selected and the icons; nothing is saved
                // until submit.
                clearState();
                iv_0.setImageResource(R.mipmap.text_size_clicked);
                text_size_selected = 1;
                break;
            case R.id.iv_text_size_1:
                clearState();
                iv_1.setImageResource(R.mipmap.text_size_clicked);
                text_size_selected = 2;
                break;
            case R.id.iv_text_size_2:
                clearState();
                iv_2.setImageResource(R.mipmap.text_size_clicked);
                text_size_selected = 3;
                break;
            case R.id.iv_text_size_3:
                clearState();
                iv_3.setImageResource(R.mipmap.text_size_clicked);
                text_size_selected = 4;
                break;
            case R.id.iv_text_size_4:
                clearState();
                iv_4.setImageResource(R.mipmap.text_size_clicked);
                text_size_selected = 5;
                break;
        }
    }

    @Override
    public void backSuccessHttp(String data, int method) {
        super.backSuccessHttp(data, method);
        Log.e("TAG", data);
        dismissWaitDialog();
        // Responses are told apart by the method id that comes back with them.
        switch (method) {
            case HttpStaticApi.HTTP_NEW_COLLECT://收藏
                HomepageBean.CommentBean comment = GsonUtil.GsonToBean(data, HomepageBean.CommentBean.class);
                if(comment.state==HttpStaticApi.REQUESTSUCCESS){
                    // The flag flips only on success: a not-collected article plus a success
                    // response becomes collected with the filled icon. The server message is shown
                    // either way.
                    isCollected = isCollected ? false : true;
                    showCollectedState();//刷新图标状态
                    ToastUtil.makeShortText(NewsDetailsActivity.this, comment.message);
                }else{
                    ToastUtil.makeShortText(NewsDetailsActivity.this, comment.message);
                }
                break;
            case HttpStaticApi.HTTP_NEW_MESSAGE:
                NewsCollectStateBean stateBean = GsonUtil.GsonToBean(data, NewsCollectStateBean.class);
                if (stateBean.state == HttpStaticApi.REQUESTSUCCESS) {
                    // number arrives as a string and is parsed; a zero count hides the badge.
                    comment_count = Integer.parseInt(stateBean.list.number);
                    tv_unread.setText(comment_count+"");
                    tv_unread.setVisibility(comment_count != 0 ? View.VISIBLE : View.GONE);
                    // A collect value of "1" means collected; null or any other value means not
                    // collected.
                    if (stateBean.list.collect != null && stateBean.list.collect.equals("1")) {
                        isCollected = true;
                    } else {
                        isCollected = false;
                    }
                    showCollectedState();//刷新图标状态
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void backFailureHttp(String data, int method) {
        super.backFailureHttp(data, method);
        dismissWaitDialog();
        // Offline, any request failure gets one generic toast; online, only collect failures are
        // reported.
        if (StringUtil.isNetworkConnected(this)) {
            switch (method) {
                case HttpStaticApi.HTTP_NEW_COLLECT:
                    // isCollected has not changed yet, so it still holds the state before the tap:
                    // true means the attempt to remove the favourite failed.
                    if(isCollected){
                        ToastUtil.makeShortText(NewsDetailsActivity.this, "取消收藏失败");
                    }else{
                        ToastUtil.makeShortText(NewsDetailsActivity.this, "收藏失败");
                    }
                    break;
                default:
                    break;
            }
        } else {
            setToasts("网络未连接");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the comment list with its request code updates the count.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0x19c) {
                tv_unread.setText(data.getStringExtra("number"));
                comment_count =
                        Integer.parseInt(data.getStringExtra("number"));
                // Only a nonzero count makes the badge visible here; zero leaves the visibility as
                // it was.
                if (comment_count != 0) {
                    tv_unread.setText(comment_count + "");
                    tv_unread.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A repeat count of 0 limits caching and finishing to the first event of a press;
                // the event still goes on to super.
                if (event.getRepeatCount() == 0) {
                    finishWithDataBack();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出页面时缓存评论数量和收藏状态
     */
    private void finishWithDataBack() {
        // The count is cached as a string and the favourite flag as a boolean before finish, so
        // readers of DataCache4News see the latest values.
        DataCache4News.setNewsCommentCount(comment_count + "");
        DataCache4News.setIsCollected(isCollected);
        finish();
    }
}
