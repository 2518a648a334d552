/*
 * Shows comments one row each, with avatar, name, relative time and text. Each bind reads the
 * comment at that position. An empty image name falls back to the bundled default head picture;
 * otherwise the avatar loads from the upload base path.
 */
package com.obbero.nanzhangchina.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obbero.customview.CircleImageView;
import com.obbero.nanzhangchina.MyClicker;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.bean.HomepageBean;
import com.obbero.utils.TimeUtils;

import java.util.List;

public class NewsCommentAdapter extends RecyclerView.Adapter {
    private List<HomepageBean.Comment> list;
    /**
     * Comment being bound; replaced on each onBindViewHolder call.
     */
    private HomepageBean.Comment bean;
    private LayoutInflater inflater;
    private Context context;
    private MyClicker myClicker;
    private BitmapUtils bitmapUtils;

    public NewsCommentAdapter(List<HomepageBean.Comment> list, Context context, MyClicker myClicker) {
        this.list = list;
        this.context = context;
        this.myClicker = myClicker;
        inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_news_comment, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder holder1 = (ViewHolder) holder;
        bean = list.get(position);

        // The check uses equals, so image must not be null; only the exact empty string gets the
        // default picture.
        if (bean.image.equals("")) {
            holder1.civ_head.setImageResource(R.mipmap.default_head_image);
        } else {
            bitmapUtils.display(holder1.civ_head, "http://news.example/upload/" + bean.image);
        }
        holder1.tv_name.setText(bean.name);


        // time holds seconds as text; multiplying by 1000 gives milliseconds for TimeUtils, so
        // "60" becomes 60000. A non-numeric value throws NumberFormatException.
        String time = TimeUtils.showDynamicTime(Long.parseLong(bean.time) * 1000);
        holder1.tv_time.setText(time);

        holder1.tv_content.setText(bean.content);
    }

    @Override
    public int getItemCount() {
        // Rows match the list one for one, with no header or footer rows.
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_item;
        CircleImageView civ_head;
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;


        public ViewHolder(View itemView) {
            super(itemView);
            rl_item = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            civ_head = (CircleImageView) itemView.findViewById(R.id.civ_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
