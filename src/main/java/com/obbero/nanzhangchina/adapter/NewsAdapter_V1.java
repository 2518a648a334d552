/*
 * Feeds a RecyclerView whose first row is a carousel header and whose other rows are news items
 * taken from the news list, shifted by one. The header view is inflated once in the constructor
 * along with its carousel, title and dot widgets. Position 0 is bound by refilling that shared
 * carousel from the photo list through the adapter's own fields, not through the holder. News rows
 * show a text-only, single-image, multi-image or video section: all are hidden first, then the one
 * matching the item's type and image count is shown. Clicks on news rows and on carousel images
 * come back to this adapter, which passes them to the MyClicker with a kind code.
 */
package com.obbero.nanzhangchina.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obbero.customview.CarouselView;
import com.obbero.customview.DotView;
import com.obbero.customview.PlayerView;
import com.obbero.nanzhangchina.MyClicker;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.bean.HomepageBean;
import com.obbero.utils.TimeUtils;

import java.util.List;

public class NewsAdapter_V1 extends RecyclerView.Adapter<NewsAdapter_V1.ViewHolder> implements View.OnClickListener {
    /**
     * Carousel items for the header; read when the carousel is filled at position 0 and again when
     * a page change updates the title.
     */
    private List<HomepageBean.Carousel> photoList;
    /**
     * News items for rows 1 onward; row n shows element n - 1.
     */
    private List<HomepageBean.News> list;
    private Context context;
    private MyClicker myClicker;
    /**
     * Last news item bound; onBindViewHolder overwrites it on every news row, so it only means
     * something inside that call.
     */
    private HomepageBean.News news;
    private LayoutInflater inflater;
    /**
     * Single header view for position 0; onCreateViewHolder hands out this same instance for every
     * view of type 0, and the four fields below point into it.
     */
    private View photoView;
    private CarouselView showView;
    private BitmapUtils bitmapUtils;
    private RelativeLayout rl_title_bg;
    private TextView tv_news_title;
    private DotView dv_dotView;
    private MediaController mediaco;

    /**
     * Wires the carousel once. Each carousel page tags its image with the carousel item's fields
     * and routes clicks to this adapter. Each page change updates the header title and the dot
     * indicator.
     */
    public NewsAdapter_V1(final List<HomepageBean.Carousel> photoList, List<HomepageBean.News> list, Context context, MyClicker myClicker) {
        this.photoList = photoList;
        this.list = list;
        this.context = context;
        this.myClicker = myClicker;
        inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);

        mediaco = new MediaController(context);

        photoView = inflater.inflate(R.layout.item_homepage_photo, null);
        showView = (CarouselView) photoView.findViewById(R.id.showView);
        rl_title_bg = (RelativeLayout) photoView.findViewById(R.id.rl_title_bg);
        tv_news_title = (TextView) photoView.findViewById(R.id.tv_news_title);
        dv_dotView = (DotView) photoView.findViewById(R.id.dv_dotView);

