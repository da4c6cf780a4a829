package net.dortatra.sz.player;

/**
 * <p>
 * description:播放器播放过程的监听类
 */

public interface SWMediaPlayerListener {
    /**
     *接收错误
     * @param error
     * @param object
     */
    void onError(int error, Object object);

    /**
     * 缓冲信息
     * @param percent
     * @param object
     */
    void onBuffering(int percent, Object object);

    /**
     * 开始缓冲
     */
    void onPlayStart();

    /**
     * 播放进度回调
     * @param lPlayedDuration
     * @param lTotalDuration
     * @param object
     */
    void onTimeChange(int lPlayedDuration, int lTotalDuration, Object object);

    /**
     * 播到片子结尾
     * @param object
     */
    void onReachEnd(Object object);

    /**
     * 视频尺寸
     * @param width
     * @param height
     * @param object
     */
    void onVideoSizeChanged(int width, int height, Object object);

    /**
     * 播放开始
     * @param object
     */
    void onStarted(Object object);

    /**
     * 播放源更改
     * @param currentSource
     */
    void onSourceChange(int currentSource);
}
