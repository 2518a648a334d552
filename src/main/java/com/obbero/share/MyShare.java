/*
 * Shows a bottom share panel over a dimmed Activity window and sends the chosen content to one of
 * five social platforms through ShareSDK. All state is static: showShareWindow stores the title,
 * text, image URL, link URL and context in class fields, inflates the panel, and wires every
 * option to the shared listener. The listener dismisses the panel and calls the matching Share
 * method, which reads those same fields, so showShareWindow must run before any Share method. Each
 * Share method reports the platform's outcome as a Message whose arg1 holds a result code, and
 * mHandler turns that code into a toast.
 */
package com.obbero.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obbero.nanzhangchina.R;

import java.util.HashMap;

public class MyShare {
    /**
     * These hold the views of the most recently inflated panel; each showShareWindow call replaces
     * them.
     */
    private static RelativeLayout rl_wechat_friend;
    private static RelativeLayout rl_wechat_moments;
    private static RelativeLayout rl_qq;
    private static RelativeLayout rl_q_zone;
    private static RelativeLayout rl_weibo;
    private static TextView tv_cancel;
    /**
     * These result codes travel in Message.arg1 from the platform callbacks to mHandler;
     * WEIXINSUCESS and SUCESS lead to the same toast.
     */
    public final static int SUCESS = 0;
    public final static int ERROR = 1;
    public final static int CANCEL = 2;
    public final static int WEIXINERROR = 3;
    public final static int WEIXINSUCESS = 4;
    /**
     * The listener dismisses whichever popup this field holds, which is the one created by the
     * latest showShareWindow call.
     */
    private static PopupWindow popupWindow;
    private static String mTitle;
    private static String mText;
    private static String mImageUrl;
    private static String mUrl;
    /**
     * ShareSDK initialisation and mHandler's toasts both use this context, so it must be set
     * before either runs.
     */
    private static Context mContext;

