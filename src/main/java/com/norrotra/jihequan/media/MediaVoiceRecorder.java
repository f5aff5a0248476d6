/*
 * Records microphone audio into an MPEG-4/AAC file and plays a file back, reporting both through
 * the MediaCallBack given at construction. While recording, a daemon Timer posts message 1 every
 * 100 ms. For each one, the Handler reports the current amplitude scaled to 0 to 10, an mm:ss
 * label and whole seconds, then advances the tenths counter. Playback uses a second Timer that
 * posts message 2 every second, and the Handler counts the given duration down to zero.
 * endRecording and endPlayer each stop only their own side, and neither start method checks the
 * other, so a recording and a playback can run at once.
 */
package com.norrotra.jihequan.media;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description 录音Manager
 */
public class MediaVoiceRecorder implements MediaPlayer.OnCompletionListener {
    private static final String TAG = MediaVoiceRecorder.class.getSimpleName();
    /**
     * 录音更新间隔
     */
    private static final int UPDATE_TIME = 1 * 100;
    /**
     * Recording and playback each have their own timer, and each end method cancels its own.
     */
    private Timer timer;
    private Timer playerTimer;
    /**
     * Null when idle; the Handler checks these before reporting, so a tick queued just before an
     * end call does nothing once the field is cleared.
     */
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    /**
     * 录音用时
     */
    private int timeRecord = 0;
    /**
     * 播放用时
     */
    private int timePlayer = 0;
    /**
     * 回调
     */
    private MediaCallBack callBack = null;
    /**
     * Bound to the Looper of the thread that constructs this object, which must have one;
     * callbacks run there, while the Timers only post messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 更新录音显示
                    if (callBack != null && mRecorder != null) {
                        // getMaxAmplitude returns the peak since the previous call, 0 to 32767, so
                        // the level runs 0 to 10: a peak of 16384 gives 10 * 16384 / 32767.0 =
                        // 5.0002, cast down to 5. The label and seconds are taken before
                        // timeRecord is incremented, so the first tick reports 0.
                        callBack.updateRecorder((int) (10 * mRecorder.getMaxAmplitude() / 32767.0), formatRecorderTime(), timeRecord / 10);
                        timeRecord++;
                    }
                    break;
                case 2:
                    // 更新播放进度
                    if (callBack != null && mPlayer != null && timePlayer > 0) {
                        // Same countdown as the recorder's player ticks: with time 2 the ticks
                        // report 1, then 0, then stop changing.
                        timePlayer--;
                        callBack.updatePlayer(timePlayer);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public MediaVoiceRecorder(MediaCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 开始录音
     *
     * @param fileUrl
     */
    public void startRecorder(String fileUrl) {
        // A new recorder on each call; the setters keep MediaRecorder's required order of source,
        // output format, encoder, then output file before prepare, and the limit is 3,600,000 ms,
        // one hour.
        mRecorder = new MediaRecorder();
        //设置麦克风
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //设置保存文件格式为MP4
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        //设置音频编码方式为AAC
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        //设置录音最大时间长
        mRecorder.setMaxDuration(60 * 60 * 1000);
        mRecorder.setOutputFile(fileUrl);
        try {
            mRecorder.prepare();
            mRecorder.start();
            // Reset only after start succeeds; on any exception the callback gets
            // onServiceFailure, no timer runs, and mRecorder stays set until endRecording releases
            // it.
            timeRecord = 0;
            timer = new Timer(true);
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }, 0, UPDATE_TIME);
        } catch (Exception e) {
            if (callBack != null) {
                callBack.onServiceFailure(e.getMessage());
            }
        }
    }

    /**
     * 结束录音
     */
    public void endRecording() {
        // The timer is cancelled but kept; startRecorder always makes a new one, since a cancelled
        // Timer cannot be scheduled again.
        if (timer != null) {
            timer.cancel();
        }
        if (mRecorder != null) {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
            // example when it is called right after start. The recorder is released either way.
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                if (callBack != null) {
                    callBack.onServiceFailure(e.getMessage());
                }
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * 播放录音
     */
    public void startPlayer(String fileUrl, int time) {
        // The previous playback is reported complete before it is released, so a caller's display
        // for the old clip resets even when another clip starts.
        if (callBack != null) {
            callBack.onPlayComplete();
        }
        // 停止上一次的播放
        endPlayer();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(fileUrl);
            mPlayer.prepare();
            mPlayer.start();
            // 播放时长
            timePlayer = time;
            // 刷新播放进度
            playerTimer = new Timer(true);
            // Ticks every 1000 ms starting at once; not created when any step above throws.
            playerTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }, 0, UPDATE_TIME * 10);
            mPlayer.setOnCompletionListener(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onServiceFailure(e.getMessage());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onServiceFailure(e.getMessage());
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onServiceFailure(e.getMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onServiceFailure(e.getMessage());
            }
        }
    }

    /**
     * 播放结束-停止播放
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // endPlayer runs first, so mPlayer is already null when the callback runs and later
        // progress ticks are ignored.
        endPlayer();
        if (callBack != null) {
            callBack.onPlayComplete();
        }
    }

    /**
     * 停止播放录音
     */
    public void endPlayer() {
        // Releases without calling stop, which MediaPlayer allows in any state; unlike
        // startPlayer, this does not report onPlayComplete.
        if (playerTimer != null) {
            playerTimer.cancel();
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * 格式化时间
     *
     * @return
     */
    private String formatRecorderTime() {
        // Builds mm:ss from whole seconds: timeRecord 95 gives 9 s and "00:09", 754 gives 75 s and
        // "01:15", 6000 gives 600 s and "10:00"; the recorder's one-hour limit ends at "60:00".
        StringBuilder sbTime = new StringBuilder();
        int currentTime = timeRecord / 10;
        if (currentTime < 60) {
            if (currentTime < 10) {
                sbTime.append("00:0").append(currentTime);
            } else {
                sbTime.append("00:").append(currentTime);
            }
        } else {
            if (currentTime / 60 < 10) {
                sbTime.append("0").append(currentTime / 60);
            } else {
                sbTime.append(currentTime / 60);
            }
            sbTime.append(":");
            if (currentTime % 60 < 10) {
                sbTime.append("0").append(currentTime % 60);
            } else {
                sbTime.append(currentTime % 60);
            }
        }
        return sbTime.toString();
    }

    /**
     * 回调
     */
    public interface MediaCallBack {

        /**
         * 当录音更新
         *
         * @param level    录音音量
         * @param time     显示的文字
         * @param currTime 当前录音时长
         */
        void updateRecorder(int level, String time, int currTime);

        /**
         * 播放完成
         */
        void onPlayComplete();

        /**
         * 当播放进度更新的回调
         *
         * @param time
         */
        void updatePlayer(int time);

        /**
         * 当出现异常的回调
         *
         * @param message
         */
        void onServiceFailure(String message);
    }
}
