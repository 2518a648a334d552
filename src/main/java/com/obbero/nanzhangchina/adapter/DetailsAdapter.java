/*
 * Feeds a RecyclerView with a conversation of DetailsBean.Details messages, one item_details row
 * per message. Type "2" messages fill linear_layout_me along with the logged-in user's avatar, and
 * type "1" messages fill linear_layout_xy. A date header with the weekday appears above a message
 * only when its yyyy-MM-dd prefix differs from the previous message's, and a spacer view shows
 * under the last message. The context must be a DetailsActivity, whose application supplies the
 * user's image.
 */
package com.obbero.nanzhangchina.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obbero.customview.CircleImageView;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.bean.DetailsBean;
import com.obbero.nanzhangchina.me.DetailsActivity;
import com.obbero.utils.WeekUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 对话列表适配器
 */


public class DetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private DetailsActivity activity;
    private List<DetailsBean.Details> list;
    private Context context;
    private int load_more_status = 0;
    private LayoutInflater mInflater;
    // 普通布局
    private static final int TYPE_ITEM = 0;
    // 脚布局
    private static final int TYPE_FOOTER = 1;

    // 正在加载中
    public static final int LOADING_MORE = 1;
    // 上拉加载更多
    public static final int PULLUP_LOAD_MORE = 0;

    /**
     * Holder for the footerview layout and its single text view.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {
        // 脚布局文字
        private TextView foot_view_item_tv;

        public FootViewHolder(View view) {
            super(view);
            foot_view_item_tv = (TextView) view.findViewById(R.id.foot_view_item_tv);
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        // 自定义item布局
        TextView tv_deyails_name;
        TextView ed_details_xy;
        TextView ed_details_me;
        TextView tv_details_time;
        LinearLayout linear_layout_xy;
        LinearLayout linear_layout_me;
        com.obbero.customview.CircleImageView img_details_photo;
        View view_empty;

        public MyViewHolder(View view) {
            super(view);
            ed_details_xy = (TextView) view.findViewById(R.id.ed_details_xy);
            tv_details_time = (TextView) view.findViewById(R.id.tv_details_time);
            ed_details_me = (TextView) view.findViewById(R.id.ed_details_me);
            tv_deyails_name = (TextView) view.findViewById(R.id.tv_details_name);
            linear_layout_xy = (LinearLayout) view.findViewById(R.id.linear_layout_xy);
            linear_layout_me = (LinearLayout) view.findViewById(R.id.linear_layout_me);
            img_details_photo = (CircleImageView) view.findViewById(R.id.img_details_photo);
            view_empty=view.findViewById(R.id.view_empty);
        }
    }

    public DetailsAdapter(Context context, List<DetailsBean.Details> list) {
        this.context = context;
        this.list = list;
        // The cast requires a DetailsActivity; any other Context throws ClassCastException here.
        activity=(DetailsActivity)context;
        mInflater = LayoutInflater.from(context);

    }

    /**
     * 按item显示类型创建ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than TYPE_ITEM and TYPE_FOOTER.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.item_details, parent, false);
            holder = new MyViewHolder(view);

        } else if (viewType == TYPE_FOOTER) {
            // 脚布局
            View foot_view = mInflater.inflate(R.layout.footerview, parent, false);
            holder = new FootViewHolder(foot_view);
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // 如果是自定义VIEW 类型


        if (holder instanceof MyViewHolder) {
            DetailsBean.Details details = list.get(position);
            String time=details.time;

            // details.time is expected in the form yyyy-MM-dd HH:mm:ss, so characters 14 to 15 are
            // the minutes; a shorter string throws StringIndexOutOfBoundsException.
            int Minute=Integer.parseInt(time.substring(14,16));
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date timeDate=new Date(System.currentTimeMillis());
            // The same minute field, taken from the current time formatted the same way.
            int Minute2=Integer.parseInt(sdf.format(timeDate).substring(14,16));



            ((MyViewHolder) holder).tv_details_time.setText(time.substring(0,10)+" 星期"+WeekUtils.getWeekDay(details.time));
            // The header text is always set, and visibility decides whether it shows. The first
            // row always shows it, and later rows compare date prefixes: if two consecutive
            // messages start with the same yyyy-MM-dd, the second one's header is hidden.
            if(position==0){
                ((MyViewHolder) holder).tv_details_time.setVisibility(View.VISIBLE);
            }else{
                String this_date=list.get(position).time.substring(0,10);
                String before_date=list.get(position-1).time.substring(0,10);

                Log.e("TAG",this_date+"|"+before_date+list.get(position).content);
                if(this_date.equals(before_date)){
                    Log.e("TAG","1");
                    ((MyViewHolder) holder).tv_details_time.setVisibility(View.GONE);
                }else{
                    Log.e("TAG","0");
                    ((MyViewHolder) holder).tv_details_time.setVisibility(View.VISIBLE);
                }
            }
            // Type "2" is shown as the user's own message with their avatar; type "1" is shown as
            // the other side's message, with no avatar loaded.
            if (details.type.equals("2")) {
                ((MyViewHolder) holder).linear_layout_me.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).linear_layout_xy.setVisibility(View.GONE);
                ((MyViewHolder) holder).ed_details_me.setText(details.content);
                // An empty avatar path falls back to default_head_image. A path containing "http"
                // is used as a full URL, and anything else is appended to the fixed upload base
                // URL.
                if (TextUtils.isEmpty(activity.application.getUserinfobean().getImage())){
                    ((MyViewHolder) holder).img_details_photo.setImageResource(R.mipmap.default_head_image);
                }else {
                    BitmapUtils bitmapUtils=new BitmapUtils(activity);
                    if (activity.application.getUserinfobean().getImage().contains("http")){
                        bitmapUtils.display(((MyViewHolder) holder).img_details_photo,activity.application.getUserinfobean().getImage());
                    }else {
                        bitmapUtils.display(((MyViewHolder) holder).img_details_photo,"http://files.example/upload/"+activity.application.getUserinfobean().getImage());
                    }
                }


            } else if (details.type.equals("1")) {
                ((MyViewHolder) holder).linear_layout_xy.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).linear_layout_me.setVisibility(View.GONE);
                ((MyViewHolder) holder).ed_details_xy.setText(details.content);

            }

            // The spacer shows only under the last message; it is reset on other rows because
            // holders are recycled.
            if (position==list.size()-1){
                ((MyViewHolder) holder).view_empty.setVisibility(View.VISIBLE);
            }else {
                ((MyViewHolder) holder).view_empty.setVisibility(View.GONE);
            }






        }
    }

    @Override
    public int getItemCount() {
        // Counts messages only; no extra slot is added for a footer.
        return list.size();
    }


}
