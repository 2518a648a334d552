/*
 * Lists the user's problems with title, date and status label, plus a count badge for submitted
 * problems. Tapping a row opens DetailsActivity with the problem's fields as extras, then finishes
 * the hosting activity. The Context passed in must be a MyproblemActivity, since the constructor
 * casts it.
 */
package com.obbero.nanzhangchina.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.bean.ProplemsBean;
import com.obbero.nanzhangchina.me.DetailsActivity;
import com.obbero.nanzhangchina.me.MyproblemActivity;

import java.util.List;

public class ProplemAdapter extends RecyclerView.Adapter<ProplemAdapter.MyViewHolder> {
    private List<ProplemsBean.ListEntity> listEntityList;
    private Context context;
    private MyproblemActivity activity;

    public ProplemAdapter(List<ProplemsBean.ListEntity> listEntityList, Context context) {
        this.listEntityList = listEntityList;
        this.context = context;
        // A Context that is not a MyproblemActivity throws ClassCastException here.
        activity = (MyproblemActivity) context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_proplem, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final ProplemsBean.ListEntity l = listEntityList.get(position);
        holder.item_tv_proplem_tile.setText(l.title);
        // Keeps the first ten characters of time; a shorter string throws
        // StringIndexOutOfBoundsException.
        String times = l.time.substring(0, 10);
        holder.item_tv_proplem_time.setText(times);
        // Hidden first because rows are reused; only a submitted problem with a nonzero count
        // shows the badge again.
        holder.item_tv_proplem_number.setVisibility(View.GONE);
        // states "1" marks a submitted problem and "2" an answered one; any other value leaves the
        // label and its colour as they were.
        if (l.states.equals("1")) {
            holder.item_tv_proplem_token.setText("已提交");
            // The time keeps the layout's colour; a row reused from an answered problem would stay blue.
            holder.item_tv_proplem_token.setTextColor(holder.item_tv_proplem_time.getTextColors());
            // number must be a decimal integer string: "0" leaves the badge hidden, while "3"
            // shows "3".
            int count = Integer.parseInt(l.number);
            if (count != 0) {
                holder.item_tv_proplem_number.setVisibility(View.VISIBLE);
                holder.item_tv_proplem_number.setText(l.number);
            }

        } else if (l.states.equals("2")) {
            holder.item_tv_proplem_token.setText("已解答");
            // Opaque ARGB colour for the answered label.
            holder.item_tv_proplem_token.setTextColor(0xff4284da);
            holder.item_tv_proplem_number.setVisibility(View.GONE);
        }
        // The last row hides its bottom divider and all others show it; both cases are set because
        // rows are reused.
        if (position == listEntityList.size() - 1) {
            holder.line_bottom.setVisibility(View.GONE);
        } else {
            holder.line_bottom.setVisibility(View.VISIBLE);
        }

        // 点击条目进入详情界面
        holder.item_line_proplem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the entity captured for this row, so each click sends that row's own data
                // even after later binds; "state" carries the raw states string.
                Intent intent = new Intent(ProplemAdapter.this.context, DetailsActivity.class);
                intent.putExtra("title", l.title);
                intent.putExtra("content", l.content);
                intent.putExtra("time", l.time);
                intent.putExtra("problemId", l.problemId);
                intent.putExtra("state", l.states);
                context.startActivity(intent);
                // The problem list activity is closed once the details screen is launched.
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return listEntityList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView item_tv_proplem_tile;
        TextView item_tv_proplem_time;

        TextView item_tv_proplem_number;
        TextView item_tv_proplem_token;
        LinearLayout item_line_proplem;
        View line_bottom;

        public MyViewHolder(View view) {
            super(view);
            item_tv_proplem_tile = (TextView) view.findViewById(R.id.item_tv_proplem_tile);
            item_tv_proplem_time = (TextView) view.findViewById(R.id.item_tv_proplem_time);
            item_tv_proplem_token = (TextView) view.findViewById(R.id.item_tv_proplem_token);
            item_line_proplem = (LinearLayout) view.findViewById(R.id.item_proplem_line);
            item_tv_proplem_number = (TextView) view.findViewById(R.id.item_tv_proplem_number);
            line_bottom = view.findViewById(R.id.line_bottom);
        }
    }
}
