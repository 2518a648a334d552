/*
 * Feeds a RecyclerView of a homepage. Position 0 is one header view holding an auto-playing image
 * carousel with a dot indicator and a title bar. Every later position shows the news item at
 * position − 1. The header is inflated once in the constructor and reused for view type 0, so its
 * carousel, dots and title live in adapter fields and are refilled each time position 0 is bound.
 * News rows are rebuilt on every bind: all sections are hidden and size tweaks reset, then the
 * news type and image count pick what shows. Row and slide clicks reach onClick, which forwards
 * them to MyClicker with code 0 or 1.
 */
package com.obbero.nanzhangchina.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.lidroid.xutils.BitmapUtils;
import com.obbero.customview.CarouselView;
import com.obbero.customview.DotView;
import com.obbero.nanzhangchina.MyApplication;
import com.obbero.nanzhangchina.MyClicker;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.bean.HomepageBean;
import com.obbero.utils.TimeUtils;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Tools;

import java.util.List;

/**
 * 新闻 适配器
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Read by index in onStateChange, so it must keep the same order as the slides added to the
     * carousel in onBindViewHolder.
     */
    private List<HomepageBean.Carousel> photoList;    //轮播图片信息集合
    /**
     * getItemCount adds one to this list's size for the header, so the list must not be null.
     */
    private List<HomepageBean.News> list;             //与之后的各个新闻信息的集合
    private Context context;
    // 未读标题的颜色：夜间模式的深色卡片上用浅色
    private int unreadColor = MyApplication.getInstance().getUserinfobean().isNight() ? R.color.text_white_night : R.color.text_black;
    /**
     * Loads each image address it is given into the target ImageView; shared by the slides and
     * every news row.
     */
    private BitmapUtils bitmapUtils;
    private LayoutInflater inflater;
    /**
     * Receives every row and slide click together with a code telling which kind of view was
     * tapped.
     */
    private MyClicker myClicker;
    /**
     * Belongs to the single header view, so one carousel instance serves the whole life of the
     * adapter.
     */
    private CarouselView showView;                    //图片轮播控件
    private TextView tv_news_title;
    private DotView dv_dotView;
    /**
     * Overwritten on every bind of a news row; it only holds the item currently being bound.
     */
    private HomepageBean.News news;
    /**
     * One controller shared by all video rows; each video bind points it at that row's VideoView,
     * so it follows the last video bound.
     */
    private MediaController mediaco;
    private RelativeLayout rl_title_bg;

    /**
     * 构造方法
     */
    public NewsAdapter(List<HomepageBean.Carousel> photoList, List<HomepageBean.News> list,
                       Context context, MyClicker myClicker) {
        // Both lists are kept as given, so callers change them and then notify the adapter.
        this.photoList = photoList;
        this.list = list;
        this.context = context;
        this.myClicker = myClicker;
        this.inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
        mediaco = new MediaController(context);

        // Inflated once with no parent and handed out by onCreateViewHolder for view type 0, so
        // the header's views can be bound through these fields.
        photoView = inflater.inflate(R.layout.item_homepage_photo, null);
        showView = (CarouselView) photoView.findViewById(R.id.showView);
        rl_title_bg = (RelativeLayout) photoView.findViewById(R.id.rl_title_bg);
        tv_news_title = (TextView) photoView.findViewById(R.id.tv_news_title);
        dv_dotView = (DotView) photoView.findViewById(R.id.dv_dotView);
        // Only the carousel is checked; the dot view and title bar are taken from the same header
        // layout.
        if (showView != null) {
            dv_dotView.setDotGap(14);
            dv_dotView.setDotChoosePadding(-3.5f);
            showView.setResourceId(R.layout.item_showview);
            // The plan binds each slide's view and keeps the header title and the checked dot in
            // step with the page shown.
            showView.setCarouselPlan(new CarouselView.CarouselPlan() {
                @Override
                public void onBindViewHolder(View view, Object obj) {
                    // The slide's fields are stored as keyed tags on its image, with string
                    // resource ids as keys, so the click handler can read them from the view
                    // passed on with code 1.
                    ImageView iv_showView = ((ImageView) view.findViewById(R.id.iv_showView));
                    bitmapUtils.display(iv_showView, ((HomepageBean.Carousel) obj).img);
                    iv_showView.setTag(R.string.one, ((HomepageBean.Carousel) obj).newId);
                    iv_showView.setTag(R.string.two, ((HomepageBean.Carousel) obj).number);
                    iv_showView.setTag(R.string.three, ((HomepageBean.Carousel) obj).collect);
                    iv_showView.setTag(R.string.three, ((HomepageBean.Carousel) obj).collect);
                    iv_showView.setTag(R.string.four, ((HomepageBean.Carousel) obj).img);
                    iv_showView.setTag(R.string.five, ((HomepageBean.Carousel) obj).title);
                    // Routed to this adapter's onClick, where the iv_showView case forwards it to
                    // MyClicker.
                    iv_showView.setOnClickListener(NewsAdapter.this);
                }

                @Override
                public void onStateChange(int index) {
                    // index is a position in photoList, which matches the slides because bind adds
                    // them in list order.
                    tv_news_title.setText(photoList.get(index).title);
                    dv_dotView.setChecked(index);
                }
            });
        }
    }

    private View photoView;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        // Each type-0 call wraps the same photoView, so the header can have only one holder.
        if (i == 0) {
            v = photoView;
        } else {
            // Every news row comes from one layout that contains all sections; binding toggles
            // which ones show.
            v = inflater.inflate(R.layout.item_homepage_news, null);
        }

        return new ViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 0; all news rows share type -1 and one holder pool, which is
        // why bind resets every section first.
        int viewType = -1;
        switch (position) {
            case 0:
                viewType = 0;
                break;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // One extra position for the header, so an empty news list still shows the carousel.
        return list.size() + 1;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (position == 0) {//轮播图片
            // Clearing and stopping first keeps slides from piling up when the header is bound
            // again.
            showView.clear();
            showView.stopPlay();
            // With no slides the carousel is emptied and the title bar hidden below.
            if (photoList == null) {
                return;
            }
            // Slides are added in list order so onStateChange can index photoList directly.
            for (int i = 0; i < photoList.size(); i++) {
                showView.add(photoList.get(i));
            }
            if (photoList.size() != 0) {
                rl_title_bg.setVisibility(View.VISIBLE);
            } else {
                rl_title_bg.setVisibility(View.GONE);
            }
            showView.notifyDataSetChanged();
            // One dot per slide.
            dv_dotView.setDotNum(photoList.size());
            // Auto-play restarts with 3000 as its interval argument.
            showView.startPlay(3000);
        } else {
            // A recycled holder may carry any earlier row's layout, so every section starts
            // hidden.
            holder.rl_video.setVisibility(View.GONE);
            holder.news_showView.setVisibility(View.GONE);
            holder.ll_news.setVisibility(View.GONE);
            holder.rl_single.setVisibility(View.GONE);
            holder.ll_new_photos.setVisibility(View.GONE);
            holder.rl_video.setVisibility(View.GONE);
            // A big-image ("4") row changes these too; restore the layout's values.
            holder.tv_title.setTextSize(16);
            holder.tv_comment.setVisibility(View.VISIBLE);
            holder.iv_news_2.setVisibility(View.VISIBLE);
            holder.iv_news_3.setVisibility(View.VISIBLE);
            // Back to width 0 and 80 dp converted to pixels by Tools.dip2px, undoing the 180 dp
            // full-width size a type "4" row sets.
            holder.iv_news_1.getLayoutParams().width = 0;
            holder.iv_news_1.getLayoutParams().height = Tools.dip2px(context, 80);

            //各个新闻设置监听，携带条目位置信息
            holder.ll_item.setTag(position);
            // The tag is the adapter position, so the news index is tag − 1; onClick passes the
            // row on with code 0.
            holder.ll_item.setOnClickListener(this);
            //取出每条数据，设置显示信息
            news = list.get(position - 1);
            // newtime is a count of seconds as text and is multiplied by 1000 for milliseconds,
            // e.g. "1500000000" becomes 1500000000000; non-numeric text throws
            // NumberFormatException.
            String time = TimeUtils.showDynamicTime(Long.parseLong(news.newtime) * 1000);
            holder.tv_title.setText(news.title);
            holder.tv_source.setText(news.source);
            holder.tv_time.setText(time);
            holder.tv_comment.setText(news.number + "评");
            // "0" gives the unread colour and "1" the deep gray; any other value leaves the colour
            // the recycled view last had.
            if (news.baowse.equals("0")) {
                holder.tv_title.setTextColor(context.getResources().getColor(unreadColor));
            } else if (news.baowse.equals("1")) {
                holder.tv_title.setTextColor(context.getResources().getColor(R.color.text_gray_deep));
            }

            // An unlisted type leaves every section hidden after the reset above, though the texts
            // are still set.
            switch (news.type) {
                case "1"://文字新闻
                    holder.rl_video.setVisibility(View.GONE);
                    holder.news_showView.setVisibility(View.GONE);
                    // The image count picks the layout: none shows text only, one shows the
                    // single-image block, two or more show the image strip.
                    if (news.img.size() == 0) {
                        holder.ll_news.setVisibility(View.VISIBLE);
                        holder.rl_single.setVisibility(View.GONE);
                        holder.ll_new_photos.setVisibility(View.GONE);
                    } else if (news.img.size() == 1) {//单张图片新闻
                        holder.ll_news.setVisibility(View.GONE);
                        holder.rl_single.setVisibility(View.VISIBLE);
                        holder.tv_single_title.setText(news.title);
                        if (news.baowse.equals("0")) {
                            holder.tv_single_title.setTextColor(context.getResources().getColor(unreadColor));
                        } else if (news.baowse.equals("1")) {
                            holder.tv_single_title.setTextColor(context.getResources().getColor(R.color.text_gray_deep));
                        }
                        holder.tv_single_source.setText(news.source);
                        holder.tv_single_time.setText(time);
                        holder.tv_single_comment.setText(news.number + "评");
                        bitmapUtils.display(holder.iv_single_photo, news.img.get(0));
                    } else {//多张图片新闻
                        holder.ll_news.setVisibility(View.VISIBLE);
                        holder.rl_single.setVisibility(View.GONE);
                        holder.ll_new_photos.setVisibility(View.VISIBLE);
                        // With exactly two images the third slot is cleared; with three or more
                        // only the first three are shown.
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
                // A video row shows the video block inside ll_news, with the cover image over the
                // video until play is tapped.
                case "2"://视频新闻
                    holder.ll_news.setVisibility(View.VISIBLE);
                    holder.rl_single.setVisibility(View.GONE);
                    holder.rl_video.setVisibility(View.VISIBLE);
                    holder.news_showView.setVisibility(View.GONE);
                    holder.ll_new_photos.setVisibility(View.GONE);

                    // news.video is appended to a fixed base address to form the stream URI.
                    Uri uri = Uri.parse("http://media.example/upload/" + news.video);
                    // The shared controller is attached and kept hidden, so playback is driven by
                    // the play button and taps on the video block.
                    holder.news_video.setMediaController(mediaco);
                    holder.news_video.setVideoURI(uri);
                    mediaco.setVisibility(View.GONE);
                    mediaco.setMediaPlayer(holder.news_video);
                    // The cover uses the first image, so a video item needs at least one image or
                    // get(0) throws IndexOutOfBoundsException.
                    bitmapUtils.display(holder.cover, news.img.get(0));
                    holder.cover.setVisibility(View.VISIBLE);
                    holder.news_video.requestFocus();

                    // The play button appears only once the video is prepared.
                    holder.news_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            holder.iv_player.setVisibility(View.VISIBLE);
                        }
                    });

                    // Starting playback hides both the cover and the play button; a hidden button
                    // is what marks the video as playing below.
                    holder.iv_player.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.news_video.start();
                            holder.cover.setVisibility(View.GONE);
                            holder.iv_player.setVisibility(View.GONE);
                        }
                    });
                    // A tap on the video block pauses only while playing, that is while the play
                    // button is hidden, and shows the button again.
                    holder.rl_video.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.iv_player.getVisibility() == View.GONE) {
                                holder.news_video.pause();
                                holder.iv_player.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // After playback ends the cover and play button return, so the next tap on
                    // play starts the video again.
                    holder.news_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            holder.news_video.resume();
                            holder.cover.setVisibility(View.VISIBLE);
                            holder.iv_player.setVisibility(View.VISIBLE);
                        }
                    });
                    //播放出错时提示，返回true表示错误已处理
                    holder.news_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Returning true marks the error as handled, so the completion
                            // listener is not called for it.
                            Log.e("TAG", "url == " + uri);
                            ToastUtil.makeShortText(context, "视频播放出错");
                            return true;
                        }
                    });
                    break;
                // The in-row carousel is only made visible here; no slides are added to it in this
                // method.
                case "3"://轮播新闻
                    holder.ll_news.setVisibility(View.VISIBLE);
                    holder.rl_single.setVisibility(View.GONE);
                    holder.rl_video.setVisibility(View.GONE);
                    holder.news_showView.setVisibility(View.VISIBLE);
                    holder.ll_new_photos.setVisibility(View.GONE);
                    break;

                // A big-image row enlarges the title to 20, hides the comment count, and shows
                // only the first image at full width.
                case "4"://大图新闻
                    holder.rl_video.setVisibility(View.GONE);
                    holder.news_showView.setVisibility(View.GONE);
                    holder.tv_title.setTextSize(20);
                    holder.tv_comment.setVisibility(View.GONE);
                    if (news.img.size() == 0) {
                        holder.ll_news.setVisibility(View.VISIBLE);
                        holder.rl_single.setVisibility(View.GONE);
                        holder.ll_new_photos.setVisibility(View.GONE);
                    } else {
                        holder.ll_news.setVisibility(View.VISIBLE);
                        holder.rl_single.setVisibility(View.GONE);
                        holder.ll_new_photos.setVisibility(View.VISIBLE);

                        // The reset near the top of the news branch shows these two again and
                        // restores the first image's size on the next bind.
                        holder.iv_news_2.setVisibility(View.GONE);
                        holder.iv_news_3.setVisibility(View.GONE);
                        ViewGroup.LayoutParams params = holder.iv_news_1.getLayoutParams();
                        params.height = Tools.dip2px(context, 180);
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        // Setting the params back makes the view lay itself out again at the new
                        // size.
                        holder.iv_news_1.setLayoutParams(params);
                        bitmapUtils.display(holder.iv_news_1, news.img.get(0));
                    }

                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id: code 0 for a news row, code 1 for a carousel slide.
        switch (v.getId()) {
            case R.id.ll_item:
                myClicker.myClick(v, 0);
                break;
            case R.id.iv_showView:
                myClicker.myClick(v, 1);
                break;
            case R.id.iv_player:
                VideoView video = (VideoView) v.getTag();
                video.start();
                v.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Looks up every section of a news row once, so each bind only toggles visibility and fills in
     * content.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        CarouselView news_showView;   //轮播图
        RelativeLayout rl_single;     //单张图片
        RelativeLayout rl_video;      //视频布局
        ImageView iv_single_photo;    //单张图片显示
        ImageView iv_news_1;          //多图图片1
        ImageView iv_news_2;
        ImageView iv_news_3;
        ImageView iv_player;          //视频控制播放
        ImageView cover;
        TextView tv_single_title;
        TextView tv_single_source;
        TextView tv_single_time;
        TextView tv_single_comment;   //评论总数
        TextView tv_title;            //新闻标题
        TextView tv_source;           //新闻来源
        TextView tv_time;             //新闻时间
        TextView tv_comment;          //评论总数
        LinearLayout ll_news;         //新闻信息
        LinearLayout ll_new_photos;   //多图显示布局
        LinearLayout ll_item;         //条目布局
        VideoView news_video;         //新闻视频

        public ViewHolder(View itemView) {
            super(itemView);
            news_showView = (CarouselView) itemView.findViewById(R.id.news_showView);
            rl_single = (RelativeLayout) itemView.findViewById(R.id.rl_single);
            rl_video = (RelativeLayout) itemView.findViewById(R.id.rl_video);
            iv_single_photo = (ImageView) itemView.findViewById(R.id.iv_single_photo);
            iv_news_1 = (ImageView) itemView.findViewById(R.id.iv_news_1);
            iv_news_2 = (ImageView) itemView.findViewById(R.id.iv_news_2);
            iv_news_3 = (ImageView) itemView.findViewById(R.id.iv_news_3);
            iv_player = (ImageView) itemView.findViewById(R.id.iv_player);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            tv_single_title = (TextView) itemView.findViewById(R.id.tv_single_title);
            tv_single_source = (TextView) itemView.findViewById(R.id.tv_single_source);
            tv_single_time = (TextView) itemView.findViewById(R.id.tv_single_time);
            tv_single_comment = (TextView) itemView.findViewById(R.id.tv_single_comment);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_source = (TextView) itemView.findViewById(R.id.tv_source);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_comment = (TextView) itemView.findViewById(R.id.tv_comment);
            ll_news = (LinearLayout) itemView.findViewById(R.id.ll_news);
            ll_new_photos = (LinearLayout) itemView.findViewById(R.id.ll_new_photos);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            news_video = (VideoView) itemView.findViewById(R.id.news_video);
        }

    }

}
