/*
 * A two-state switch drawn as a rounded track with a white knob at the left (off) or right (on). A
 * finished touch goes through performClick, which flips isOpen, redraws and calls the listener's
 * open or close. setState sets the state directly and calls no listener. The default size is 50x28
 * dp unless the parent's measure spec dictates otherwise.
 */
package com.obbero.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关按钮：点一下切换开/关，并通知 SlideListener。setState 只改显示，不通知。
 */
public class SlideSwitchView extends View {

    public interface SlideListener {
        void open();

        void close();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean isOpen;
    private SlideListener listener;

    public SlideSwitchView(Context context) {
        this(context, null);
    }

    public SlideSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setState(boolean isOpen) {
        this.isOpen = isOpen;
        invalidate();
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only lifting the finger toggles the switch. Because every event is consumed, the gesture
        // stays with this view, so a release after dragging outside still counts as a click.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Both touch and programmatic clicks pass through here, so each path flips the state once
        // and reports the new state.
        isOpen = !isOpen;
        invalidate();
        if (listener != null) {
            if (isOpen) {
                listener.open();
            } else {
                listener.close();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // r is half the height, so the track's ends are semicircles and the knob, 2 px smaller,
        // fits inside either end.
        float r = h / 2f;
        rect.set(0, 0, getWidth(), h);
        paint.setColor(isOpen ? 0xFF4CD964 : 0xFFCCCCCC);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(isOpen ? getWidth() - r : r, r, r - 2, paint);
    }
}
