/*
 * Lists service categories, each row showing a name, an icon and a nested grid of that category's
 * services built with ServiceItemAdapter. The click listener given to setOnClickListener is passed
 * to each nested adapter with the row's position, so a tap inside a grid can report both its
 * category row and its cell.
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
import com.obbero.customview.NoScrollGridView;
import com.obbero.nanzhangchina.MyClicker;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.bean.ServiceListBean;

import java.util.ArrayList;
import java.util.List;

public class ServiceFunctionAdapter extends BaseAdapter {
	private List<ServiceListBean.ServiceFunctionBean> list;
	private Context context;
	private MyClicker myClicker;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	/**
	 * Copied into each nested adapter when its row is built, so it needs to be set before rows are
	 * shown; rows built earlier keep the old value.
	 */
	private View.OnClickListener listener;

	public ServiceFunctionAdapter(Context context,
			List<ServiceListBean.ServiceFunctionBean> list, MyClicker myClicker) {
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

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		@SuppressLint("InflateParams")
		ServiceListBean.ServiceFunctionBean serviceBean = list.get(position);
		// A fresh view is inflated on every call and convertView is ignored, so each row rebuilds
		// its grid and nested adapter.
		View view = inflater.inflate(R.layout.item_service_function, null);
		ImageView iv_function = (ImageView) view
				.findViewById(R.id.iv_function);
		TextView tv_function = (TextView) view.findViewById(R.id.tv_function);
		NoScrollGridView gv_item =(NoScrollGridView) view.findViewById(R.id.gv_item);

		tv_function.setText(serviceBean.name);
		// Icon address is the fixed upload base path followed by the bean's img value.
		bitmapUtils.display(iv_function,
				"http://media.example/upload/" + serviceBean.img);
		
		// The services go into a new list; when function is null the grid gets no adapter and
		// stays empty.
		List<ServiceListBean.ServiceBean> list_item = new ArrayList<>();
		if (serviceBean.function != null) {
			list_item.addAll(serviceBean.function);
	
			ServiceItemAdapter adapter 
			= new ServiceItemAdapter(context , list_item , myClicker);
			adapter.setOnClickListener(listener);
			// Tells the nested adapter which category row it belongs to, for the click data it
			// attaches.
			adapter.setPosition(position);
			gv_item.setAdapter(adapter);
		}
		return view;
	}

}
