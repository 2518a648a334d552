/*
 * Binds a list of news items into rows of item_homepage_news, caching each row's child views in a
 * ViewHolder stored as the row's tag. Every getView call first hides all sections and restores
 * sizes, then shows only what the item's type needs: a text, single-image or multi-image layout
 * for "1" and "3", an inline video player for "2", and one wide image for "4". When DataCache4News
 * holds a non-empty search keyword, titles are highlighted with it. Row taps go through this
 * adapter's onClick, which passes them to MyClicker.
 */
package com.obbero.nanzhangchina.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.lidroid.xutils.BitmapUtils;
import com.obbero.customview.CarouselView;
import com.obbero.nanzhangchina.MyClicker;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.bean.HomepageBean;
import com.obbero.nanzhangchina.news.data.DataCache4News;
import com.obbero.utils.TimeUtils;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Tools;

import java.util.List;

/**
 * 新闻的适配器
 * 
 */

public class SearchShopAddressAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Kept by reference, so getCount and getItem read whatever the caller's list holds at that
	 * moment.
	 */
	private List<HomepageBean.News> list;
	private Context context;
	private MyClicker myClicker;
	/**
	 * Item being bound; overwritten on every getView call, so it only ever holds the most recently
	 * bound row.
	 */
	private HomepageBean.News news;

	private BitmapUtils bitmapUtils;
	private final LayoutInflater inflater;
	/**
	 * Created once and given to every video row in turn; setMediaPlayer in getView points it at
	 * the VideoView of the last video row bound.
	 */
	private final MediaController mediaco;
	private String type;

	public SearchShopAddressAdapter(List<HomepageBean.News> list,
			Context context, MyClicker myClicker) {
		this.list = list;
		this.context = context;
		this.myClicker = myClicker;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
		mediaco = new MediaController(context);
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

		// The id is just the position, so ids follow positions when the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when there is nothing to recycle; otherwise its cached holder is
		// reused and must be fully reset below.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_homepage_news, null);
			holder.rl_single = (RelativeLayout) convertView
					.findViewById(R.id.rl_single);
			holder.rl_video = (RelativeLayout) convertView
					.findViewById(R.id.rl_video);

			holder.iv_single_photo = (ImageView) convertView
					.findViewById(R.id.iv_single_photo);
			holder.iv_news_1 = (ImageView) convertView
					.findViewById(R.id.iv_news_1);
			holder.iv_news_2 = (ImageView) convertView
					.findViewById(R.id.iv_news_2);
			holder.iv_news_3 = (ImageView) convertView
					.findViewById(R.id.iv_news_3);
			holder.iv_player = (ImageView) convertView
					.findViewById(R.id.iv_player);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);

			holder.tv_single_title = (TextView) convertView
					.findViewById(R.id.tv_single_title);
			holder.tv_single_source = (TextView) convertView
					.findViewById(R.id.tv_single_source);
			holder.tv_single_time = (TextView) convertView
					.findViewById(R.id.tv_single_time);
			holder.tv_single_comment = (TextView) convertView
					.findViewById(R.id.tv_single_comment);

			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_source = (TextView) convertView
					.findViewById(R.id.tv_source);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_comment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			holder.ll_news = (LinearLayout) convertView
					.findViewById(R.id.ll_news);
			holder.ll_new_photos = (LinearLayout) convertView
					.findViewById(R.id.ll_new_photos);
			holder.ll_item = (LinearLayout) convertView
					.findViewById(R.id.ll_item);
			
			holder.news_video = (VideoView) convertView.findViewById(R.id.news_video);
			holder.news_showView=(CarouselView)convertView.findViewById(R.id.news_showView);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Recycled rows keep the visibility left by their previous item, so every section starts
		// hidden and the switch turns on only what it needs; an unmatched type leaves the row with
		// nothing shown.
		holder.rl_video.setVisibility(View.GONE);
		
		holder.ll_news.setVisibility(View.GONE);
		holder.rl_single.setVisibility(View.GONE);
		holder.ll_new_photos.setVisibility(View.GONE);
		holder.rl_video.setVisibility(View.GONE);
		holder.news_showView.setVisibility(View.GONE);
		// A big-image ("4") row changes these too; restore the layout's values.
		holder.tv_title.setTextSize(16);
		holder.tv_comment.setVisibility(View.VISIBLE);
		holder.iv_news_2.setVisibility(View.VISIBLE);
		holder.iv_news_3.setVisibility(View.VISIBLE);
		// Worked case: a "4" row sets this image to 180dp tall and MATCH_PARENT wide; when that
		// view is reused for a "1" row it goes back to width 0 and 80dp here.
		holder.iv_news_1.getLayoutParams().width = 0;
		holder.iv_news_1.getLayoutParams().height = Tools.dip2px(context, 80);
		
		// The position travels in the tag, so whoever receives the click through MyClicker can
		// read which item was tapped.
		holder.ll_item.setTag(position);
		holder.ll_item.setOnClickListener(this);

		news = list.get(position);
		// newtime is a string of seconds; times 1000 gives the milliseconds showDynamicTime takes,
		// e.g. "60" becomes 60000. A missing or non-numeric value makes Long.parseLong throw.
		String time = TimeUtils.showDynamicTime(Long.parseLong(news.newtime) * 1000);
		String keyWords = DataCache4News.getSearch_content();
		if (!TextUtils.isEmpty(keyWords)) {
			SpannableStringBuilder s = DataCache4News.getLightContent(
					news.title, DataCache4News.getSearch_content(),
					R.color.buttom_red, context);
			holder.tv_title.setText(s);
		} else {
			holder.tv_title.setText(news.title);
		}

		holder.tv_source.setText(news.source);
		holder.tv_time.setText(time);
		holder.tv_comment.setText(news.number + "评");
		Log.e("TAG", "type=>" + news.type);
		// Switching on a String throws NullPointerException if type is null.
		switch (news.type) {
		case "1":
		case "3":// 多图和单图
			holder.rl_video.setVisibility(View.GONE);
			// Image count picks the layout: 0 shows the text block alone, 1 uses the separate
			// single-image layout, 2 or more show the photo strip.
			if (news.img.size() == 0) {
				holder.ll_news.setVisibility(View.VISIBLE);
				holder.rl_single.setVisibility(View.GONE);
				holder.ll_new_photos.setVisibility(View.GONE);
			} else if (news.img.size() == 1) {
				holder.ll_news.setVisibility(View.GONE);
				holder.rl_single.setVisibility(View.VISIBLE);
				// The single-image layout has its own title, source, time and comment views, so
				// highlighting and text are applied again here.
				if (!TextUtils.isEmpty(DataCache4News.getSearch_content())) {
					SpannableStringBuilder s = DataCache4News
							.getLightContent(news.title, DataCache4News
									.getSearch_content(), R.color.buttom_red,
									context);
					holder.tv_single_title.setText(s);
				} else {
					holder.tv_single_title.setText(news.title);
				}
				holder.tv_single_source.setText(news.source);
				holder.tv_single_time.setText(time);
				holder.tv_single_comment.setText(news.number + "评");
				bitmapUtils.display(holder.iv_single_photo, news.img.get(0));
			} else {
				holder.ll_news.setVisibility(View.VISIBLE);
				holder.rl_single.setVisibility(View.GONE);
				holder.ll_new_photos.setVisibility(View.VISIBLE);
				// With exactly two images the third slot is cleared; with three or more only the
				// first three are shown and the rest ignored.
				if (news.img.size() == 2) {
					bitmapUtils.display(holder.iv_news_1, news.img.get(0));
					bitmapUtils.display(holder.iv_news_1, news.img.get(0));
					bitmapUtils.display(holder.iv_news_2, news.img.get(1));
					// 第三张位置不显示上一条新闻的图片
					holder.iv_news_3.setImageDrawable(null);
				} else {
					bitmapUtils.display(holder.iv_news_1, news.img.get(0));
					bitmapUtils.display(holder.iv_news_2, news.img.get(1));
					bitmapUtils.display(holder.iv_news_3, news.img.get(2));
				}

			}
			break;
		case "2":// 视频
			holder.ll_news.setVisibility(View.VISIBLE);
			holder.rl_single.setVisibility(View.GONE);
			holder.rl_video.setVisibility(View.VISIBLE);
			holder.ll_new_photos.setVisibility(View.GONE);
			
			
			// holder is assigned in two branches and so is not effectively final; this copy lets
			// the listeners below capture it.
			final ViewHolder holder1=holder;
			// Video address is the fixed upload base path with news.video appended.
			Uri uri = Uri.parse("http://media.example/upload/" + news.video);
            // The cover uses the first image, so a video item needs at least one entry in img.
            bitmapUtils.display(holder.cover, news.img.get(0));
			holder.cover.setVisibility(View.VISIBLE);
			holder.news_video.setMediaController(mediaco);
			holder.news_video.setVideoURI(uri);
			mediaco.setVisibility(View.GONE);
			mediaco.setMediaPlayer(holder.news_video);
			holder.news_video.requestFocus();
			
			// The play button appears only once the video is prepared.
			holder.news_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					holder1.iv_player.setVisibility(View.VISIBLE);
				}
			});
            
			// Starting playback hides the cover and the play button, which is the state the tap
			// handler below checks.
			holder.iv_player.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holder1.news_video.start();
					holder1.cover.setVisibility(View.GONE);
					holder1.iv_player.setVisibility(View.GONE);
				}
			});
			// A tap on the video area pauses only while playing, detected by the play button being
			// hidden; with the button visible the tap does nothing.
			holder.rl_video.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (holder1.iv_player.getVisibility()==View.GONE) {
						holder1.news_video.pause();
						holder1.iv_player.setVisibility(View.VISIBLE);
					}
				}
			});
			
			
			// After playback ends, resume() is called and the cover and play button return,
			// restoring the look from before play.
			holder.news_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					holder1.news_video.resume();
					holder1.cover.setVisibility(View.VISIBLE);
					holder1.iv_player.setVisibility(View.VISIBLE);
				}
			});
			
			// Returning true marks the error handled, so VideoView shows no error dialog of its
			// own and the completion listener is not called; the user sees only the short toast.
			holder.news_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e("TAG", "url == "+uri);
					ToastUtil.makeShortText(context, "视频播放出错");
					return true;
				}
			});
			
			break;
		// Shows one large image: the title grows to 20sp, the comment count and the second and
		// third images are hidden, and the first image takes the full width; the reset block above
		// undoes all of this.
		case "4":// 轮播图
			holder.rl_video.setVisibility(View.GONE);
			holder.news_showView.setVisibility(View.GONE);
			holder.tv_title.setTextSize(20);
			holder.tv_comment.setVisibility(View.GONE);
			
			if (news.img.size()==0) {
				holder.ll_news.setVisibility(View.VISIBLE);
				holder.rl_single.setVisibility(View.GONE);
				holder.ll_new_photos.setVisibility(View.GONE);
			} else {
				holder.ll_news.setVisibility(View.VISIBLE);
				holder.rl_single.setVisibility(View.GONE);
				holder.ll_new_photos.setVisibility(View.VISIBLE);
				
				holder.iv_news_2.setVisibility(View.GONE);
				holder.iv_news_3.setVisibility(View.GONE);
				ViewGroup.LayoutParams params = holder.iv_news_1.getLayoutParams();
				params.height=Tools.dip2px(context, 180);
				params.width=ViewGroup.LayoutParams.MATCH_PARENT;
				// Applied through setLayoutParams so the new 180dp height and full width take
				// effect in layout.
				holder.iv_news_1.setLayoutParams(params);
				bitmapUtils.display(holder.iv_news_1, news.img.get(0));
			}
			
			break;
		}

		return convertView;
	}

	/**
	 * One holder per inflated row, attached with setTag and read back with getTag when the row is
	 * recycled.
	 */
	class ViewHolder {
		RelativeLayout rl_single, rl_video;
		ImageView iv_single_photo, iv_news_1, iv_news_2, iv_news_3,iv_player,cover;
		TextView tv_single_title, tv_single_source, tv_single_time,
				tv_single_comment, tv_title, tv_source, tv_time, tv_comment;
		LinearLayout ll_news, ll_new_photos,ll_item;
		VideoView news_video;
		CarouselView news_showView;
	}

	/**
	 * Only ll_item registers this listener; its taps reach MyClicker with the code 2 and the
	 * tapped view, whose tag holds the position.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_item:
			myClicker.myClick(v, 2);
			break;
		default:
			break;
		}
	}
}
