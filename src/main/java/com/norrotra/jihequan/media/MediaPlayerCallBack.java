package com.norrotra.jihequan.media;

/**
 * Listener for MediaVoicePlayer. updateProgress receives the seconds remaining, counted down once
 * per second from the duration passed to startPlayer.
 */
public interface MediaPlayerCallBack {
    /**
     * 开始下载
     */
    void onDownloadStart();

    /**
     * 下载完成
     */
    void onDownloadComplete();

    /**
     * 更新播放进度
     *
     * @param time
     */
    void updateProgress(int time);

    /**
     * 播放结束
     */
    void onPlayComplete();

    /**
     * 播放失败
     *
     * @param message
     */
    void onPlayFailure(String message);
}
