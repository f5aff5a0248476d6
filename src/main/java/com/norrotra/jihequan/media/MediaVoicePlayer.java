/*
 * Plays remote voice recordings one at a time through a single shared MediaPlayer. Each URL is
 * downloaded once, and later requests for it replay the local file. startPlayer first ends any
 * current playback and bumps the request counter. It then either plays a cached local path or
 * starts a download; the download's success callback caches the path and plays it only if no newer
 * request came in meanwhile. Once playback starts, a daemon Timer posts a message every second and
 * the Handler counts the given duration down to zero through updateProgress. Natural completion, a
 * new startPlayer call or an outside endPlayer call all run endPlayer, which reports
 * onPlayComplete, cancels the timer and resets position to -1.
 */
package com.norrotra.jihequan.media;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.HttpALiYun;
import com.norrotra.jihequan.http.manager.ManagerCallBack;
import com.norrotra.jihequan.utils.StorageDirectory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MediaVoicePlayer implements MediaPlayer.OnCompletionListener {
    private static final String TAG = MediaVoicePlayer.class.getSimpleName();
    /**
     * 进度更新间隔为1秒
     */
    private static final int UPDATE_TIME = 1 * 1000;
    /**
     * 更新播放时间
     */
    private static final int CODE_UPDATE_PROGRESS = 0x03;
    /**
     * 播放失败
     */
    private static final int CODE_PLAY_FAILURE = 0x04;
    /**
     * Single shared instance, created on the first getInstance call; every later call returns this
     * same object, so its cache, callback and player are shared by all callers.
     */
    private static MediaVoicePlayer mediaVoicePlayer = null;
    /**
     * Progress timer of the current playback; each successful playMeida replaces it, and endPlayer
     * cancels and clears it.
     */
    private Timer timer;
    /**
     * 播放用时
     */
    private int timePlayer = 0;
    /**
     * 回调
     */
    private MediaPlayerCallBack callBack = null;
    /**
     * Created here; endPlayer releases and nulls it only when it was playing, in which case
     * playMeida builds a new one, otherwise the existing player is reset and reused.
     */
    private MediaPlayer mPlayer = new MediaPlayer();
    /**
     * 缓存的语音，用于重复播放
     */
    private List<MediaCache> mediaCache = new ArrayList<MediaCache>();
    /**
     * 当前执行的索引
     */
    private int position = -1;
    /**
     * Counts the plays asked for, so a download plays only if no later play was asked for meanwhile.
     */
    private int request = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so
     * getInstance must first run on a thread with a Looper; the callbacks below then run on that
     * thread, not on the Timer thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_UPDATE_PROGRESS:
                    // 更新播放进度
                    if (callBack != null && mPlayer != null && timePlayer > 0) {
                        // Counts down once per tick and stops at zero: with time 3, the immediate
                        // first tick reports 2, then 1, then 0, and later ticks change nothing.
                        timePlayer--;
                        callBack.updateProgress(timePlayer);
                    }
                    break;
                case CODE_PLAY_FAILURE:
                    if (callBack != null) {
                        // msg.obj is the failure text passed by the download callback;
                        // String.valueOf turns a null message into the text "null".
                        callBack.onPlayFailure(String.valueOf(msg.obj));
                    }
                    break;
            }
        }
    };

    public static MediaVoicePlayer getInstance() {
        if (mediaVoicePlayer == null) {
            mediaVoicePlayer = new MediaVoicePlayer();
        }
        return mediaVoicePlayer;
    }

    private MediaVoicePlayer() {

    }

    private Object readResolve() {
        return mediaVoicePlayer;
    }

    /**
     * 开始播放录音
     *
     * @param fileUrl  录音文件
     * @param position 位置
     * @param time     播放时长
     * @param callBack 回调
     */
    public void startPlayer(String fileUrl, final int position, final int time, MediaPlayerCallBack callBack) {
        // 停止播放
        endPlayer();
        // 记录当前操作位置
        this.position = position;
        request++;
        // 取缓存的路径
        final int index = indexOfCache(fileUrl);
        // The callback is replaced only after endPlayer ran, so the onPlayComplete from stopping
        // the old clip goes to the previous caller's callback, not to this one.
        this.callBack = callBack;
        if (index != -1 && index < mediaCache.size()) {
            // Cache hit: plays the stored local file with the duration passed now, not the time
            // stored in the cache entry.
            playMeida(mediaCache.get(index).getLoaclUrl(), time);
        } else {
            // Cache miss: nothing plays until the download finishes, and position already holds
            // the new value meanwhile.
            downLoadUrl(fileUrl, time);
        }
    }

    /**
     * Index handed to the last startPlayer, or -1 once endPlayer has run, including after natural
     * completion.
     */
    public int getPosition() {
        return position;
    }

    /**
     * 是否正在播放
     *
     * @return
     */
    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * 下载文件
     */
    private void downLoadUrl(final String fileUrl, final int time) {
        // Directory handed to the download; the callback's returnContent is then used as the
        // playable local path.
        String targetUrl = StorageDirectory.getVoicePath();
        if (callBack != null) {
            callBack.onDownloadStart();
        }
        // Snapshot of the request counter for this download, compared again in both callbacks.
        final int current = request;
        HttpALiYun.getInstance(MyApplication.mContext).downLoadFile(fileUrl, targetUrl, new ManagerCallBack<String>() {

            @Override
            public void onSuccess(String returnContent) {
                super.onSuccess(returnContent);
                // Cached even when the request is stale, so a later startPlayer for the same URL
                // plays at once; two overlapping downloads of one URL add two entries, and
                // indexOfCache finds the first.
                mediaCache.add(new MediaCache(fileUrl, returnContent, time));
                if (current == request) {
                    playMeida(returnContent, time);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                if (current == request) {
                    Message.obtain(handler, CODE_PLAY_FAILURE, msg).sendToTarget();
                }
            }
        });
    }

    /**
     * 是否存在缓存
     *
     * @return -1 不存在
     */
    private int indexOfCache(String fileUrl) {
        // Linear scan by exact string match on the remote URL; returns the first matching index.
        for (int i = 0; i < mediaCache.size(); i++) {
            if (mediaCache.get(i).getFileUrl().equals(fileUrl)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 播放录音
     */
    private void playMeida(String fileUrl, final int time) {
        // Called on cache hits too, so a caller sees onDownloadComplete before every playback
        // attempt.
        if (callBack != null) {
            // 下载完成
            callBack.onDownloadComplete();
        }
        // 重置播放器对象
        if (mPlayer == null) {
            // mPlayer is null here only after endPlayer released a playing player; otherwise reset
            // returns the kept player to its idle state so setDataSource is allowed again.
            mPlayer = new MediaPlayer();
        } else {
            mPlayer.reset();
        }
        try {
            mPlayer.setDataSource(fileUrl);
            // prepare runs synchronously, so this call blocks until the player is ready to start.
            mPlayer.prepare();
            mPlayer.start();
            // 播放时长
            timePlayer = time;
            // 刷新播放进度
            timer = new Timer(true);
            // The first tick fires at once and then every second; if setDataSource, prepare or
            // start throws, this timer is never created.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    Message.obtain(handler, CODE_UPDATE_PROGRESS).sendToTarget();
                }
            }, 0, UPDATE_TIME);
            mPlayer.setOnCompletionListener(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onPlayFailure(e.getMessage());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onPlayFailure(e.getMessage());
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onPlayFailure(e.getMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onPlayFailure(e.getMessage());
            }
        }
    }

    /**
     * 播放结束-停止播放
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // At natural end the player is no longer playing, so endPlayer keeps it for reuse and only
        // reports completion, cancels the timer and clears position.
        endPlayer();
    }

    /**
     * 停止播放录音
     */
    public void endPlayer() {
        if (callBack != null) {
            callBack.onPlayComplete();
        }
        // The timer is cancelled before the player is stopped, so no new progress ticks are
        // sent.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Only a playing player is stopped and released; a finished or never-started one stays and
        // is reset by the next playMeida.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        // 未在播放录音
        position = -1;
    }

    /**
     * Cache record pairing a remote URL with its downloaded local path and duration; downLoadUrl
     * fills all three through the three-argument constructor.
     */
    public class MediaCache {

        /**
         * 服务器路径
         */
        private String fileUrl;
        /**
         * 本地文件路径
         */
        private String loaclUrl;
        /**
         * 时长
         */
        private int time;

        public MediaCache(String fileUrl) {
            super();
            this.fileUrl = fileUrl;
        }

        public MediaCache(String fileUrl, String loaclUrl, int time) {
            super();
            this.fileUrl = fileUrl;
            this.loaclUrl = loaclUrl;
            this.time = time;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getLoaclUrl() {
            return loaclUrl;
        }

        public void setLoaclUrl(String loaclUrl) {
            this.loaclUrl = loaclUrl;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

    }

}
