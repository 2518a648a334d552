/*
 * Shows a list of CommentListBean.CommentBean entries, each as an item_comment row with the
 * author's name, the content and a relative time. getView inflates a new row on every call and
 * hides the short top connector line only on the first row.
 */
package com.obbero.nanzhangchina.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.bean.CommentListBean;
import com.obbero.utils.TimeUtils;

import java.util.List;

public class CommentAdapter extends BaseAdapter{

    private List<CommentListBean.CommentBean> list;
    private Context context;
    private LayoutInflater inflater;

    public CommentAdapter(List<CommentListBean.CommentBean> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentListBean.CommentBean comment = list.get(position);
        // Because a fresh row is inflated on each call, the line hidden for position 0 never
        // carries over to other rows, so no reset is needed.
        convertView = inflater.inflate(R.layout.item_comment, null);
        View line_top_short = convertView.findViewById(R.id.line_top_short);
        TextView tv_comment_title = (TextView) convertView.findViewById(R.id.tv_comment_title);
        TextView tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
        TextView tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
        if(position==0){
            line_top_short.setVisibility(View.GONE);
        }
        tv_comment_title.setText(comment.name);
        tv_comment_content.setText(comment.content);
        // time holds seconds as text; multiplying by 1000 turns it into milliseconds for
        // TimeUtils, and non-numeric text makes parseLong throw.
        tv_comment_time.setText(TimeUtils.showDynamicTime(Long.parseLong(comment.time) * 1000));
        return convertView;
    }
}
