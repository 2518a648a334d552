/*
 * Lists news columns by name for reordering. Columns flagged isSort show a handle, and pressing it
 * starts a drag on the ItemTouchHelper set through setDragListener; no drag starts until that
 * setter has been called. The column named "热点" also shows a hot icon.
 */
package com.obbero.nanzhangchina.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.bean.HomepageBean;

import java.util.List;

public class NewsOrderAdapter extends RecyclerView.Adapter<NewsOrderAdapter.NewsOrderHolder> {

    public Context context;
    public List<HomepageBean.Column> data;
    private ItemTouchHelper itemTouchHelper;

    public NewsOrderAdapter(Context context, List<HomepageBean.Column> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public NewsOrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsOrderHolder(LayoutInflater.from(context).inflate(R.layout.item_newsorder, null));
    }

    @Override
    public void onBindViewHolder(final NewsOrderHolder holder, int position) {
        holder.tv.setText(data.get(position).name);
        // Only sortable columns get a visible handle, and only the handle carries the touch
        // listener that starts dragging.
        holder.iv.setVisibility(data.get(position).isSort ? View.VISIBLE : View.GONE);
        holder.iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (itemTouchHelper != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The drag starts on the press itself, without waiting for a long
                            // press; returning false leaves the event to other handlers too.
                            itemTouchHelper.startDrag(holder);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // Visibility is set in both branches because holders are reused across columns.
        if (data.get(position).name.equals("热点")) {
            holder.iv_hot_icon.setVisibility(View.VISIBLE);
        } else {
            holder.iv_hot_icon.setVisibility(View.GONE);
        }

    }

    /**
     * Drags from the handle start only after this has been given the helper that handles this
     * list.
     */
    public void setDragListener(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }


    public class NewsOrderHolder extends RecyclerView.ViewHolder {

        public TextView tv;
        public ImageView iv;
        public ImageView iv_hot_icon;

        public NewsOrderHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv_name);
            iv = (ImageView) itemView.findViewById(R.id.iv_sort);
            iv_hot_icon = (ImageView) itemView.findViewById(R.id.iv_hot_icon);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return data != null ? data.size() : 0;
    }

}
