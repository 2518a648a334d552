/*
 * Draws a horizontal row of dotNum dots, with the checked dot in opaque white and the rest in
 * translucent white. Radius and gap start at 3 dp and 8 dp. setDotGap and setDotChoosePadding take
 * dp values, convert them with the display density and request a new layout, while setChecked only
 * redraws. onMeasure and onDraw both use a step of one dot diameter plus the gap, so the measured
 * width fits the row that onDraw centres.
 */
package com.obbero.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图下方的一排圆点，选中的一个高亮。间距和选中点的内缩都以 dp 计，内缩为负时选中点更大。
 */
public class DotView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read once in the constructor; every dp setter multiplies by it.
     */
    private final float density;
    private float radius;// 圆点半径 px
    private float gap;// 圆点之间的空隙 px
    /**
     * Subtracted from the checked dot's radius. It is zero by default, so all dots start the same
     * size.
     */
    private float choosePadding;// 选中点半径的内缩 px
    private int dotNum;
    private int checked;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 8 * density;
    }

    public void setDotGap(int gap) {
        this.gap = gap * density;
        requestLayout();
        invalidate();
    }

    public void setDotChoosePadding(float padding) {
        this.choosePadding = padding * density;
        requestLayout();
        invalidate();
    }

    public void setDotNum(int num) {
        this.dotNum = num;
        // Resets the selection when the old index would fall outside the new count, including when
        // the count drops to zero.
        if (checked >= num) {
            checked = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setChecked(int index) {
        this.checked = index;
        invalidate();
    }

    /**
     * Radius of the largest dot, used for measuring. A negative padding makes the checked dot
     * bigger; a positive one never makes it larger than radius.
     */
    private float bigRadius() {
        return Math.max(radius, radius - choosePadding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float big = bigRadius();
        // Width for n dots is (n-1) steps between centres plus one diameter of the biggest dot.
        // With the defaults at density 2 (radius 6, gap 16, step 28), 5 dots give 4*28 + 12 = 124
        // px, plus padding.
        int w = (int) (dotNum <= 0 ? 0 : (dotNum - 1) * (2 * radius + gap) + 2 * big) + getPaddingLeft() + getPaddingRight();
        int h = (int) (2 * big) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dotNum <= 0) {
            return;
        }
        float step = 2 * radius + gap;
        float total = (dotNum - 1) * step;
        // x is the first dot's centre, placed so the span of centres is centred in the padded
        // area.
        float x = (getWidth() + getPaddingLeft() - getPaddingRight() - total) / 2f;
        float y = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < dotNum; i++) {
            if (i == checked) {
                paint.setColor(Color.WHITE);
                // A padding at least as large as the radius would give a zero or negative radius,
                // so the checked dot is kept at 1 px or more.
                canvas.drawCircle(x + i * step, y, Math.max(radius - choosePadding, 1), paint);
            } else {
                paint.setColor(0x88FFFFFF);
                canvas.drawCircle(x + i * step, y, radius, paint);
            }
        }
    }
}
