/*
 * Fills a grid with service entries, each cell showing an icon and a name, with a darker
 * background in night mode. Each cell is tagged with its bean and registered through ClickUtils
 * with the listener from setOnClickListener plus two indices: the cell's own position and the
 * parent row position set by setPosition.
 */
package com.obbero.nanzhangchina.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obbero.nanzhangchina.MyApplication;
import com.obbero.nanzhangchina.MyClicker;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.bean.ServiceListBean;
import com.obbero.utils.ClickUtils;

import java.util.List;

public class ServiceItemAdapter extends BaseAdapter {

	private List<ServiceListBean.ServiceBean> list;
	private Context context;
	private MyClicker myClicker;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	private View.OnClickListener listener;
	/**
	 * Index of the parent category row; stays -1 until setPosition is called, and that value is
	 * what cells then carry.
	 */
	private int position = -1;
	

	public ServiceItemAdapter(Context context,
			List<ServiceListBean.ServiceBean> list, MyClicker myClicker) {
		this.list = list;
		this.context = context;
		this.myClicker = myClicker;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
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

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		@SuppressLint("InflateParams")
		View view = inflater.inflate(R.layout.item_service, null);
		View ll_bg = view.findViewById(R.id.ll_bg);
		// Night mode comes from the app-wide user info; only that case changes the background,
		// otherwise the layout's own is kept.
		if (MyApplication.getInstance().getUserinfobean().isNight()) {
			ll_bg.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.corner_white_night));
		}

		ImageView iv_service_icon = (ImageView) view
				.findViewById(R.id.iv_service_icon);
		TextView tv_service_name = (TextView) view
				.findViewById(R.id.tv_service_name);

		bitmapUtils.display(iv_service_icon,
				"http://media.example/upload/" + list.get(position).img);
		tv_service_name.setText(list.get(position).name);
		// The bean itself is the tag, so the click handler can read the tapped service straight
		// from the view.
		view.setTag(list.get(position));
		ClickUtils.addClickTo(view, listener);
		// The parameter position is the cell index and shadows the field, so this.position is
		// needed for the parent row index.
		ClickUtils.setPosChild(view, position);
		ClickUtils.setPos(view, this.position);
		return view;
	}
}
