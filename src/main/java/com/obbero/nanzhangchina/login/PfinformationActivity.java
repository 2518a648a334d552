/*
 * Lets a user finish their profile before going on: nickname, signature, phone and an optional
 * head image picked through DialogPhoto. Preferences are cleared through
 * SharedPreferenceUtil.delete when the layout is set up. onResume then refills the phone from the
 * user bean and shows any locally saved avatar bitmap. The Back key and the title bar give no way
 * out, so the user must submit the form. A successful post copies the returned profile into the
 * user bean, marks the user logged in, clears the photo flag and closes the screen.
 */
package com.obbero.nanzhangchina.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.UnityActivity;
import com.obbero.nanzhangchina.bean.DataBean;
import com.obbero.utils.FilesUtils;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.SharedPreferenceUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.http.HttpStaticApi;
import com.wuwang.widget.title.Titlebar;

import java.io.File;

/**
 * @ClassName: PfinformationActivity
 * @Description: 完善资料界面
 */
public class PfinformationActivity extends UnityActivity implements
        Titlebar.OnNormalTitleClickListener, View.OnClickListener {

    private ImageView mImg_pf_photo;
    private EditText mEd_pf_nc;
    private EditText mEd_pf_phone;
    private EditText mEd_pf_qm;
    private String headImg_uri;
    private BitmapUtils bitmapUtils;
    private TextView mbtn_pf_complete;
    private DataBean dataBean;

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


        // The theme is set before super.setContentAndTitleId inflates the layout, so the night or
        // day style reaches every view.
        if (application.getUserinfobean().isNight()) {
            setTheme(R.style.MyThemeNight);
        } else {
            setTheme(R.style.MyThemeDay);
        }

        // Views are found before listeners are attached. SharedPreferenceUtil.delete runs last,
        // after the screen is wired.
        super.setContentAndTitleId(R.layout.activity_pffmation, R.id.title);
        initViews();
        initClickListener();
        SharedPreferenceUtil.delete(PfinformationActivity.this);

    }

    @Override
    protected void dataInit() {
        // A null left icon, together with the empty onNormalTitleClick below, means the title bar
        // offers no back action.
        setTitle("完善资料", null, "");
        titleBar.setOnNormalTitleClickListener(this);
    }

    @Override
    public void onNormalTitleClick(View view, int menuEvent) {

    }

    // 初始化组件
    private void initViews() {
        mbtn_pf_complete = getcomponentView(R.id.btn_pf_complete);
        mImg_pf_photo = getcomponentView(R.id.img_pf_photo);
        mEd_pf_nc = getcomponentView(R.id.ed_pf_nc);
        mEd_pf_phone = getcomponentView(R.id.ed_pf_phone);
        mEd_pf_qm = getcomponentView(R.id.ed_pf_qm);
        if (application.getUserinfobean().isNight()) {
            mbtn_pf_complete.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_buttom_blue_night));
        }
    }

    // 初始化点击事件
    private void initClickListener() {
        mbtn_pf_complete.setOnClickListener(this);
        mImg_pf_photo.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The phone field is reset from the user bean on every resume, so an edit typed before
        // DialogPhoto opens is replaced when this screen returns.
        mEd_pf_phone.setText(application.getUserinfobean().getPhone());
        bitmapUtils = new BitmapUtils(this);
        // The avatar changes only when a saved bitmap exists; otherwise the layout's default image
        // stays.
        if (SharedPreferenceUtil
                .getBitmapFromSharedPreferences(PfinformationActivity.this) != null) {
            mImg_pf_photo
                    .setImageBitmap(SharedPreferenceUtil
                            .getBitmapFromSharedPreferences(PfinformationActivity.this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 图片点击事件
            case R.id.img_pf_photo:
                openActivity(DialogPhoto.class);
                break;
            // 完成按钮点击事件
            case R.id.btn_pf_complete:
                // Only a nickname that is non-empty after trimming starts the request; unlike the
                // profile screen, no wait dialog is shown.
                if (!TextUtils.isEmpty(mEd_pf_nc.getText().toString().trim())) {
                    httpSaveperson();
                } else {
                    ToastUtil.makeShortText(PfinformationActivity.this,
                            "请输入昵称");
                }
                break;
        }
    }

    /**
     * @Description: 完善资料
     * @return: void
     */
    private void httpSaveperson() {

        Log.i("path", FilesUtils.getPath());
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // These are the same body fields the profile screen sends, except that the phone comes
        // from an editable field here.
        params.addBodyParameter("userId", application.getUserinfobean().getUserId());
        params.addBodyParameter("name", mEd_pf_nc.getText().toString()
                .trim());
        params.addBodyParameter("signature", mEd_pf_qm.getText().toString()
                .trim());
        params.addBodyParameter("assoc_token", application.getUserinfobean().getAssoc_token());
        params.addBodyParameter("phone", mEd_pf_phone.getText().toString()
                .trim());
        if (SharedPreferenceUtil.isPhoto(this)) {
            params.addBodyParameter("img", new File(FilesUtils.getPath() + "/img.png"));
        }// 如果本地保存了头像则一并上传

        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://x67.app.example/index.php?r=default/user/complete", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String json = responseInfo.result;
                        DataBean dataBean = GsonUtil.GsonToBean(json, DataBean.class);
                        // On success, the same profile fields are copied into the user bean, and
                        // setLogin(true) additionally marks the user as logged in.
                        if (dataBean.state == HttpStaticApi.REQUESTSUCCESS) {
                            setToasts("保存成功");
                            application.getUserinfobean().setUserId(dataBean.list.userId);
                            application.getUserinfobean().setName(dataBean.list.name);
                            application.getUserinfobean().setPhone(dataBean.list.phone);
                            application.getUserinfobean().setSignature(dataBean.list.signature);
                            application.getUserinfobean().setImage(dataBean.list.image);
                            application.getUserinfobean().setAssoc_token(dataBean.list.assoc_token);
                            application.getUserinfobean().setNumber(dataBean.list.number);
                            application.getUserinfobean().setLogin(true);
                            // Clearing the photo flag stops a later screen from treating the
                            // uploaded img.png as a pending local change.
                            SharedPreferenceUtil.deletePhoto(PfinformationActivity.this);
                            finish();
                        } else if (dataBean.state == HttpStaticApi.ACCOUNT_LOGOFF) {
                            showLogOff(PfinformationActivity.this);
                        }else {
                            setToasts(dataBean.message);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // On a transport failure, a disconnected network gets a fixed message;
                        // otherwise the library's error text is shown.
                        if (!StringUtil.isNetworkConnected(PfinformationActivity.this)) {
                            ToastUtil.makeShortText(PfinformationActivity.this, "网络未连接");
                        } else {
                            setToasts(msg);
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of Back (repeat count 0) is consumed, with a reminder toast.
        // Repeats and all other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            setToasts("请完善资料");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }



}
