/*
 * Callback for item clicks and long clicks, where type tells the sources apart.
 */
package com.obbero.nanzhangchina;

import android.view.View;

/**
 * 列表条目点击回调，type 区分点击的种类
 */
public interface MyClicker {

	void myClick(View view, int type);

	void myLongClick(View view, int type);
}
