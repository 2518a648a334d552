/*
 * Binds a list of HomepageBean.News items to rows of one shared layout, item_homepage_news, and
 * chooses per item which sections of it to show. getView reuses rows through a ViewHolder stored
 * in the view's tag. It first resets every section that some news type alters, then fills the
 * title, source, relative time and comment count, and switches on news.type: picture rows ("1",
 * "3"), an inline video row ("2") and a big-image row ("4"). Titles get the current search
 * keywords highlighted when DataCache4News holds any. Taps on a row's ll_item reach onClick, which
 * forwards them to the MyClicker passed in.
 */
package com.obbero.nanzhangchina.adapter;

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
 * 新闻列表
 */
public class CollectionAdapter extends BaseAdapter implements View.OnClickListener {
    private List<HomepageBean.News> list;
    private Context context;
    /**
     * Item being bound, overwritten on every getView call, so it only has meaning during that
     * call.
     */
    private HomepageBean.News news;
    private final LayoutInflater inflater;
    private BitmapUtils bitmapUtils;
    private MyClicker myClicker;
    /**
     * One MediaController for the whole adapter; each type "2" bind points it at that row's
     * VideoView, so it ends up controlling the most recently bound video.
     */
    private final MediaController mediaco;
    private String type;

    public CollectionAdapter(List<HomepageBean.News> list, Context context, MyClicker myClicker) {
        this.list = list;
        this.context = context;
        this.myClicker = myClicker;
        inflater  = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
        mediaco=new MediaController(context);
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
        return position;
    }




    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh inflate looks up the child views; recycled rows get them back from the tag
        // set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_homepage_news, null);

            holder.rl_single = (RelativeLayout) convertView.findViewById(R.id.rl_single);
            holder.rl_video=(RelativeLayout) convertView.findViewById(R.id.rl_video);

            holder.iv_single_photo = (ImageView) convertView.findViewById(R.id.iv_single_photo);
            holder.iv_news_1 = (ImageView) convertView.findViewById(R.id.iv_news_1);
            holder.iv_news_2 = (ImageView) convertView.findViewById(R.id.iv_news_2);
            holder.iv_news_3 = (ImageView) convertView.findViewById(R.id.iv_news_3);
            holder.iv_player = (ImageView) convertView.findViewById(R.id.iv_player);
            holder.cover = (ImageView) convertView.findViewById(R.id.cover);


