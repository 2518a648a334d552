/*
 * Shows search history strings as a list of TextViews, reusing convertView when one is given. A
 * tap calls myClicker.myClick(view, 1). Every bind rewrites the row's tag with its position, so
 * the receiver reads the current position even from a recycled view.
 */
package com.obbero.nanzhangchina.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbero.nanzhangchina.MyClicker;
import com.obbero.nanzhangchina.R;

import java.util.List;

/**
 * 搜索历史列表。点击一条时回调 myClick(view, 1)，view 的 tag 为该条的位置（Integer）。
 */
public class SearchTextAdapter extends BaseAdapter {

	private List<String> list;
	private LayoutInflater inflater;
	private MyClicker myClicker;

	public SearchTextAdapter(List<String> list, Context context, MyClicker myClicker) {
		this.list = list;
		this.myClicker = myClicker;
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
		TextView tv_history = (TextView) convertView;
		if (tv_history == null) {
			tv_history = (TextView) inflater.inflate(R.layout.item_search_history, parent, false);
			// The listener is attached once per inflated view. Later binds change only the text
			// and the tag.
			tv_history.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myClicker.myClick(v, 1);
				}
			});
		}
		tv_history.setText(list.get(position));
		tv_history.setTag(position);
		return tv_history;
	}
}
