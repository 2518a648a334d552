/*
 * Shows a full-screen confirmation popup with a title and submit and cancel buttons. It reports
 * the user's choice, together with an integer tag, to a callback supplied by the caller. The
 * constructor records the screen size once, and each popup uses that size for its window. A static
 * helper also looks up the status bar height.
 */
package com.obbero.nanzhangchina.me;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbero.nanzhangchina.R;

import java.lang.reflect.Field;

public class ConfirmPopUtils {
	
	private Activity context;
	private int width,height;
	private ConfirmClicker clicker;
	/**
	 * The screen size is read only here, so a popup shown after rotation still uses the size
	 * captured at construction.
	 */
	public ConfirmPopUtils(Activity context,ConfirmClicker clicker){
		this.context = context;
		this.clicker = clicker;
        DisplayMetrics metric = new DisplayMetrics();
        this.context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels; // 屏幕宽度
        height = metric.heightPixels; // 屏幕高度
	}
	
	public interface ConfirmClicker{
		/**
		 * submit is true for the confirm button and false for cancel; tag is passed back
		 * unchanged, so one callback can serve several popups.
		 */
		public void confirmClick(boolean submit,int tag);
	}
	
    public void showConfirmPop(String titleString,final int tag,boolean night) {  
        // 一个自定义的布局，作为显示的内容 
        LayoutInflater inflater = (LayoutInflater) context  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View popView = inflater.inflate(R.layout.pop_confirm,  
                null);
        
        // Sizing the window to the whole screen with focus enabled lets the translucent background
        // cover everything behind the dialog box.
        final PopupWindow pop = new PopupWindow(popView,width,height,true);  
        pop.setBackgroundDrawable(new ColorDrawable(0x77000000));
        pop.setAnimationStyle(R.style.AnimationFade);
        View ll_bg = popView.findViewById(R.id.ll_bg);
        // Only the night case replaces the box background; otherwise the layout's own background
        // stays.
        if(night){
        	ll_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corner_white_night));
        }
        TextView tv_title = (TextView)popView.findViewById(R.id.tv_title);
        TextView tv_submit = (TextView)popView.findViewById(R.id.tv_submit);
        TextView tv_cancel = (TextView)popView.findViewById(R.id.tv_cancel);
        tv_title.setText(titleString);
        tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button reports its choice first and then closes the popup.
				clicker.confirmClick(true, tag);
				pop.dismiss();
			}
		});
        tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicker.confirmClick(false, tag);
				pop.dismiss();
			}
		});

        // 显示窗口  
        pop.showAtLocation(popView, Gravity.NO_GRAVITY, 0, 0);  
    }
    
    public static int getStatusBarHeight(Context context) {
        // Fallback pixel value that is returned if the reflective lookup below throws.
        int statusBarHeight = 75;
        try {
            // Reads the platform's internal status_bar_height dimension id by reflection, then
            // converts it to pixels through the given context's resources; any exception leaves
            // the fallback in place.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");

            int x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }
}