            holder.tv_single_title = (TextView) convertView.findViewById(R.id.tv_single_title);
            holder.tv_single_source = (TextView) convertView.findViewById(R.id.tv_single_source);
            holder.tv_single_time = (TextView) convertView.findViewById(R.id.tv_single_time);
            holder.tv_single_comment = (TextView) convertView.findViewById(R.id.tv_single_comment);

            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_source = (TextView) convertView.findViewById(R.id.tv_source);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);

            holder.ll_news = (LinearLayout) convertView.findViewById(R.id.ll_news);
            holder.ll_new_photos = (LinearLayout) convertView.findViewById(R.id.ll_new_photos);
            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);

            holder.news_video=(VideoView) convertView.findViewById(R.id.news_video);
            holder.news_showView=(CarouselView) convertView.findViewById(R.id.news_showView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Hide every section so each type below only turns on what it needs; without this a
        // recycled row would keep another type's sections visible.
        holder.rl_video.setVisibility(View.GONE);
        holder.ll_news.setVisibility(View.GONE);
        holder.rl_single.setVisibility(View.GONE);
        holder.ll_new_photos.setVisibility(View.GONE);

        holder.rl_video.setVisibility(android.view.View.GONE);
        holder.news_showView.setVisibility(android.view.View.GONE);
        // A big-image ("4") row changes these too; restore the layout's values.
        holder.tv_title.setTextSize(16);
        holder.tv_comment.setVisibility(View.VISIBLE);
        holder.iv_news_2.setVisibility(View.VISIBLE);
        holder.iv_news_3.setVisibility(View.VISIBLE);
        // Type "4" stretches the first image to MATCH_PARENT and 180dp; these values put it back
        // to zero width and 80dp for the picture strip.
        holder.iv_news_1.getLayoutParams().width = 0;
        holder.iv_news_1.getLayoutParams().height = Tools.dip2px(context, 80);



        // The row index is kept in the tag so the click forwarded in onClick carries which item
        // was tapped.
        holder.ll_item.setTag(position);
        holder.ll_item.setOnClickListener(this);
        news = list.get(position);
        // newtime is a string of seconds; multiplying by 1000 gives the milliseconds TimeUtils is
        // passed, e.g. "1000" becomes 1000000. A non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        String time = TimeUtils.showDynamicTime(Long.parseLong(news.newtime) * 1000);

        String keyWords = DataCache4News.getSearch_content();

        // With keywords cached, getLightContent builds a spannable title with the matches coloured
        // buttom_red; otherwise the plain title is used.
        if (!TextUtils.isEmpty(keyWords)) {
            SpannableStringBuilder style = DataCache4News.getLightContent(news.title, DataCache4News.getSearch_content(), R.color.buttom_red, context);
            holder.tv_title.setText(style);
        } else {
            holder.tv_title.setText(news.title);
        }

        holder.tv_source.setText(news.source);
        holder.tv_time.setText(time);
        holder.tv_comment.setText(news.number + "评");
        Log.e("TAG", "type=>" + news.type);
        switch (news.type) {
            case "1":
            case "3":
               holder.rl_video.setVisibility(android.view.View.GONE);

                // The image count picks the layout: none shows the text-only ll_news, one shows
                // the single-photo row rl_single, and two or more show the three-slot strip; more
                // than three images still fill only three slots.
                if (news.img.size() == 0) {
                    holder.ll_news.setVisibility(View.VISIBLE);
                    holder.rl_single.setVisibility(View.GONE);
                    holder.ll_new_photos.setVisibility(View.GONE);
                } else if (news.img.size() == 1) {
                    holder.ll_news.setVisibility(View.GONE);
                    holder.rl_single.setVisibility(View.VISIBLE);
                    // rl_single has its own title, source, time and comment views, so the texts
                    // already set on the shared views are set again here.
                    if (!TextUtils.isEmpty(DataCache4News.getSearch_content())) {
                        SpannableStringBuilder style = DataCache4News.getLightContent(news.title, DataCache4News.getSearch_content(), R.color.buttom_red, context);
                        holder.tv_single_title.setText(style);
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
            case "2":
                holder.ll_news.setVisibility(View.VISIBLE);
                holder.rl_single.setVisibility(View.GONE);
               holder.rl_video.setVisibility(View.VISIBLE);
                                holder.ll_new_photos.setVisibility(View.GONE);
                // The video address is news.video appended to the fixed upload base URL.
                Uri uri=Uri.parse("http://files.example/upload/"+news.video);
                holder.news_video.setMediaController(mediaco);
                // Expects at least one image, which is used as the poster cover over the video
                // until playback starts.
                bitmapUtils.display(holder.cover, news.img.get(0));
                holder.cover.setVisibility(View.VISIBLE);
                holder.news_video.setVideoURI(uri);
                // The shared controller stays hidden; playback is driven by iv_player and by taps
                // on rl_video instead.
                mediaco.setVisibility(View.GONE);
                mediaco.setMediaPlayer(holder.news_video);
                holder.news_video.requestFocus();


                // The listeners below capture a final copy because holder is reassigned earlier,
                // and an anonymous class can only read effectively final locals.
                final ViewHolder viewHolder = holder;
                // The play button is made visible when the player reports that the video is
                // prepared.
                holder.news_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        viewHolder.iv_player.setVisibility(View.VISIBLE);
                    }
                });

                // Starting playback hides both the cover and the button; the hidden button is what
                // the rl_video listener reads as "playing".
                holder.iv_player.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewHolder.news_video.start();
                        viewHolder.cover.setVisibility(View.GONE);
                        viewHolder.iv_player.setVisibility(View.GONE);
                    }
                });

                // A tap on the video area pauses only while playing, as marked by iv_player being
                // gone, and shows the button again so the user can resume.
                holder.rl_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewHolder.iv_player.getVisibility()==View.GONE){
                            viewHolder.news_video.pause();
                            viewHolder.iv_player.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // At the end of the video, the cover and the play button come back so the row
                // looks as it did before playback.
                holder.news_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        viewHolder.news_video.resume();
                        viewHolder.cover.setVisibility(View.VISIBLE);
                        viewHolder.iv_player.setVisibility(View.VISIBLE);
                    }
                });

                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener; the URI is logged and the user gets a short toast.
                holder.news_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.e("TAG","url == "+uri);
                        ToastUtil.makeShortText(context,"视频播放出错");
                        return true;
                    }
                });

                break;

            // Big-image style: a larger 20sp title, no comment count, and one full-width 180dp
            // image with the other two slots hidden; any extra images are ignored.
            case "4":
               holder.rl_video.setVisibility(android.view.View.GONE);
                holder.news_showView.setVisibility(android.view.View.GONE);
                holder.tv_title.setTextSize(20);
                holder.tv_comment.setVisibility(android.view.View.GONE);
                if (news.img.size() == 0) {
                    holder.ll_news.setVisibility(View.VISIBLE);
                    holder.rl_single.setVisibility(View.GONE);
                    holder.ll_new_photos.setVisibility(View.GONE);
                } else {
                    holder.ll_news.setVisibility(View.VISIBLE);
                    holder.rl_single.setVisibility(View.GONE);
                    holder.ll_new_photos.setVisibility(View.VISIBLE);
                    holder.iv_news_2.setVisibility(android.view.View.GONE);
                    holder.iv_news_3.setVisibility(android.view.View.GONE);
                    // Changes the recycled params in place; the reset near the top of getView
                    // undoes this for other types.
                    ViewGroup.LayoutParams params = holder.iv_news_1.getLayoutParams();
                    params.height = Tools.dip2px(context, 180);
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    holder.iv_news_1.setLayoutParams(params);
                    bitmapUtils.display(holder.iv_news_1, news.img.get(0));
                }
                break;

        }
        return convertView;
    }

    /**
     * Only ll_item has this adapter as its listener; the click passes on the view, whose tag holds
     * the position, together with code 2.
     */
    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.ll_item:
                myClicker.myClick(v, 2);
                break;
        }
    }


    /**
     * Caches the child views of item_homepage_news so findViewById runs once per inflated row.
     */
    class ViewHolder {
        RelativeLayout rl_single;
       RelativeLayout rl_video;

        ImageView iv_single_photo, iv_news_1, iv_news_2, iv_news_3,iv_player,cover;
        TextView tv_single_title, tv_single_source, tv_single_time, tv_single_comment,
                tv_title, tv_source, tv_time, tv_comment;
        LinearLayout ll_news,ll_new_photos,ll_item;
        VideoView news_video;
        CarouselView news_showView;
    }
}
