// Stand-in for the Titlebar widget (com.wuwang.widget.title): a 48dp bar with a left image, a centred title and a
// right text, built in code.
package com.wuwang.widget.title;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Titlebar extends RelativeLayout implements View.OnClickListener {
	public static final int KEY_LEFT = 513;
	public static final int KEY_RIGHT = 514;

	public ImageView mLeftView;
	public TextView mTitleView;
	public TextView mRightView;
	private OnNormalTitleClickListener listener;

	public interface OnNormalTitleClickListener {
		void onNormalTitleClick(View view, int key);
	}

	public Titlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = dp(12);
		mLeftView = new ImageView(context);
		mLeftView.setPadding(pad, 0, pad, 0);
		mLeftView.setVisibility(GONE);
		mLeftView.setOnClickListener(this);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		addView(mLeftView, lp);

		mTitleView = new TextView(context);
		mTitleView.setTextColor(Color.WHITE);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitleView.setSingleLine(true);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(mTitleView, lp);

		mRightView = new TextView(context);
		mRightView.setTextColor(Color.WHITE);
		mRightView.setGravity(Gravity.CENTER_VERTICAL);
		mRightView.setPadding(pad, 0, pad, 0);
		mRightView.setVisibility(GONE);
		mRightView.setOnClickListener(this);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		addView(mRightView, lp);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dp(48), MeasureSpec.EXACTLY));
	}

	public void setTitleText(String text) {
		mTitleView.setText(text);
	}

	public void setLeftImage(int resId) {
		if (resId <= 0) {
			mLeftView.setVisibility(GONE);
			return;
		}
		mLeftView.setImageResource(resId);
		mLeftView.setVisibility(VISIBLE);
	}

	public void setRightText(String text) {
		if (text == null) {
			mRightView.setVisibility(GONE);
			return;
		}
		mRightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		mRightView.setText(text);
		mRightView.setTextColor(Color.WHITE);
		mRightView.setVisibility(VISIBLE);
	}

	public void setRightImage(int resId) {
		if (resId <= 0) {
			mRightView.setVisibility(GONE);
			return;
		}
		mRightView.setText("");
		mRightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
		mRightView.setVisibility(VISIBLE);
	}

	public void setOnNormalTitleClickListener(OnNormalTitleClickListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onNormalTitleClick(v, v == mLeftView ? KEY_LEFT : KEY_RIGHT);
		}
	}
}
