/*
 * Builds the service tab: a weather card (city, date, temperature range, condition icon, air
 * quality) above a list of service entries grouped in rows. On creation it either first asks
 * HttpMethodUtil.identification for a device id, whose successful reply stores the id and then
 * calls requestService, or calls requestService directly when an id is already stored. Weather and
 * air quality come from two concurrent requests started by queryWeatherAndAir: a Baidu ApiStore
 * call handled in its own callback, and an HTTP request tagged KeyBean.AQI. That pair runs again
 * whenever the fragment becomes visible. HTTP replies arrive in backSuccessHttp and
 * backFailureHttp and are routed by request code.
 */
package com.obbero.nanzhangchina.server;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.apistore.sdk.ApiCallBack;
import com.baidu.apistore.sdk.ApiStoreSDK;
import com.baidu.apistore.sdk.network.Parameters;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.obbero.customview.NoScrollListView;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.HttpMethodUtil;
import com.obbero.http.HttpStaticApi;
import com.obbero.nanzhangchina.BaseFragment;
import com.obbero.nanzhangchina.MyApplication;
import com.obbero.nanzhangchina.MyClicker;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.adapter.ServiceFunctionAdapter;
import com.obbero.nanzhangchina.bean.HomepageBean;
import com.obbero.nanzhangchina.bean.PM25Bean;
import com.obbero.nanzhangchina.bean.ServiceListBean;
import com.obbero.nanzhangchina.bean.WeatherBean;
import com.obbero.nanzhangchina.bean.WeatherFreeBean;
import com.obbero.nanzhangchina.bean.WeatherOfficalBean;
import com.obbero.nanzhangchina.weather.WeatherUtils;
import com.obbero.utils.ClickUtils;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.TimeUtils;
import com.obbero.utils.ToastUtil;
import com.obbero.nanzhangchina.bean.KeyBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底部栏服务页面
 */
public class ServerFragment extends BaseFragment implements View.OnClickListener, MyClicker {

    ////布局相关的变量////
    private ImageView iv_weather_bg;
    /**
     * Weather card views, all found in initView; tv_temperature, tv_weather, tv_location and
     * tv_date can be written both by the ApiStore callback and by a KeyBean.WEATHER reply.
     */
    private ImageView iv_weather;
    private TextView tv_temperature;
    private TextView tv_weather;
    private TextView tv_air_quality;
    private TextView tv_location;
    private TextView tv_date;
    private LinearLayout ll_service_top;
    /**
     * Gets a day or night rounded background in afterViewCreated.
     */
    private LinearLayout ll_weather_bg;
    /**
     * Displays the rows held in list through adapter.
     */
    private NoScrollListView lv_service;

    @Override
    protected void setContentAndTitleId() {
        super.setContentAndTitleId(R.layout.fragment_server, R.id.title);
    }

    @Override
    public void afterViewCreated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.afterViewCreated(inflater, container, savedInstanceState);
        setTitle("服务", null, null);
        // initView must run before any request, because the replies write into its views and into
        // the list and adapter it creates.
        initView();
        initListener();
        // A null or empty device id means the service list can't be requested yet: identification
        // is sent first, and its HTTP_IDENTIFICATION reply stores the id and then calls
        // requestService.
        if (application.getUserinfobean().getDeviceId() == null || application.getUserinfobean().getDeviceId().equals("")) {
            map = new HashMap<>();
            HttpMethodUtil.identification(this, map);
        } else {
            requestService();
        }
        // The city is fixed as the pinyin "xiangyang", used both as the ApiStore citypinyin
        // parameter and as the city in the AQI query.
        queryWeatherAndAir("xiangyang");