    /**
     * Shares fixed built-in content; apart from the values put into the fields, it behaves exactly
     * like the six-argument overload.
     */
    public static void showShareWindow(final Context context, View parent) {
        /**
         * 添加分享内容
         */
        mTitle = "示例-高端白领婚恋交友平台";
        mText = "示例是示例团队推出的一款针对单身白领婚恋交友的APP，致力于打造真实、高端、免费的移动互联网婚恋交友平台。";
        mImageUrl = "http://d.hiphotos.baidu.com/image/w%3D310/sign=1aa0666b6759252da3171b05049a032c/a2cc7cd98d1001e9fa58907ebf0e7bec54e7975f.jpg";
        mUrl = "http://android.myapp.com/myapp/detail.htm?apkName=llkj.washcar";
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_my_share, null);
        // initView must run before the popup is shown, because it binds the option views to the
        // shared listener.
        initView(view);
        // The last argument, true, makes the popup focusable; together with the background
        // drawable and the outside-touch flag, this lets an outside tap or Back close it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.main_menu_animstyle);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 这一句是为了实现弹出PopupWindow后，当点击屏幕其他部分及Back键时PopupWindow会消失
        popupWindow.setOutsideTouchable(true);
        // context is cast to Activity, so any other kind of Context throws ClassCastException
        // here; the window is dimmed to 70% opacity while the panel is open.
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = 0.7f;
        ((Activity) context).getWindow().setAttributes(params);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // The dismiss listener puts alpha back to 1 however the popup closes, whether by an option
        // tap, cancel, an outside tap or Back.
        popupWindow.setOnDismissListener(new PopupWindow
                .OnDismissListener() {
            // 在dismiss中恢复透明度

            public void onDismiss() {
                WindowManager.LayoutParams params = ((Activity) context)
                        .getWindow().getAttributes();
                params.alpha = 1f;
                ((Activity) context).getWindow().setAttributes(
                        params);
            }
        });
    }


    /**
     * Shares caller-supplied content; the arguments overwrite the static fields that the Share
     * methods read later, replacing any earlier values.
     */
    public static void showShareWindow(final Context context, View parent, String title, String text
            , String imageUrl, String url) {
        /**
         * 添加分享内容
         */
        mTitle = title;
        mText = text;
        mImageUrl = imageUrl;
        mUrl = url;
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_my_share, null);
        initView(view);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.main_menu_animstyle);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 这一句是为了实现弹出PopupWindow后，当点击屏幕其他部分及Back键时PopupWindow会消失
        popupWindow.setOutsideTouchable(true);
        // Same Activity cast and 70% dimming as the fixed-content overload, undone by the dismiss
        // listener below.
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = 0.7f;
        ((Activity) context).getWindow().setAttributes(params);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow
                .OnDismissListener() {
            // 在dismiss中恢复透明度

            public void onDismiss() {
                WindowManager.LayoutParams params = ((Activity) context)
                        .getWindow().getAttributes();
                params.alpha = 1f;
                ((Activity) context).getWindow().setAttributes(
                        params);
            }
        });
    }

    /**
     * Looks up the five platform options and the cancel text in the inflated panel and attaches
     * the one shared listener to all six; if an id is missing from the layout, the matching
     * setOnClickListener call throws.
     */
    private static void initView(View view) {
        rl_wechat_friend = (RelativeLayout) view.findViewById(R.id.RL_weixinfriend_Share);
        rl_wechat_moments = (RelativeLayout) view.findViewById(R.id.RL_weixin_Share);
        rl_qq = (RelativeLayout) view.findViewById(R.id.RL_qqfriend_Share);
        rl_q_zone = (RelativeLayout) view.findViewById(R.id.RL_qqspace_Share);
        rl_weibo = (RelativeLayout) view.findViewById(R.id.RL_sina_Share);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        rl_wechat_friend.setOnClickListener(listener);
        rl_wechat_moments.setOnClickListener(listener);
        rl_qq.setOnClickListener(listener);
        rl_q_zone.setOnClickListener(listener);
        rl_weibo.setOnClickListener(listener);
        tv_cancel.setOnClickListener(listener);
    }

    public static View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup is dismissed before any share starts, which also restores the window
            // alpha; tv_cancel has no case below, so tapping it only dismisses.
            popupWindow.dismiss();
            switch (v.getId()) {
                case R.id.RL_weixinfriend_Share:
                    ShareWeixinFriend(mHandler);
                    break;
                case R.id.RL_weixin_Share:
                    ShareWEIXIN(mHandler);
                    break;
                case R.id.RL_qqfriend_Share:
                    ShareQQFriend(mHandler);
                    break;
                case R.id.RL_qqspace_Share:
                    ShareQQSpace(mHandler);
                    break;
                case R.id.RL_sina_Share:
                    ShareSina(mHandler);
                    break;
            }
        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, and
     * handleMessage runs on that thread.
     */
    public static Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Log.e("TAG", "handleMessage=>" + msg);
            // For example, a QQ share that completes sends arg1 = SUCESS (0) and shows the success
            // toast, while any WeChat-friend error sends WEIXINERROR (3) and shows the
            // client-not-installed toast; arg1 values outside 0 to 4 show nothing.
            switch (msg.arg1) {
                case WEIXINSUCESS:
                case SUCESS:
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    break;
                case ERROR:
                    Toast.makeText(mContext, "抱歉分享出错了！", Toast.LENGTH_SHORT).show();
                    break;
                case CANCEL:
                    Toast.makeText(mContext, "分享被取消", Toast.LENGTH_SHORT).show();
                    break;
                case WEIXINERROR:
                    Toast.makeText(mContext, "您尚未安装微信客户端！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 微信好友
     *
     * @param handler
     */
    public static void ShareWeixinFriend(final Handler handler) {
        // Every Share method first initialises ShareSDK with mContext, which showShareWindow must
        // already have set.
        ShareSDK.initSDK(mContext);
        final Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setTitle(mTitle);
        sp.setText(mText);
        sp.setImageUrl(mImageUrl);
        sp.setUrl(mUrl);
        sp.setShareType(4);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                Message msg = handler.obtainMessage();
                // Every error from this platform, whatever its cause, is reported as WEIXINERROR.
                msg.arg1 = WEIXINERROR;
                handler.sendMessage(msg);
                // String.valueOf makes a null exception message log as the text "null".
                Log.e("share", String.valueOf(t.getMessage()));
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Message msg = handler.obtainMessage();
                msg.arg1 = WEIXINSUCESS;
                handler.sendMessage(msg);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                Message msg = handler.obtainMessage();
                msg.arg1 = CANCEL;
                handler.sendMessage(msg);
            }
        });

        wechat.share(sp);
    }

    /**
     * 微信朋友圈
     *
     * @param handler
     */
    public static void ShareWEIXIN(final Handler handler) {
        ShareSDK.initSDK(mContext);
        final Wechat.ShareParams sp = new Wechat.ShareParams();
        // Both the title and the text come from mText here, whereas the WeChat-friend share takes
        // its title from mTitle.
        sp.setTitle(mText);
        sp.setText(mText);
        sp.setUrl(mUrl);
        sp.setImageUrl(mImageUrl);
        sp.setShareType(4);
        Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
        weixin.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                // The error is matched by the exception's simple class name, so only these three
                // classes produce WEIXINERROR; any other error sends no message and shows no
                // toast.
                String expname = t.getClass().getSimpleName();
                if ("WechatClientNotExistException".equals(expname)
                        || "WechatTimelineNotSupportedException".equals(expname)
                        || "WechatFavoriteNotSupportedException".equals(expname)) {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = WEIXINERROR;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Message msg = handler.obtainMessage();
                msg.arg1 = WEIXINSUCESS;
                handler.sendMessage(msg);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                Message msg = handler.obtainMessage();
                msg.arg1 = CANCEL;
                handler.sendMessage(msg);
            }
        });

        weixin.share(sp);
    }

    /**
     * QQ好友
     *
     * @param handler
     */
    public static void ShareQQFriend(final Handler handler) {
        ShareSDK.initSDK(mContext);
        // The QQ-friend share is built with QZone.ShareParams and fills the same fields as the
        // QZone share: title, title link, image URL and text.
        QZone.ShareParams sp = new QZone.ShareParams();
        sp.setTitle(mTitle);
        sp.setTitleUrl(mUrl); // 标题的超链接
        sp.setImageUrl(mImageUrl);
        sp.setText(mText);

        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Message msg = handler.obtainMessage();
                // Unlike the two WeChat methods, any QQ error is reported with the general ERROR
                // code.
                msg.arg1 = ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                Log.e("TAG", "onComplete");
                Message msg = handler.obtainMessage();
                msg.arg1 = SUCESS;
                handler.sendMessage(msg);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Message msg = handler.obtainMessage();
                msg.arg1 = CANCEL;
                handler.sendMessage(msg);
            }
        });
        qq.share(sp);
    }

    /**
     * QQ空间
     *
     * @param handler
     */
    public static void ShareQQSpace(final Handler handler) {
        ShareSDK.initSDK(mContext);
        QZone.ShareParams sp = new QZone.ShareParams();
        sp.setTitle(mTitle);
        sp.setTitleUrl(mUrl); // 标题的超链接
        sp.setImageUrl(mImageUrl);
        sp.setText(mText);

        // Differs from ShareQQFriend only in the platform fetched, so the same content and result
        // codes apply.
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Message msg = handler.obtainMessage();
                msg.arg1 = ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                Message msg = handler.obtainMessage();
                msg.arg1 = SUCESS;
                handler.sendMessage(msg);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Message msg = handler.obtainMessage();
                msg.arg1 = CANCEL;
                handler.sendMessage(msg);
            }
        });
        qzone.share(sp);
    }

    /**
     * 新浪微博
     *
     * @param handler
     */
    public static void ShareSina(final Handler handler) {
        ShareSDK.initSDK(mContext);
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        sp.setTitle(mTitle);
        // Weibo gets no separate link field, so the URL is appended to the text after two spaces;
        // for example, text "abc" and URL U give "abc  U".
        sp.setText(mText + "  " + mUrl);
        sp.setImagePath(mImageUrl);

        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.SSOSetting(true);

        // Success, cancel and error map to SUCESS, CANCEL and ERROR, and an error is also logged
        // with the platform, action code and throwable.
        weibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.e("TAG", "ERROR INFO -----> " + platform + " | " + i + " | " + throwable);
                Message msg = handler.obtainMessage();
                msg.arg1 = ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                Message msg = handler.obtainMessage();
                msg.arg1 = SUCESS;
                handler.sendMessage(msg);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Message msg = handler.obtainMessage();
                msg.arg1 = CANCEL;
                handler.sendMessage(msg);
            }
        });
        weibo.share(sp);
    }
}
