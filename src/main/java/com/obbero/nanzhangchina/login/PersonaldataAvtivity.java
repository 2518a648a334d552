/*
 * Shows the signed-in user's profile from the application-wide user bean and lets them edit
 * nickname and signature, pick a new head image through DialogPhoto, or open RetrievepwdActivity
 * for phone binding. setContentAndTitleId picks the day or night theme before the layout is
 * inflated, then wires the views and fills the fields from the bean. onResume redraws the avatar
 * each time the screen comes back: a locally picked photo flagged in SharedPreferenceUtil wins,
 * otherwise the bean's stored image is loaded over HTTP. Saving posts the fields, plus img.png
 * when the photo flag is set; on success it copies the returned profile into the bean, clears the
 * photo flag and closes.
 */
package com.obbero.nanzhangchina.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * @ClassName: PersonaldataAvtivity
 * @Description: 个人资料界面
 */
public class PersonaldataAvtivity extends UnityActivity implements
        Titlebar.OnNormalTitleClickListener, View.OnClickListener {

    private EditText mEd_pd_nc;
    private EditText mEd_pd_qm;
    private TextView mTv_pd_phone;
    private Button mbtn_person_save;
    private ImageView mImg_pd_photo;
    private LinearLayout mLine_pd_binding;
    private BitmapUtils bitmapUtils;
    private DataBean dataBean;
    private String phone;
    private ImageView img_pd_binding;
    private ProgressDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar tint follows the same night flag that setContentAndTitleId and initViews
        // read, so all three stay in step.
        if (application.getUserinfobean().isNight()) {
            tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_night));
        } else {
            tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_day));
        }

    }

    @Override
    protected void setContentAndTitleId() {

        // setTheme has to run before super.setContentAndTitleId inflates the layout, because a
        // theme set after inflation does not restyle views that already exist.
        if (application.getUserinfobean().isNight()) {
            setTheme(R.style.MyThemeNight);
        } else {
            setTheme(R.style.MyThemeDay);
        }

        // The order matters: listeners need the views found in initViews, and persondata uses the
        // bitmapUtils created there.
        super.setContentAndTitleId(R.layout.avtivity_personaldata, R.id.title);
        initViews();// 初始化组件
        initClickListener();// 初始化点击事件
        persondata();// 显示用户信息
    }

    private void initViews() {
        // This BitmapUtils instance is shared by persondata and onResume for loading the avatar
        // from a URL.
        bitmapUtils = new BitmapUtils(this);
        mImg_pd_photo = getcomponentView(R.id.img_pd_photo);
        mEd_pd_nc = getcomponentView(R.id.ed_pd_nc);
        mEd_pd_qm = getcomponentView(R.id.ed_pd_qm);
        mTv_pd_phone = getcomponentView(R.id.tv_pd_phone);
        mbtn_person_save = getcomponentView(R.id.btn_person_save);
        mLine_pd_binding = getcomponentView(R.id.line_pd_binding);
        img_pd_binding = getcomponentView(R.id.img_pd_binding);

        // Only night mode swaps the save button background and the arrow icon; the day look comes
        // from the layout itself.
        if (application.getUserinfobean().isNight()) {
            mbtn_person_save.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_buttom_blue_night));
            img_pd_binding.setImageResource(R.mipmap.to_right_night);
        }
    }

    private void initClickListener() {
        mImg_pd_photo.setOnClickListener(this);
        mLine_pd_binding.setOnClickListener(this);
        mbtn_person_save.setOnClickListener(this);
    }

    @Override
    protected void dataInit() {
        setTitle("个人资料", R.mipmap.to_left, "");
        titleBar.setOnNormalTitleClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 图片点击事件
            case R.id.img_pd_photo:
                // Nothing is refreshed here. onResume reads the photo flag and the saved bitmap
                // when this screen returns to the front, so a newly picked image appears then.
                openActivity(DialogPhoto.class);
                overridePendingTransition(R.anim.push_bottom_in,
                        R.anim.push_buttom_out);

                break;
            // 手机绑定点击事件
            case R.id.line_pd_binding:
                Intent intent = new Intent(this, RetrievepwdActivity.class);
                intent.putExtra("number", 1);
                startActivity(intent);
                // This screen is finished, so leaving the binding screen does not return here with
                // stale phone data.
                finish();
                break;
            // 保存按钮点击事件
            case R.id.btn_person_save:
                // A nickname that is empty after trimming, such as "   ", is rejected. Otherwise
                // the wait dialog is shown before the request starts, and both callbacks close it.
                if (TextUtils.isEmpty(mEd_pd_nc.getText().toString().trim())) {
                    setToasts("请输入昵称");
                } else {
                    showWaitDialog();
                    httpSaveperson();
                }
                break;
        }
    }

    @Override
    public void onNormalTitleClick(View view, int menuEvent) {
        switch (menuEvent) {
            // 标题栏左侧按钮
            case 513:
                finish();
                break;
        }
    }

    /**
     * @Description: 完善资料
     * @return: void
     */
    private void httpSaveperson() {

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // userId and assoc_token come from the user bean. The phone comes from the read-only text
        // view that persondata filled.
        params.addBodyParameter("userId", application.getUserinfobean().getUserId());
        params.addBodyParameter("name", mEd_pd_nc.getText().toString().trim());
        params.addBodyParameter("signature", mEd_pd_qm.getText().toString().trim());
        params.addBodyParameter("assoc_token", application.getUserinfobean().getAssoc_token());
        params.addBodyParameter("phone", mTv_pd_phone.getText().toString().trim());

        // The image file is attached only while the photo flag is set; its path is
        // FilesUtils.getPath() plus "/img.png".
        if (SharedPreferenceUtil.isPhoto(this)) {
            params.addBodyParameter("img", new File(FilesUtils.getPath() + "/img.png"));
        }
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://x67.app.example/index.php?r=default/user/complete", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String json = responseInfo.result;
                        dataBean = GsonUtil.GsonToBean(json, DataBean.class);
                        // The parsed state is compared with HttpStaticApi constants. Any state
                        // other than success or logoff only closes the wait dialog, with no
                        // message.
                        if (dataBean.state == HttpStaticApi.REQUESTSUCCESS) {

                            // Every returned profile field is written back into the shared user
                            // bean, so other screens see the new values.
                            application.getUserinfobean().setUserId(dataBean.list.userId);
                            application.getUserinfobean().setName(dataBean.list.name);
                            application.getUserinfobean().setPhone(dataBean.list.phone);
                            application.getUserinfobean().setSignature(dataBean.list.signature);
                            application.getUserinfobean().setImage(dataBean.list.image);
                            application.getUserinfobean().setAssoc_token(dataBean.list.assoc_token);
                            application.getUserinfobean().setNumber(dataBean.list.number);
                            // Clearing the photo flag makes later resumes load the server image
                            // instead of the local bitmap.
                            SharedPreferenceUtil.deletePhoto(PersonaldataAvtivity.this);
                            setToasts("保存成功");
                            finish();
                        } else if (dataBean.state == HttpStaticApi.ACCOUNT_LOGOFF) {
                            showLogOff(PersonaldataAvtivity.this);
                        }
                        dismissWaitDialog();
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // On failure, a disconnected network gets a fixed message; otherwise the
                        // library's error text is shown.
                        if (!StringUtil.isNetworkConnected(PersonaldataAvtivity.this)) {
                            ToastUtil.makeShortText(PersonaldataAvtivity.this, "网络未连接");
                        } else {
                            setToasts(msg);
                        }
                        dismissWaitDialog();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a local photo, the avatar comes from the bean's image string. If it is empty,
        // the default head is shown. If it contains "http", it is used as a full URL. Any other
        // value, for example "a.png", is appended to the server's upload folder address.
        if (!SharedPreferenceUtil.isPhoto(this)) {
            Log.e("TAG", application.getUserinfobean().getImage());
            if (application.getUserinfobean().getImage().equals("")) {
                mImg_pd_photo.setImageResource(R.mipmap.default_head_image);
            } else {
                if (application.getUserinfobean().getImage().contains("http")) {
                    bitmapUtils.display(mImg_pd_photo, application.getUserinfobean().getImage());

                } else {
                    bitmapUtils.display(mImg_pd_photo, "http://X67.app.example/upload/" + application.getUserinfobean().getImage());
                }
            }
        } else {
            // The saved bitmap is read from preferences; if it is null, the default head is shown.
            if (SharedPreferenceUtil
                    .getBitmapFromSharedPreferences(PersonaldataAvtivity.this) != null) {
                mImg_pd_photo
                        .setImageBitmap(SharedPreferenceUtil
                                .getBitmapFromSharedPreferences(PersonaldataAvtivity.this));
            } else {
                mImg_pd_photo.setImageResource(R.mipmap.default_head_image);
            }
        }

    }

    /**
     * @Description: 显示用户信息
     * @return: void
     */
    private void persondata() {
        // If the name is empty, the screen shows only a hint and, when the image is also empty,
        // the default head. If a name exists, nickname, signature and phone are filled and the
        // image is loaded with the upload prefix.
        mTv_pd_phone.setText(application.getUserinfobean().getPhone());
        if (TextUtils.isEmpty(application.getUserinfobean().getName())) {
            mEd_pd_nc.setHint("暂未有昵称");
        }
        if (!TextUtils.isEmpty(application.getUserinfobean().getName())) {
            mEd_pd_nc.setText(application.getUserinfobean().getName());
            // Moving the cursor to the end of the filled nickname lets the user keep typing after
            // it.
            mEd_pd_nc.setSelection(mEd_pd_nc.getText().length());// 重置光标
            mEd_pd_qm.setText(application.getUserinfobean().getSignature());
            mTv_pd_phone.setText(application.getUserinfobean().getPhone());
            bitmapUtils.display(mImg_pd_photo, "http://X67.app.example/upload/" + application.getUserinfobean().getImage());
        } else {
            if (application.getUserinfobean().getImage().equals("")) {
                mImg_pd_photo.setImageResource(R.mipmap.default_head_image);
            }
        }
    }

}