        if (application.getUserinfobean().isNight()) {
            ll_weather_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_transparent_white_night));
        } else {
            ll_weather_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_transparent_white));
        }
    }

    /**
     * Created in initView; builds the forecast request URL and turns forecast condition codes into
     * text.
     */
    private WeatherUtils weatherUtils;
    private BitmapUtils bitmapUtils;

    private void initView() {
        weatherUtils = new WeatherUtils();
        tv_temperature = (TextView) findViewById(R.id.tv_temperature);
        tv_weather = (TextView) findViewById(R.id.tv_weather);
        iv_weather_bg = (ImageView) findViewById(R.id.iv_weather_bg);
        ll_weather_bg = (LinearLayout) findViewById(R.id.ll_weather_bg);
        iv_weather = (ImageView) findViewById(R.id.iv_weather);
        tv_air_quality = (TextView) findViewById(R.id.tv_air_quality);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_date = (TextView) findViewById(R.id.tv_date);
        ll_service_top = (LinearLayout) findViewById(R.id.ll_service_top);
        lv_service = (NoScrollListView) findViewById(R.id.lv_service);
        // Only night mode changes the air quality background; day mode keeps the layout's own.
        if (application.getUserinfobean().isNight()) {
            tv_air_quality.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_buttom_blue_night));
        }
        // The adapter keeps this same list instance, so replies clear and refill it in place
        // instead of replacing it, then call notifyDataSetChanged.
        list = new ArrayList<>();
        adapter = new ServiceFunctionAdapter(getActivity(), list, this);

        adapter.setOnClickListener(new ClickUtils.OnClickListener() {
            @Override
            public void onClick(View v, int type, int position, int childPosition) {
                // The adapter reports the row as position and the entry inside that row's function
                // list as childPosition.
                Intent i = new Intent(getActivity(), ServiceActivity.class);
                // For example, tapping the third entry of the second row gives position 1 and
                // childPosition 2, sending list.get(1).function.get(2) to ServiceActivity under
                // "data".
                i.putExtra("data", list.get(position).function.get(childPosition));
                startActivity(i);
            }
        });
        lv_service.setAdapter(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hidden is false when the tab is shown again, so the weather card is refreshed on every
        // return to this tab.
        if (!hidden) {
            queryWeatherAndAir("xiangyang");
        }
    }

    private boolean isSecond = true;
    private ServiceFunctionAdapter adapter;
    /**
     * Service rows; created once in initView and replaced by each successful HTTP_SERVE reply.
     */
    private List<ServiceListBean.ServiceFunctionBean> list;


    /**
     * 查询城市的天气和空气质量
     */
    private void queryWeatherAndAir(String cityname) {
        // The dialog is closed by dismissWaitDialog in only two places: the ApiStore success
        // branch with errNum 0, and a successfully parsed AQI list.
        showWaitDialog(getActivity());
        isSecond = false;
        // Both requests are sent at once and their replies may arrive in either order.
        queryWeather(cityname);
        getPM25data(cityname);
    }

    /**
     * 按地区代码请求天气预报
     */
    private void weatherOffical(String areaid) {
        String url = weatherUtils.getNormalWeatherForecastRequsetUrl(areaid);
        // The request code KeyBean.WEATHER sends the reply to the WEATHER case of backSuccessHttp.
        AnsynHttpRequest.requestGetOrPost(2, url, null, this, MyApplication.getRequestQueue(), KeyBean.WEATHER);
    }

    /**
     * 请求城市空气质量数据
     */
    private void getPM25data(String cityName) {
        // The city name is concatenated straight into the query string, so "xiangyang" yields
        // city=xiangyang; the reply comes back under KeyBean.AQI as either a JSON array or a body
        // containing "error".
        String url = "http://www.pm25.in/api/querys/only_aqi.json?city=" + cityName
                + "&token=YOUR_PM25_TOKEN&stations=no";
        AnsynHttpRequest.requestGetOrPost(2, url, null, this, MyApplication.getRequestQueue(), KeyBean.AQI);
    }

    /**
     * 百度天气接口，按城市拼音查询当天天气
     */
    private void queryWeather(String cityname) {
        Parameters para = new Parameters();
        para.put("citypinyin", cityname);
        final String apiUrl = "http://apis.baidu.com/apistore/weatherservice/weather";
        ApiStoreSDK.execute(apiUrl,
                "GET",
                para,
                new ApiCallBack() {
                    @Override
                    public void onSuccess(int status, String responseString) {
                        WeatherBean wb = GsonUtil.GsonToBean(responseString, WeatherBean.class);
                        // Only errNum 0 is treated as success; any other value shows a toast and
                        // leaves the card and the wait dialog as they were.
                        if (wb.errNum == 0) {
                            tv_weather.setText(wb.retData.weather);
                            // For l_tmp 12 and h_tmp 20 the text is "12℃~20℃".
                            tv_temperature.setText(wb.retData.l_tmp + "℃~" + wb.retData.h_tmp + "℃");

                            tv_location.setText(wb.retData.city);
                            // The date shown is the device's current date, not one taken from the
                            // reply.
                            long date = new Date().getTime();
                            String sd = TimeUtils.getDate(date);
                            Log.e("TAG", sd);
                            // Splits on every non-digit character and assumes the first two
                            // numbers are month and day; for a string like "03月08日" the parts are
                            // "03" and "08", and parseInt drops the leading zeros to give "3月8日".
                            String[] ss = sd.split("[\\D]");
                            int month = Integer.parseInt(ss[0]);
                            int day = Integer.parseInt(ss[1]);
                            tv_date.setText(month + "月" + day + "日");
                            setWeatherIcon(wb.retData.weather);
                            dismissWaitDialog();
                        } else {
                            ToastUtil.makeShortText(getActivity(), "天气数据查询失败");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(int status, String responseString, Exception e) {
                        // A request error produces a network-specific toast only when the device
                        // reports no connection.
                        if (StringUtil.isNetworkConnected(getActivity())) {
                            ToastUtil.makeShortText(getActivity(), "天气数据查询失败");
                        } else {
                            ToastUtil.makeShortText(getActivity(), "网络未连接");
                        }
                    }
                });

    }

    /**
     * 天气返回值，设置天气图标
     *
     * @param weather
     */
    private void setWeatherIcon(String weather) {
        // Exact names are tested before the substring fallbacks, because "小雨" also contains "雨"
        // and would otherwise get the generic rain icon instead of day_07.
        if (weather.equals("晴")) {
            iv_weather.setImageResource(R.mipmap.day_00);
        } else if (weather.equals("多云")) {
            iv_weather.setImageResource(R.mipmap.day_01);
        } else if (weather.equals("阴")) {
            iv_weather.setImageResource(R.mipmap.day_02);
        } else if (weather.equals("阵雨")) {
            iv_weather.setImageResource(R.mipmap.day_03);
        } else if (weather.equals("雷阵雨")) {
            iv_weather.setImageResource(R.mipmap.day_04);
        } else if (weather.equals("雷阵雨伴有冰雹")) {
            iv_weather.setImageResource(R.mipmap.day_05);
        } else if (weather.equals("雨夹雪")) {
            iv_weather.setImageResource(R.mipmap.day_06);
        } else if (weather.equals("小雨")) {
            iv_weather.setImageResource(R.mipmap.day_07);
        } else if (weather.equals("中雨")) {
            iv_weather.setImageResource(R.mipmap.day_08);
        } else if (weather.equals("大雨")) {
            iv_weather.setImageResource(R.mipmap.day_09);
        } else if (weather.equals("暴雨")) {
            iv_weather.setImageResource(R.mipmap.day_10);
        } else if (weather.equals("大暴雨")) {
            iv_weather.setImageResource(R.mipmap.day_11);
        } else if (weather.equals("特大暴雨")) {
            iv_weather.setImageResource(R.mipmap.day_12);
        } else if (weather.equals("阵雪")) {
            iv_weather.setImageResource(R.mipmap.day_13);
        } else if (weather.equals("小雪")) {
            iv_weather.setImageResource(R.mipmap.day_14);
        } else if (weather.equals("中雪")) {
            iv_weather.setImageResource(R.mipmap.day_15);
        } else if (weather.equals("大雪")) {
            iv_weather.setImageResource(R.mipmap.day_16);
        } else if (weather.equals("暴雪")) {
            iv_weather.setImageResource(R.mipmap.day_17);
        } else if (weather.equals("雾")) {
            iv_weather.setImageResource(R.mipmap.day_18);
        } else if (weather.equals("冻雨")) {
            iv_weather.setImageResource(R.mipmap.day_19);
        } else if (weather.equals("沙尘暴")) {
            iv_weather.setImageResource(R.mipmap.day_20);
        } else if (weather.equals("小到中雨")) {
            iv_weather.setImageResource(R.mipmap.day_21);
        } else if (weather.equals("中到大雨")) {
            iv_weather.setImageResource(R.mipmap.day_22);
        } else if (weather.equals("大到暴雨")) {
            iv_weather.setImageResource(R.mipmap.day_23);
        } else if (weather.equals("暴雨到大暴雨")) {
            iv_weather.setImageResource(R.mipmap.day_24);
        } else if (weather.equals("大暴雨到特大暴雨")) {
            iv_weather.setImageResource(R.mipmap.day_25);
        } else if (weather.equals("小到中雪")) {
            iv_weather.setImageResource(R.mipmap.day_26);
        } else if (weather.equals("中到大雪")) {
            iv_weather.setImageResource(R.mipmap.day_27);
        } else if (weather.equals("大到暴雪")) {
            iv_weather.setImageResource(R.mipmap.day_28);
        } else if (weather.equals("浮尘")) {
            iv_weather.setImageResource(R.mipmap.day_29);
        } else if (weather.equals("扬沙")) {
            iv_weather.setImageResource(R.mipmap.day_30);
        } else if (weather.equals("强沙尘暴")) {
            iv_weather.setImageResource(R.mipmap.day_31);
        } else if (weather.equals("霾")) {
            iv_weather.setImageResource(R.mipmap.day_53);
        } else if (weather.contains("雨") && weather.contains("雪")) {
            iv_weather.setImageResource(R.mipmap.day_06);
        } else if (weather.contains("雨")) {
            iv_weather.setImageResource(R.mipmap.day_21);
        } else if (weather.contains("雪")) {
            iv_weather.setImageResource(R.mipmap.day_14);
        } else {
            iv_weather.setImageResource(R.mipmap.undefined);
        }
    }

    /**
     * 和风天气接口，查询空气质量；status 不为 ok 时提示对应错误
     */
    private void apiTestFree(String cityname) {
        Parameters para = new Parameters();
        para.put("city", cityname);
        final String apiUrl = "http://apis.baidu.com/heweather/weather/free";
        ApiStoreSDK.execute(apiUrl,
                "GET",
                para,
                new ApiCallBack() {
                    @Override
                    public void onSuccess(int status, String responseString) {
                        try {
                            // The reply's top-level key "HeWeather data service 3.0" is renamed to
                            // "weather" by a plain text replace so it can be read with
                            // getJSONArray; only the first array element is parsed.
                            JSONArray jarr = new JSONObject(responseString.replace("HeWeather data service 3.0", "weather")).getJSONArray("weather");
                            JSONObject job = jarr.getJSONObject(0);
                            WeatherFreeBean wfb = GsonUtil.GsonToBean(job.toString(), WeatherFreeBean.class);
                            String satuasmsg = wfb.status;
                            // Status "ok" fills the air quality text; the listed error statuses
                            // each show a toast, and any other status changes nothing.
                            if (satuasmsg.equals("ok")) {
                                if (wfb.aqi != null) {
                                    // The index and its quality label are joined with no
                                    // separator, so aqi "75" with qlty "良" shows "75良".
                                    tv_air_quality.setText(wfb.aqi.city.aqi + wfb.aqi.city.qlty);
                                } else {
                                    tv_air_quality.setText("无数据");
                                }
                            } else if (satuasmsg.equals("invalid key")) {
                                ToastUtil.makeShortText(getActivity(), "错误的用户Key");
                            } else if (satuasmsg.equals("unknown city")) {
                                ToastUtil.makeShortText(getActivity(), "未知的城市");
                            } else if (satuasmsg.equals("no more requests")) {
                                ToastUtil.makeShortText(getActivity(), "超过访问次数");
                            } else if (satuasmsg.equals("anr")) {
                                ToastUtil.makeShortText(getActivity(), "服务无响应或超时");
                            } else if (satuasmsg.equals("permission denied")) {
                                ToastUtil.makeShortText(getActivity(), "没有访问权限");
                            }

                        } catch (JSONException e) {
                            // A body that isn't valid JSON only prints a stack trace; the card
                            // keeps its previous text.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(int status, String responseString, Exception e) {
                        if (StringUtil.isNetworkConnected(getActivity())) {
                            ToastUtil.makeShortText(getActivity(), "天气数据查询失败");
                        } else {
                            ToastUtil.makeShortText(getActivity(), "网络未连接");
                        }
                    }
                });

    }

    /**
     * Returns the message followed by every stack frame, one per line; a null throwable gives "",
     * and a null message is appended as the text "null".
     */
    String getStackTrace(Throwable throwable) {
        if (throwable == null)
            return "";
        StringBuilder sbld = new StringBuilder();
        sbld.append(throwable.getMessage()).append("\n");
        for (int i = 0; i < throwable.getStackTrace().length; i++) {
            sbld.append(throwable.getStackTrace()[i]).append("\n");
        }
        return sbld.toString();
    }


    private void requestService() {
        // A fresh map is built per call; userId and assoc_token are sent only for a logged-in
        // user, while DeviceId is always sent.
        map = new HashMap<>();
        if (application.getUserinfobean().isLogin()) {
            map.put("userId", application.getUserinfobean().getUserId());
            map.put("assoc_token", application.getUserinfobean().getAssoc_token());
        }
        map.put("DeviceId", application.getUserinfobean().getDeviceId());
        HttpMethodUtil.serve(this, map);
    }

    @Override
    public void backSuccessHttp(String result, int requestCode) {
        super.backSuccessHttp(result, requestCode);
        switch (requestCode) {
            case HttpStaticApi.HTTP_IDENTIFICATION:

                HomepageBean bean = GsonUtil.GsonToBean(result, HomepageBean.class);
                // Only a successful identification stores the returned DeviceId and goes on to
                // request services; any other state leaves the service list empty.
                if (bean.state == HttpStaticApi.REQUESTSUCCESS) {
                    application.getUserinfobean().setDeviceId(bean.DeviceId);
                    requestService();
                }

                break;
            case HttpStaticApi.HTTP_SERVE:
                ServiceListBean serviceListBean = GsonUtil.GsonToBean(result, ServiceListBean.class);
                if (serviceListBean.state == HttpStaticApi.REQUESTSUCCESS) {
                    // Clearing before addAll keeps repeated replies from duplicating rows; a null
                    // list in a successful reply leaves the list empty, and the adapter is
                    // notified either way.
                    list.clear();
                    if (serviceListBean.list != null) {
                        list.addAll(serviceListBean.list);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A failed service reply shows the server's own message.
                    ToastUtil.makeShortText(getActivity(), serviceListBean.message);
                }
                break;

            case KeyBean.WEATHER:
                //天气数据返回

                try {
                    WeatherOfficalBean wbOffical = GsonUtil.GsonToBean(result, WeatherOfficalBean.class);
                    // Location comes from c.c3, and the temperature range and condition code come
                    // from the first forecast entry in f.f1.
                    tv_location.setText(wbOffical.c.c3);
                    tv_temperature.setText(wbOffical.f.f1.get(0).fc + "℃~" + wbOffical.f.f1.get(0).fd + "℃");
                    tv_weather.setText(weatherUtils.getWeatherByCode(wbOffical.f.f1.get(0).fa));

                    // Assumes f0 starts with a yyyyMMdd date, so characters 4–5 are the month and
                    // 6–7 the day; parseInt turns a part such as "03" into 3.
                    String month = wbOffical.f.f0.substring(4, 6);
                    String day = wbOffical.f.f0.substring(6, 8);
                    tv_date.setText(Integer.parseInt(month) + "月" + Integer.parseInt(day) + "日");
                } catch (Exception e) {
                    ToastUtil.makeShortText(getActivity(), "获取天气数据失败");
                }

                break;

            case KeyBean.AQI:
                //空气质量数据获取

                if (result.contains("error")) {

                    PM25Bean pmb = GsonUtil.GsonToBean(result, PM25Bean.class);
                    tv_air_quality.setText("无数据");

                } else {
                    try {
                        Gson gson = new Gson();
                        // A TypeToken is needed because the reply is a JSON array and Gson can't
                        // recover the element type of a List from the class alone.
                        List<PM25Bean> infoList = gson.fromJson(result, new TypeToken<List<PM25Bean>>() {
                        }.getType());

                        // Only the first station entry is shown, e.g. aqi 75 and quality 良 give
                        // "75良"; an empty array throws and falls into the catch below.
                        tv_air_quality.setText(infoList.get(0).aqi + infoList.get(0).quality);

                        dismissWaitDialog();
                    } catch (Exception e) {
                        tv_air_quality.setText("无数据");
                        ToastUtil.makeShortText(getActivity(), "空气质量数据解析失败");
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void backFailureHttp(String result, int requestCode) {
        super.backFailureHttp(result, requestCode);
        // A toast naming the failed request appears only while the device reports a connection;
        // HTTP_IDENTIFICATION has no case and fails silently. Without a connection every failure
        // shows "网络未连接".
        if (StringUtil.isNetworkConnected(getActivity())) {
            switch (requestCode) {
                case HttpStaticApi.HTTP_SERVE:
                    ToastUtil.makeShortText(getActivity(), "获取服务数据失败");
                    break;
                case KeyBean.WEATHER:
                    ToastUtil.makeShortText(getActivity(), "请求天气数据失败");
                    break;

                case KeyBean.AQI:
                    ToastUtil.makeShortText(getActivity(), "请求空气质量数据失败");
                    break;

                default:
                    break;
            }
        } else {
            ToastUtil.makeShortText(getActivity(), "网络未连接");
        }
    }


    private void initListener() {
    }


    @Override
    public void onClick(View v) {
        // No view id has a case, so every click reaches default and does nothing.
        switch (v.getId()) {
            default:
                break;
        }
    }


    @Override
    public void myClick(View view, int id) {
        // This MyClicker is also handed to ServiceFunctionAdapter in initView, but the switch has
        // no cases, so no id triggers anything.
        switch (id) {

        }
    }

    /**
     * Long clicks reported through MyClicker are ignored.
     */
    @Override
    public void myLongClick(View view, int id) {

    }


}