        // The carousel setup runs only when the header layout contains the carousel view; the dot
        // view is then used without a check of its own.
        if (showView != null) {
            dv_dotView.setDotGap(14);
            dv_dotView.setDotChoosePadding(-3.5f);
            showView.setResourceId(R.layout.item_showview);
            showView.setCarouselPlan(new CarouselView.CarouselPlan() {
                @Override
                public void onBindViewHolder(View v, Object bean) {
                    ImageView iv_showView = (ImageView) v.findViewById(R.id.iv_showView);
                    // Loads the image asynchronously from the upload base path followed by the
                    // item's image name.
                    bitmapUtils.display(iv_showView, "http://news.example/upload/" + ((HomepageBean.Carousel) bean).img);

                    // The tags, keyed by string resource ids, let the carousel item's data travel
                    // with the clicked view, so the MyClicker can read them from the view it
                    // receives.
                    iv_showView.setTag(R.string.one, ((HomepageBean.Carousel) bean).newId);
                    iv_showView.setTag(R.string.two, ((HomepageBean.Carousel) bean).number);
                    iv_showView.setTag(R.string.three, ((HomepageBean.Carousel) bean).collect);
                    iv_showView.setTag(R.string.three, ((HomepageBean.Carousel) bean).collect);
                    iv_showView.setTag(R.string.four, ((HomepageBean.Carousel) bean).img);
                    iv_showView.setTag(R.string.five, ((HomepageBean.Carousel) bean).title);

                    // Clicks reach onClick, whose iv_showView case reports kind 1.
                    iv_showView.setOnClickListener(NewsAdapter_V1.this);
                }

                @Override
                public void onStateChange(int position) {
                    // The position indexes photoList, the same list the carousel is filled from at
                    // position 0, so the title and the dot follow the visible page.
                    tv_news_title.setText(photoList.get(position).title);
                    dv_dotView.setChecked(position);
                }
            });
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Row 0 gets type 0 (carousel header); every other row gets -1, which onCreateViewHolder
        // treats as a news item.
        int type = -1;
        if (position == 0) {
            type = 0;
        }
        return type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {//轮番图
            // The header holder wraps the shared photoView; its news-row fields are never read,
            // because position 0 binds through the adapter's fields.
            view = photoView;
        } else {//具体的新闻
            view = inflater.inflate(R.layout.item_homepage_news_v1, null);
        }
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder1, final int position) {
        // Holders are recycled, so every section is hidden first and only the one that fits this
        // item is shown again below.
        if (position != 0) {
            holder1.rl_video.setVisibility(View.GONE);
            holder1.news_showView.setVisibility(View.GONE);
            holder1.ll_news.setVisibility(View.GONE);
            holder1.rl_single.setVisibility(View.GONE);
            holder1.ll_new_photos.setVisibility(View.GONE);
            holder1.rl_video.setVisibility(View.GONE);

            // The row's adapter position travels with the view as its tag; onClick reports these
            // rows as kind 0.
            holder1.ll_item.setTag(position);
            holder1.ll_item.setOnClickListener(this);

            // Rows are shifted by one for the header: position 3 binds list.get(2).
            news = list.get(position - 1);

            // newtime is a count of seconds held as text; multiplying by 1000 gives milliseconds,
            // so "1500000000" becomes 1500000000000. A non-numeric value throws
            // NumberFormatException.
            String time = TimeUtils.showDynamicTime(Long.parseLong(news.newtime) * 1000);

            holder1.tv_title.setText(news.title);
            holder1.tv_source.setText(news.source);
            holder1.tv_time.setText(time);
            holder1.tv_comment.setText(news.number + "评");

            // baowse "0" shows the title in black and "1" in deep gray; any other value sets no
            // colour here.
            if (news.baowse.equals("0")) {
                holder1.tv_title.setTextColor(context.getResources().getColor(R.color.text_black));
            } else if (news.baowse.equals("1")) {
                holder1.tv_title.setTextColor(context.getResources().getColor(R.color.text_gray_deep));
            }

            switch (news.type) {
                case "1"://图文
                    holder1.rl_video.setVisibility(View.GONE);
                    holder1.news_showView.setVisibility(View.GONE);
                    // The image count picks the layout. None shows the plain text block, one shows
                    // the single-image block, and two or more show the text block plus the photo
                    // strip.
                    if (news.img.size() == 0) {//无图片
                        holder1.ll_news.setVisibility(View.VISIBLE);
                        holder1.rl_single.setVisibility(View.GONE);
                        holder1.ll_new_photos.setVisibility(View.GONE);
                    } else if (news.img.size() == 1) {//一张图片
                        holder1.ll_news.setVisibility(View.GONE);
                        holder1.rl_single.setVisibility(View.VISIBLE);

                        holder1.tv_single_title.setText(news.title);
                        if (news.baowse.equals("0")) {
                            holder1.tv_single_title.setTextColor(context.getResources().getColor(R.color.text_black));
                        } else if (news.baowse.equals("1")) {
                            holder1.tv_single_title.setTextColor(context.getResources().getColor(R.color.text_gray_deep));
                        }
                        holder1.tv_single_source.setText(news.source);
                        holder1.tv_single_time.setText(time);
                        holder1.tv_single_comment.setText(news.number + "评");
                        bitmapUtils.display(holder1.iv_single_photo, "http://news.example/upload/" + news.img.get(0));
                    } else {//多张图片
                        holder1.ll_news.setVisibility(View.VISIBLE);
                        holder1.rl_single.setVisibility(View.GONE);
                        holder1.ll_new_photos.setVisibility(View.VISIBLE);
                        if (news.img.size() == 2) {
                            bitmapUtils.display(holder1.iv_news_1, "http://news.example/upload/" + news.img.get(0));
                            bitmapUtils.display(holder1.iv_news_2, "http://news.example/upload/" + news.img.get(1));
                            // 第三张位置不显示上一条新闻的图片
                            holder1.iv_news_3.setImageDrawable(null);
                        } else {
                            // Three or more images fill all three slots; any image after the third
                            // is not shown.
                            bitmapUtils.display(holder1.iv_news_1, "http://news.example/upload/" + news.img.get(0));
                            bitmapUtils.display(holder1.iv_news_2, "http://news.example/upload/" + news.img.get(1));
                            bitmapUtils.display(holder1.iv_news_3, "http://news.example/upload/" + news.img.get(2));
                        }
                    }
                    break;
                case "2"://视频
                    // Video items show the text block together with the video section. The player
                    // gets the video path and the first image, so a video item needs at least one
                    // image or img.get(0) throws.
                    holder1.ll_news.setVisibility(View.VISIBLE);
                    holder1.rl_single.setVisibility(View.GONE);
                    holder1.rl_video.setVisibility(View.VISIBLE);
                    holder1.news_showView.setVisibility(View.GONE);
                    holder1.ll_new_photos.setVisibility(View.GONE);

                    Uri.parse("http://news.example/" + news.video);

                    mediaco.setVisibility(View.GONE);
                    holder1.pv_video.setDataSource("http://news.example/upload/" + news.video, "http://news.example/upload/" + news.img.get(0));
                    break;
                default:
                    break;
            }
        } else {

            // Clearing and stopping before re-adding keeps repeated binds of the header from
            // stacking duplicate pages; playback is started again by the call at the end.
            showView.clear();
            showView.stopPlay();

            // With no carousel data the header is emptied and the title background hidden below.
            if (photoList == null)
                return;

            for (int i = 0; i < photoList.size(); i++) {
                showView.add(photoList.get(i));
            }
            // The title background shows only when there is at least one carousel item.
            if (photoList.size() != 0) {
                rl_title_bg.setVisibility(View.VISIBLE);
            } else
                rl_title_bg.setVisibility(View.GONE);

            showView.notifyDataSetChanged();
            // The dot count follows the photo list size, so the positions that onStateChange
            // passes to setChecked stay within it.
            dv_dotView.setDotNum(photoList.size());
            showView.startPlay(3000);
        }
    }


