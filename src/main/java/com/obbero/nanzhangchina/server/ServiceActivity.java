/*
 * Shows one service page in a WebView, using the ServiceBean passed under the "data" intent extra
 * for both the URL to load and the title text. setContentAndTitleId picks the day or night theme,
 * inflates the layout, finds the WebView, then configures it and starts loading. dataInit later
 * sets the title from the same bean, so it relies on initData having already run. Each navigation
 * hides the WebView and shows a wait dialog until the page finishes. The title bar's back button
 * and the hardware back key both walk back through the WebView history before closing the
 * activity.
 */
package com.obbero.nanzhangchina.server;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.UnityActivity;
import com.obbero.nanzhangchina.bean.ServiceListBean;
import com.obbero.utils.StringUtil;
import com.wuwang.widget.title.Titlebar;

public class ServiceActivity extends UnityActivity implements Titlebar.OnNormalTitleClickListener {

    private WebView webview_service;
    private ServiceListBean.ServiceBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The colour given to tintManager follows the same night flag that setContentAndTitleId
        // uses to pick the theme, so the tint and the title bar match.
        if (application.getUserinfobean().isNight()) {
            tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_night));
        } else {
            tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_day));
        }
    }

    @Override
    protected void setContentAndTitleId() {
        if (application.getUserinfobean().isNight()) {
            // setTheme is called before setContentAndTitleId inflates the layout, because a theme
            // applied after inflation does not restyle views that already exist.
            setTheme(R.style.MyThemeNight);
        } else {
            setTheme(R.style.MyThemeDay);
        }
        setContentAndTitleId(R.layout.activity_service, R.id.title);
        initViews();
        initData();
    }

    private void initViews() {

        webview_service = (WebView) findViewById(R.id.webview_service);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initData() {
        // bean is kept in a field for dataInit; if the "data" extra is absent, bean is null and
        // the loadUrl call at the end of this method throws.
        bean = (ServiceListBean.ServiceBean) getIntent().getSerializableExtra("data");
        webview_service.getSettings().setJavaScriptEnabled(true);
        webview_service.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://")) {
                    // 只在确实加载新页面时隐藏，加载完成后 onPageFinished 再显示
                    webview_service.setVisibility(View.GONE);
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // An HTTP error produces a toast only when the device has no network connection;
                // otherwise it gets the default handling alone.
                if (!StringUtil.isNetworkConnected(ServiceActivity.this)) {
                    setToasts("网络未连接");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start opens the wait dialog; onPageFinished closes it and makes the
                // WebView visible again after shouldOverrideUrlLoading hid it.
                showWaitDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webview_service.setVisibility(View.VISIBLE);
                dismissWaitDialog();
            }
        });

        webview_service.setWebChromeClient(new WebChromeClient());
                /*
         * 用下面两行代码 ，来告诉 WebView 开启缩放功能，
         * setBuiltInZoomControls(true), 如果 为false ，则该 WebView 不可 缩放
         */
        webview_service.getSettings().setSupportZoom(true);
        webview_service.getSettings().setBuiltInZoomControls(true);
        webview_service.getSettings().setDisplayZoomControls(false);

//        以下两条用于自适应屏幕大小。需要根据实际情况调整
        webview_service.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview_service.getSettings().setLoadWithOverviewMode(true);

        // Only night mode changes the WebView background; day mode keeps the WebView's own
        // background.
        if (application.getUserinfobean().isNight()) {
            webview_service.setBackgroundColor(getResources().getColor(R.color.bg_white_night));
        }
        webview_service.loadUrl(bean.url);
    }

    @Override
    protected void dataInit() {
        // bean must already be set by initData, so this works only once setContentAndTitleId has
        // run.
        setTitle(bean.name, R.mipmap.to_left, null);
        titleBar.setOnNormalTitleClickListener(this);
    }

    @Override
    public void onNormalTitleClick(View view, int menuEvent) {
        switch (menuEvent) {
            // 标题栏左侧按钮
            case 513:
                // menuEvent values other than 513 are ignored; for 513 the history is walked back
                // one page per tap, and the activity closes only when there is no earlier page.
                if (webview_service.canGoBack()) {
                    webview_service.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview_service.canGoBack()) {
                webview_service.goBack(); //goBack()表示返回WebView的上一页面
            } else {
                finish();
            }
            // Returning true consumes the back key in both branches, so the superclass never sees
            // it; all other keys fall through to the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
