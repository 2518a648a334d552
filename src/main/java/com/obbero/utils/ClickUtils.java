package com.obbero.utils;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 点击工具：给 view 记下所在分类(pos)和分类内序号(posChild)，由 OnClickListener 一并回传。
 * view 的 tag 留给调用方（ServiceItemAdapter 用它存数据），位置另存在弱引用表里。
 */
public class ClickUtils {
	// {pos, posChild}
	private static Map<View, int[]> positions = new WeakHashMap<View, int[]>();

	public static void addClickTo(View view, View.OnClickListener listener) {
		view.setOnClickListener(listener);
	}

	public static void setPos(View view, int pos) {
		get(view)[0] = pos;
	}

	public static void setPosChild(View view, int posChild) {
		get(view)[1] = posChild;
	}

	private static int[] get(View view) {
		int[] p = positions.get(view);
		if (p == null) {
			p = new int[] { -1, -1 };
			positions.put(view, p);
		}
		return p;
	}

	public static abstract class OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int[] p = positions.get(v);
			int type = v.getId() == View.NO_ID ? 0 : v.getId();
			if (p == null) {
				onClick(v, type, -1, -1);
			} else {
				onClick(v, type, p[0], p[1]);
			}
		}

		/**
		 * @param type           view 的 id，无 id 时为 0
		 * @param position       setPos 记下的分类序号
		 * @param childPosition  setPosChild 记下的分类内序号
		 */
		public abstract void onClick(View v, int type, int position, int childPosition);
	}
}
