/*
 * Shows a video's first frame and duration as a cover, then plays the video on a SurfaceView when
 * the view is tapped. Once dataSource is set, each measure pass before a thumbnail exists starts a
 * background thread. That thread extracts a frame and the duration, then posts message 1 so
 * PlayerHandler updates the cover on the main thread. Taps do nothing but toast until the
 * thumbnail exists. After that, a tap creates and asynchronously prepares a MediaPlayer, pauses
 * it, resumes it or rebuilds it. onPrepared starts playback and a 500 ms Timer whose message 2
 * refreshes the position text. Detaching stops the timer and releases the player.
 */
package com.obbero.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obbero.nanzhangchina.R;
import com.obbero.utils.ToastUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerView extends RelativeLayout implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener {

    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    private MediaPlayer player;
    private String dataSource;
    private ImageView preview;
    private ImageView play;
    private Bitmap previewBmp;
    private BitmapUtils bitmapUtils;
    /**
     * Cleared when the surface is destroyed.
     */
    private boolean isRun = false;
    private boolean isCreated = false;
    private int width;
    private int height;
    private int bgColor = 0xFF000000;
    private String cover;
    private TextView duration;
    private TextView current;
    private Timer timer;
    /**
     * Duration in milliseconds as the text the retriever returned; the background thread writes it
     * and handler message 1 reads it.
     */
    String time;
    private PlayerHandler handler;
    private Context context;
    /**
     * Playback position in milliseconds saved on pause; a positive value tells the next tap to
     * resume rather than rebuild the player.
     */
    private int pauseTime = 0;

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        bitmapUtils = new BitmapUtils(context);
        init();
    }

    public PlayerView(Context context) {
        // Chains to the three-argument constructor, which is the one that calls init.
        this(context,null);
        this.context = context;
        bitmapUtils = new BitmapUtils(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        this.context = context;
        bitmapUtils = new BitmapUtils(context);
    }

    public void init(){
        // Created on the constructing thread, so messages sent from the thumbnail thread and the
        // Timer are handled there, where the child views may be touched.
        handler = new PlayerHandler(getContext());
        addView(LayoutInflater.from(getContext()).inflate(R.layout.default_player_view, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        preview = (ImageView) findViewById(R.id.preview);
        play = (ImageView) findViewById(R.id.play);
        duration = (TextView) findViewById(R.id.duration);
        current = (TextView) findViewById(R.id.current);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TAG","click");
                // A non-null thumbnail is the signal that the data source was readable, so
                // playback is refused until it exists.
                if (previewBmp != null) {
                    surfaceView.setVisibility(VISIBLE);
                    preview.setVisibility(INVISIBLE);
                    if (player == null) {
                        initPlayer();
                        play.setVisibility(GONE);
                    } else {
                        if (player.isPlaying()) {
                            pauseTime = player.getCurrentPosition();
                            player.pause();
                            play.setVisibility(VISIBLE);
                        } else {
                            // A pause taken exactly at position 0 counts as no pause, so that tap
                            // takes the rebuild branch below.
                            if (pauseTime>0) {
                                player.start();
                                // start comes before seekTo, so playback resumes at the saved
                                // position from the paused state.
                                player.seekTo(pauseTime);
                                pauseTime = 0;
                                play.setVisibility(GONE);
                            }else {
                                // Finished, still preparing or failed: a new player is prepared and
                                // onPrepared starts it from the beginning.
                                player.release();
                                player = null;
                                initPlayer();
                                play.setVisibility(GONE);
                            }
                        }
                    }
                }else {
                    ToastUtil.makeShortText(context,"视频加载中");
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The size is captured only for the first surface; later recreations keep the original
        // width and height.
        if (!isCreated) {
            width = getWidth();
            height = getHeight();
            isCreated = true;
        }
    }

    private void initPlayer() {
        // The player is only ever built once per null, so callers release and null it first to get
        // a fresh one.
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            try {
                // The surface may not exist yet; a failure here is only logged and the player is
                // still prepared.
                player.setDisplay(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dataSource != null) {
                try {
                    player.setDataSource(getContext(), Uri.parse(dataSource));
                    // Preparation finishes later in onPrepared, which is what actually starts
                    // playback; with no dataSource nothing is prepared and playback never starts.
                    player.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public void setDataSource(String path, String cover) {
        dataSource = path;
        this.cover = cover;
        Log.e("TAG","cover = " + cover);

    }

    private void showPreview() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("TAG","run");
                if (getMeasuredWidth()>0) {
                    // Height 0 asks createVideoThumbnail to derive it from the frame's aspect
                    // ratio; without a measured width, 1000 pixels is used.
                    previewBmp = createVideoThumbnail(dataSource, getMeasuredWidth(), 0);
                }else {
                    previewBmp = createVideoThumbnail(dataSource, 1000, 0);
                }
                if (previewBmp == null) {
                    return;
                }
                // The view's height is set from the thumbnail's aspect ratio, e.g. a 720-wide view
                // with a 1280x720 thumbnail gets 720*720/1280 = 405.
                setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * previewBmp.getHeight() / previewBmp.getWidth());
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * 获取视频缩略图
     *
     * @param url    视频的url
     * @param width  指定输出视频缩略图的宽度
     * @param height 指定输出视频缩略图的高度度
     * @return 指定大小的视频缩略图
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private Bitmap createVideoThumbnail(String url, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // From API 14 the overload with a header map (empty here) is used, which also
                // accepts network URLs.
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
             bitmap = retriever.getFrameAtTime();
            // Duration arrives as milliseconds in text form; getTime formats it later.
            time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Log.e("TAG",time);
        }
        catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        }
        finally {
            try {
                retriever.release();
            }
            catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }

        // A failed extraction ends up here with no frame, so the caller gets null and the cover is
        // never shown.
        if (bitmap == null) return null;

        // 未指定的一边按视频原始比例计算
        int thumbWidth = width;
        if (width<=0){
            // A non-positive width is derived from the given height instead.
            thumbWidth = bitmap.getWidth()*height / bitmap.getHeight();
        }
        if (height<=0){
            // Example: a 1920x1080 frame at width 720 gives height 1080*720/1920 = 405.
            height = bitmap.getHeight()*width / bitmap.getWidth();
        }

        // extractThumbnail scales and center-crops to the target size; OPTIONS_RECYCLE_INPUT
        // recycles the original full frame.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, thumbWidth, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Once a thumbnail exists, measuring no longer starts extraction threads.
        if (previewBmp != null) {
            return;
        }
        if (dataSource != null) {
            showPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isRun = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player holds the decoder until it is released; a later click makes a new one.
        stopTimer();
        if (player != null) {
            player.release();
            player = null;
            pauseTime = 0;
        }
    }

    public void startTimer(){
        Log.e("TAG","start time");
        if (timer == null){
            // A java.util.Timer cannot schedule again after cancel, so a fresh one is made each
            // time.
            timer = new Timer();
        }
        else {
            timer.cancel();
            timer = new Timer();
        }
        // The first tick comes after 500 ms and then every 500 ms; the task only posts to the
        // handler because Timer threads must not touch views.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
            }
        },500,500);
    }

    public void stopTimer(){
        if (timer !=  null) {
            // The cancelled Timer stays referenced; startTimer replaces it with a new one on the
            // next start.
            timer.cancel();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        player.start();
        startTimer();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopTimer();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion next, which stops the position
        // timer.
        return false;
    }

    /**
     * Formats a millisecond string as mm:ss, or hh:mm:ss from one hour up. For example, 95000
     * gives 01:35 and 3725000 gives 01:02:05; null gives 0, and non-numeric text throws
     * NumberFormatException.
     */
    public String getTime(String time){
        String str;
        if (time != null) {
            long c = Long.parseLong(time);
            if (c>=3600000) {
                str = String.format("%02d:%02d:%02d", c / 3600000, c % 3600000 / 60000, c % 60000 / 1000);
            }else {
                str = String.format("%02d:%02d", c/60000,c % 60000 / 1000);
            }
        } else {
            str = "0";
        }

        return str;
    }

    public class PlayerHandler extends Handler{

        private WeakReference<Context> context;

        public PlayerHandler(Context context){
            this.context = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("TAG","handle ing");
            switch (msg.what){
                case 1:
                    // Message 1 comes from the thumbnail thread once previewBmp and time are both
                    // set.
                    preview.setImageBitmap(previewBmp);
                    duration.setText(getTime(time));
                    break;
                case 2:
                    // Message 2 arrives every 500 ms from startTimer and shows the playback
                    // position.
                    // One still queued when the player was released finds no player.
                    if (player == null) {
                        break;
                    }
                    current.setText(getTime(player.getCurrentPosition()+""));
                    break;
            }
        }
    }
}
