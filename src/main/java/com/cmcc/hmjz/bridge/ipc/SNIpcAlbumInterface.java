/*
 * Contract for the album bridge module: the module name, the promise-based lookup, listing,
 * download and delete calls, and the path helpers for per-device screenshot, video and thumbnail
 * folders. Parameters here are named userId, clientId, dsn, while SNIpcAlbum names the same
 * positions userId, devSerial, clientId.
 */
package com.cmcc.hmjz.bridge.ipc;

import com.facebook.react.bridge.Promise;

public interface SNIpcAlbumInterface {
    /**
     * SNIpcAlbum.getName returns this, so it is the name JavaScript uses for the module.
     */
    final String moduleName = "IpcAlbum";
    void getFilePath(String userId, String clientId, String dsn, int type, String fileName,Promise promise);
    void getFilePathInfo(String userId, String clientId, String dsn, int type, String fileName,Promise promise);
    void getImageList(String userId, String clientId, String dsn, Promise promise);
    void getVideoList(String userId, String clientId, String dsn, Promise promise); 
    void generateImageThumbnail(String userId, String clientId, String dsn,String imagePath,Promise promise) ;
    void downloadImageFile(String userId, String clientId, String dsn,String url, String target,Promise promise);
    void downloadVideoFile(String userId, String clientId, String dsn,String url, String target,Promise promise);
    void deleteFile(String path,Promise promise);
    String getVideoPath(String userId, String clientId, String dsn);
    String getImagePath(String userId, String clientId, String dsn);
    String getImageThumbnailPath(String userId, String clientId, String dsn);
    String getImageThumbnailPath(String imgPath);
    String getVideoThumbnailByVideoPath(String videoPath);
}
