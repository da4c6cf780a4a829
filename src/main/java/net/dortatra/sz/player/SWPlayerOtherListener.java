package net.dortatra.sz.player;

/**
 * Callback pair: OnError gives a code and path, OnSuccess an object.
 */
public interface SWPlayerOtherListener {

    /**
     * 错误回调
     * @param errorCode
     * @param path
     */
    void OnError(int errorCode, String path);

    /**
     * 成功获取信息回调
     * @param object
     */
    void OnSuccess(Object object);

}
