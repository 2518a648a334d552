/*
 * Full-screen popup listing the home page channels so the user can reorder them. Rows come from
 * NewsOrderAdapter over the caller's column list, and dragging swaps entries in adapter.data
 * through an ItemTouchHelper with long-press dragging turned off. The sort button toggles between
 * "排序" and "完成"; leaving sort mode saves the channel ids in their current order as a
 * space-separated string in the user info. The up control reports to the caller through MyClicker
 * with action 1 and dismisses, and every dismissal restores window alpha to 1.0.
 */
package com.obbero.nanzhangchina.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbero.nanzhangchina.MyApplication;
import com.obbero.nanzhangchina.MyClicker;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.adapter.NewsOrderAdapter;
import com.obbero.nanzhangchina.bean.HomepageBean;
import com.obbero.nanzhangchina.news.data.HomePageData;

import java.util.Collections;
import java.util.List;

/** 首页频道排序的弹出窗体 */
public class NewsOrderPPW extends PopupWindow implements View.OnClickListener {
	private Context context;
	private List<HomepageBean.Column> data;
	private RecyclerView recyclerView;
	private NewsOrderAdapter adapter;
	private View vg;
	private MyClicker myClicker;
	private TextView button;

	/**
	 * Both views get this popup as their click listener.
	 */
	private int[] ids = new int[] { R.id.iv_up, R.id.btn_sort };
	/**
	 * Whether rows are in edit mode; copied into every column's isSort flag.
	 */
	private boolean isSort = false;

	public NewsOrderPPW(Context context, List<HomepageBean.Column> data,
			MyClicker myClicker) {
		// data must be set before init, which builds the adapter from it.
		this.data = data;
		this.myClicker = myClicker;
		init(context);
		this.setContentView(vg);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Uses contentView only for its context and for the superclass; data and myClicker are not set
	 * on this path.
	 */
	public NewsOrderPPW(View contentView, int width, int height) {
		super(contentView, width, height);
		init(contentView.getContext());
	}

	private void init(Context context) {
		this.context = context;

		vg = LayoutInflater.from(context).inflate(R.layout.window_newsorder,
				null);
		recyclerView = (RecyclerView) vg.findViewById(R.id.recycler);
		button = ((TextView) vg.findViewById(R.id.btn_sort));
		recyclerView.setLayoutManager(new LinearLayoutManager(context,
				LinearLayoutManager.VERTICAL, false));
		// No methods are overridden, so this decoration adds no spacing.
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
		});
		adapter = new NewsOrderAdapter(context, data);
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		for (int i = 0; i < ids.length; i++) {
			vg.findViewById(ids[i]).setOnClickListener(this);
		}

		// 给adapter设置拖动事件
		ItemTouchHelper touchHelper = new ItemTouchHelper(
				new SimpleSwapCallback());
		touchHelper.attachToRecyclerView(recyclerView);
		// Gives the helper to the adapter, since dragging cannot start by long press.
		adapter.setDragListener(touchHelper);
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Any dismissal resets the window to full opacity.
				setWindowFilter(true, 1.0f);
			}
		});

		/**
		 * 以下设置的是窗体外的事件
		 * */
		setFocusable(true);
		setOutsideTouchable(true);
		// Adds a background and a touch interceptor so a touch outside dismisses the popup.
		setOutTouchCancel(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_up:
			if (isSort) {
				button.setText("完成");
			} else {
				// Leaving while not sorting marks the home page columns as changed; leaving while
				// sorting saves no order.
				button.setText("排序");
				// 改变首页频道内容布局的标识
				HomePageData.isColumnsChanged = true;
			}
			myClicker.myClick(v, 1);
			this.dismiss();
			break;
		case R.id.btn_sort:
			// The label, not isSort, picks the branch; onMove sets it to "完成", so the next press
			// after a drag saves the order.
			if (button.getText().equals("排序")) {
				button.setText("完成");
			} else {
				button.setText("排序");
				int[] columnIds = new int[adapter.data.size()];
				StringBuffer order = new StringBuffer();
				for (int i = 0; i < columnIds.length; i++) {
					// Each id is parsed and followed by a space: "3" and "7" give "3 7 ". A
					// non-numeric id throws NumberFormatException.
					columnIds[i] = Integer.parseInt(adapter.data.get(i).columnId);
					order.append(columnIds[i] + " ");
				}
				MyApplication.getInstance()
						.getUserinfobean().setNews_order(order.toString());
			}
			// Toggled after the label branch, and the new value is pushed to every row.
			isSort = !isSort;
			int size = adapter.data.size();
			for (int i = 0; i < size; i++) {
				adapter.data.get(i).isSort = isSort;
			}
			adapter.notifyDataSetChanged();

			break;
		}
	}

	public class SimpleSwapCallback extends ItemTouchHelper.SimpleCallback {
		public SimpleSwapCallback() {
			// Drag up or down only; swipe is turned off.
			super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
		}

		@Override
		public boolean onMove(RecyclerView recyclerView,
				RecyclerView.ViewHolder viewHolder,
				RecyclerView.ViewHolder target) {
			// 得到当拖拽的viewHolder的Position
			int fromPosition = viewHolder.getAdapterPosition();
			// 拿到当前拖拽到的item的Position
			int toPosition = target.getAdapterPosition();
			// The helper calls onMove once per row crossed, so dragging row 0 down two rows swaps
			// (0,1) and then (1,2), leaving it at 2.
			Collections.swap(adapter.data, fromPosition, toPosition);
			adapter.notifyItemMoved(fromPosition, toPosition);
			button.setText("完成");
			return true;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder,
				int direction) {
			// 不支持滑动删除
		}

		// 不支持长按会拖拽
		@Override
		public boolean isLongPressDragEnabled() {
			return false;
		}

	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 *            float
	 */
	public void setWindowFilter(boolean isBgAlpha, float bgAlpha) {
		// context must be an Activity; the same value is used for alpha and dimAmount.
		if (isBgAlpha) {
			WindowManager.LayoutParams lp = ((Activity) context).getWindow()
					.getAttributes();
			lp.alpha = bgAlpha;
			lp.dimAmount = bgAlpha;
			((Activity) context).getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
					WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			((Activity) context).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			((Activity) context).getWindow().setAttributes(lp);
		}
	}

	/**
	 * 点击popwindow以外是否需要自动取消菜单
	 * 
	 * @param isCancel
	 *            true 自动取消 false 点击popwindow以外不会菜单消失
	 */
	public void setOutTouchCancel(boolean isCancel) {
		if (isCancel) {
			// Needs a background to get outside touches; ACTION_OUTSIDE dismisses and is consumed.
			setBackgroundDrawable(new BitmapDrawable());
			setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
						dismiss();
						return true;
					}
					return false;
				}
			});
		} else {
			// Without a background, the interceptor passes every event through.
			setBackgroundDrawable(null);
			setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					return false;
				}
			});
		}
	}

}