    @Override
    public int getItemCount() {
        // One extra row for the header: 5 news items give 6 rows, and an empty news list still
        // gives the header row.
        return list.size() + 1;
    }

    @Override
    public void onClick(View v) {
        // Both click sources hand MyClicker the view the click fired on, so its tags (the row
        // position, or the carousel data) are what the receiver works with; 0 marks a news row and
        // 1 a carousel image.
        switch (v.getId()) {
            case R.id.ll_item:
                myClicker.myClick(v, 0);//新闻条目监听
                break;
            case R.id.iv_showView:
                myClicker.myClick(v, 1);//轮播图监听
                break;
            default:
                break;
        }
    }


    /**
     * Holds lookups for every section of the news row layout; for the header, the same lookups run
     * on photoView.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CarouselView news_showView;//普通新闻轮播图
        RelativeLayout rl_single;
        RelativeLayout rl_video;
        ImageView iv_single_photo;
        ImageView iv_news_1;
        ImageView iv_news_2;
        ImageView iv_news_3;

        //单张图片
        TextView tv_single_title;
        TextView tv_single_source;
        TextView tv_single_time;
        TextView tv_single_comment;

        TextView tv_title;
        TextView tv_source;
        TextView tv_time;
        TextView tv_comment;

        LinearLayout ll_news;
        LinearLayout ll_new_photos;
        LinearLayout ll_item;

        PlayerView pv_video;



        public ViewHolder(View itemView) {
            super(itemView);

            news_showView = (CarouselView) itemView.findViewById(R.id.news_showView);

            rl_single = (RelativeLayout) itemView.findViewById(R.id.rl_single);
            rl_video = (RelativeLayout) itemView.findViewById(R.id.rl_video);

            iv_single_photo = (ImageView) itemView.findViewById(R.id.iv_single_photo);
            iv_news_1 = (ImageView) itemView.findViewById(R.id.iv_news_1);
            iv_news_2 = (ImageView) itemView.findViewById(R.id.iv_news_2);
            iv_news_3 = (ImageView) itemView.findViewById(R.id.iv_news_3);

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

            pv_video = (PlayerView) itemView.findViewById(R.id.pv_video);
        }
    }
}
