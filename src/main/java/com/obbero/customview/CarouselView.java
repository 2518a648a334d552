/*
 * Shows a list of arbitrary items as swipeable pages, either a fixed count or an endless cycle,
 * and can advance them on a timer. Callers add items, call notifyDataSetChanged to update
 * dataCount, set a layout with setResourceId and bind it through a CarouselPlan. Pages reuse three
 * inflated views chosen by position modulo 3. The data index is position modulo dataCount.
 * TimerHandler reposts MSG_NEXT to itself each interval. dispatchTouchEvent pauses that chain
 * while a finger is down and handles drags past the first or last page according to
 * slideBorderMode.
 */
package com.obbero.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CarouselView extends ViewPager {

    /**
     * Items added here are not seen by the adapter's modulo arithmetic until notifyDataSetChanged
     * copies data.size() into dataCount.
     */
    private List<Object> data;
    /**
     * The same three views are rebound and moved between pages, so at most three distinct page
     * views ever exist.
     */
    private List<View> viewList;
    private int dataCount;
    private boolean isBorderAnimation = true;
    /**
     * Starts in cycle mode, which dispatchTouchEvent uses to jump between the ends when a drag
     * goes past them.
     */
    private int slideBorderMode = 1;
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;
    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;
    private TimerHandler timerHandler;
    private float touchX = 0;
    private float downX = 0;
    private boolean hasEnd = false;
    public static final int MSG_STOP = 5;
    public static final int MSG_NEXT = 6;
    public static final int MSG_LAST = 7;
    public static final int MSG_PAUSE = 3;

    private int resourceId;
    private CarouselPlan carouselPlan;
    private CarouselAdapter adapter;
    /**
     * Interval in milliseconds between automatic page changes; TimerHandler reads it on every
     * repost, so a new startPlay value takes effect from the next step.
     */
    private int milliSecond = 2000;
    private boolean isAuto = false;

    private boolean stopScrollWhenTouch = true;
    /**
     * Set when a touch-down paused auto play, so only that touch's ACTION_UP restarts the timer
     * chain.
     */
    private boolean isStopByTouch = false;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 获取数据的数目，用于适配器中
     */
    public int size() {
        return dataCount;
    }

    /**
     * 初始化
     */
    private void init() {
        data = new ArrayList<>();
        adapter = new CarouselAdapter();
        setAdapter(adapter);
        timerHandler = new TimerHandler(this);

        viewList = new ArrayList<>();

        // hasEnd is still false here, so the override moves this to page 172800, leaving pages on
        // both sides to swipe to.
        setCurrentItem(0);

        addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The dataCount check keeps the modulo from dividing by zero before any data has
                // been counted.
                if (carouselPlan != null && dataCount > 0) {
                    carouselPlan.onStateChange(position % dataCount);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 开始自动播放
     */
    public void startPlay(int millisecond) {
        isAuto = true;
        // Switches to endless mode and rebuilds the adapter before the first timed step, so page
        // changes run on the unbounded count.
        refreshAdapter(false);
        autoStartPlay(millisecond);

    }

    /**
     * hasEnd is stored first because the new adapter's getCount and the setCurrentItem call below
     * both read it. The first up to three items are bound straight into the reused views, and a
     * fresh adapter makes the ViewPager re-query the page count.
     */
    public void refreshAdapter(boolean hasEnd) {
        this.hasEnd = hasEnd;
        for (int i = 0; i < 3 && i < data.size(); i++) {
            carouselPlan.onBindViewHolder(viewList.get(i), data.get(i));
        }
        adapter = new CarouselAdapter();
        setAdapter(adapter);
        setCurrentItem(0);
    }

    private void autoStartPlay(int millisecond) {// 开始自动播放
        milliSecond = millisecond;
        // A chain already running is replaced, so pages still move once per interval.
        timerHandler.removeMessages(MSG_NEXT);
        timerHandler.sendEmptyMessageDelayed(MSG_NEXT, milliSecond);
    }

    public void startPlay() {
        startPlay(milliSecond);
    }

    public void stopPlay() {
        isAuto = false;
        autoStopPlay();
    }

    /**
     * Only queued step messages are removed; isAuto stays as it is, so a touch that paused play
     * can still resume it.
     */
    private void autoStopPlay(){
        timerHandler.removeMessages(MSG_NEXT);
        timerHandler.removeMessages(MSG_LAST);
    }


    /**
     * 清空相关数据
     */
    public void clear() {
        // dataCount keeps its old value until notifyDataSetChanged, so call that after clearing.
        data.clear();
    }

    public void notifyDataSetChanged() {
        dataCount = data.size();
        adapter.notifyDataSetChanged();
    }

    // 无边界模式下从中间位置开始，以便可以向两边滑动
    @Override
    public void setCurrentItem(int item) {
        // In endless mode any item below 172800 is shifted up by that amount. For example, with
        // three items, setCurrentItem(1) selects page 172801, and 172801 % 3 gives data index 1.
        if (!hasEnd) {
            if (item < 172800) {
                super.setCurrentItem(172800 + item);
            } else {
                super.setCurrentItem(item);
            }
        } else {
            super.setCurrentItem(item);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (!hasEnd) {
            if (item < 172800) {
                super.setCurrentItem(172800 + item, smoothScroll);
            } else {
                super.setCurrentItem(item, smoothScroll);
            }
        } else {
            super.setCurrentItem(item, smoothScroll);
        }
    }

    /**
     * 设置每页使用的布局，并创建三个复用的页面
     */
    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
        viewList.clear();
        for (int i = 0; i < 3; i++) {
            // A null root means the inflated page gets no layout params until instantiateItem adds
            // it to the container.
            viewList.add(LayoutInflater.from(getContext()).inflate(this.resourceId, null));
        }
    }

    public void setCarouselPlan(CarouselPlan carouselPlan) {
        this.carouselPlan = carouselPlan;
    }

    public void add(Object object) {
        data.add(object);
    }

    public <T> void addAll(Collection<T> collection) {
        data.addAll(collection);
    }

    public interface CarouselPlan {
        void onStateChange(int pos);

        void onBindViewHolder(View view, Object data);
    }

    public class CarouselAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // In endless mode the count is Integer.MAX_VALUE, so the pages only look endless;
            // positions wrap onto the data by modulo.
            return hasEnd ? data.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position < 0) {
                position += dataCount;
            }
            View v = null;
            if (viewList.size() > 0) {
                // Position modulo 3 chooses the reused view, e.g. pages 172800, 172801 and 172802
                // use views 0, 1 and 2, and page 172803 reuses view 0.
                v = viewList.get(position % 3);
                if (dataCount > 0) {
                    Object t = data.get(position % dataCount);
                    if (carouselPlan != null) {
                        carouselPlan.onBindViewHolder(v, t);
                    }
                    // A view may have only one parent, so the reused view is detached from
                    // wherever it sits before being added again.
                    ViewGroup vg = (ViewGroup) v.getParent();
                    if (vg != null) {
                        vg.removeView(v);
                    }
                    container.addView(v);
                }
            }
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public void notifyDataSetChanged() {
            dataCount = data.size();
            super.notifyDataSetChanged();
        }
    }

    /**
     * Runs the auto-play chain on the thread that created the view; each MSG_NEXT or MSG_LAST
     * moves one page and queues the same message again.
     */
    public class TimerHandler extends Handler {
        WeakReference<CarouselView> weak;
        CarouselView cvp;

        public TimerHandler(CarouselView cv) {
            weak = new WeakReference<>(cv);
            cvp = weak.get();
        }

        @Override
        public void handleMessage(Message msg) {
            // With one item or none no message is reposted, so the chain ends and only a new
            // startPlay restarts it.
            if (dataCount > 1) {
                switch (msg.what) {
                    case MSG_NEXT:
                        cvp.setCurrentItem(cvp.getCurrentItem() + 1);
                        sendEmptyMessageDelayed(MSG_NEXT, milliSecond);
                        break;
                    case MSG_LAST:
                        cvp.setCurrentItem(cvp.getCurrentItem() - 1);
                        sendEmptyMessageDelayed(MSG_LAST, milliSecond);
                        break;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getParent()!=null){
            // Keeps an enclosing scrolling parent from taking over horizontal drags while this
            // pager handles the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        if (stopScrollWhenTouch){
            // A touch-down during auto play removes pending steps, so a page does not change under
            // the finger.
            if (action == MotionEvent.ACTION_DOWN && isAuto){
                isStopByTouch = true;
                autoStopPlay();
            }
            else if (ev.getAction() == MotionEvent.ACTION_UP && isStopByTouch && isAuto){
                autoStartPlay(milliSecond);
            }
        }
        if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT
                || slideBorderMode == SLIDE_BORDER_MODE_CYCLE) {

            touchX = ev.getX();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = touchX;
            }

            int currentItem = getCurrentItem();
            PagerAdapter adapter = getAdapter();
            int pageCount = adapter == null ? 0 : adapter.getCount();
            // currentItem为0，且继续向左拖，或者currentItem为pageCount-1，且继续向右拖
            if ((currentItem == 0 && downX < touchX)
                    || (currentItem == pageCount - 1 && downX > touchX)) {
                if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    if (pageCount > 1) {
                        // This mirrors the index across the range. For example, with pageCount 4,
                        // a drag right on item 0 jumps to 3, and a drag left on item 3 jumps to 0.
                        setCurrentItem(pageCount - currentItem - 1, isBorderAnimation);
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return super.dispatchTouchEvent(ev);
            }
        }
        // Outside the border cases the pager always keeps the gesture to itself.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

}
