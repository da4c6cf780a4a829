/*
 * Declares the promise-based start and stop recorder calls that SNIpcRecorderModule exposes to
 * JavaScript as IpcRecorderModule.
 */
package com.cmcc.hmjz.bridge.ipc.recorderModules;

import com.facebook.react.bridge.Promise;

@Deprecated
public interface SNIpcRecorderModuleInterface {


    String moduleName = "IpcRecorderModule";

    /**
     * @param folderPath 文件夹目录
     * @param type       配置服务器类型
     */
    void startRecorder(String folderPath, String type, Promise promise);


    /**
     * 停止音频录制
     */
    void stopRecorder(Promise promise);
}
