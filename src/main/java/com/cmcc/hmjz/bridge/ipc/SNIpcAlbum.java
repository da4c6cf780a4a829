/*
 * React Native module, registered under the name from SNIpcAlbumInterface, that manages per-device
 * screenshot and video files in local storage. Every folder comes from getPath, which appends
 * "shotScreen" or "video" (plus "Thumbnail" for thumbnails) to the device path from
 * LocalCacheHelper. Download methods fetch a URL into these folders through BaseRequest and
 * resolve the promise on success. Video downloads then make a JPEG thumbnail in a parallel
 * videoThumbnail folder. readList lists a folder newest first as maps of name, path, date and
 * size, and for videos adds duration, thumbnail path and start and end times.
 */
package com.cmcc.hmjz.bridge.ipc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.cmcc.hmjz.help.LocalCacheHelper;
import com.cmcc.hmjz.utils.Logger;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import net.dortatra.app.sdk.net.BaseRequest;
import net.dortatra.app.sdk.net.IDownloadCallBack;
import net.dortatra.sz.player.SWMediaPlayer;
import net.dortatra.sz.player.SWPlayerOtherListener;

public class SNIpcAlbum extends ReactContextBaseJavaModule implements SNIpcAlbumInterface{
 
  /**
   * readList leaves out files shorter than this many bytes.
   */
  final int ERROR_FILE_SIZE = 100;
  
  @Override
  public String getName() {
    return moduleName;
  }

  public SNIpcAlbum() {
    super();
  }

  public SNIpcAlbum(ReactApplicationContext reactContext) {
    super(reactContext);
  }


  @Deprecated
  @ReactMethod
  public void getFilePath(String userId, String clientId, String dsn, int type, String fileName,Promise promise) {
    // type 1 selects the video folder and any other value the screenshot folder. The arguments
    // userId, clientId, dsn fill getPath's userId, devSerial, clientId positions in that order.
    boolean isVideo = type == 1 ? true : false;
    String path = "";
    if (isVideo) {
      path = getVideoPath(userId, clientId, dsn);
    }else{
      path = getImagePath(userId, clientId, dsn);
    }
    File fl = new File(path);
    if (!fl.exists()) {
      fl.mkdirs();
    }
    // The folder path already ends with a separator, so fileName is appended directly, e.g.
    // ".../video/" plus "a.ts".
    promise.resolve(path + fileName);
  }

  @ReactMethod
  public void getFilePathInfo(String userId, String clientId, String dsn, int type, String fileName,Promise promise) {
    boolean isVideo = type == 1 ? true : false;
    String path = "";
    if (isVideo) {
      path = getVideoPath(userId, clientId, dsn);
    }else{
      path = getImagePath(userId, clientId, dsn);
    }
    File fl = new File(path);
    if (!fl.exists()) {
      fl.mkdirs();
    }
    String filePath = path + fileName;
    // Only the folder is created; the file itself is only checked, never created.
    boolean isExists = (new File(filePath)).exists();
    WritableMap resultData = Arguments.createMap();
    resultData.putString("path",filePath);
    resultData.putBoolean("exists",isExists);
    promise.resolve(resultData); 
  }

   @ReactMethod
  public void getImageList(String userId, String devSerial, String clientId, Promise promise) {
    readList(false,userId,devSerial,clientId,promise);
  }

   @ReactMethod
  public void getVideoList(String userId, String devSerial, String clientId, Promise promise) {
    readList(true,userId,devSerial,clientId,promise);
  }

  @ReactMethod
  public void generateImageThumbnail(String userId, String devSerial, String clientId,String imagePath, Promise promise) {
    promise.resolve(true);
  }

  @ReactMethod
  public void downloadImageFile(String userId, String devSerial, String clientId,String url, String targetName, Promise promise){
    String path = getImagePath(userId,devSerial,clientId);
    download(url,path,targetName,null,promise);
  }
  @ReactMethod
  public void downloadVideoFile(String userId, String devSerial, String clientId,String url, String targetName, Promise promise){
    String path = getVideoPath(userId,devSerial,clientId);
    // After a successful download this callback receives the local path and builds the thumbnail.
    // The promise has already resolved by then, so the caller does not wait for the thumbnail.
    download(url,path,targetName,new ICallback(){
      @Override
      public void callback(String param) {
        createVideoThumbnailImg(param);
      }
    },promise);
  }

  private void createVideoThumbnailImg(String path ){
    // e.g. ".../video/cam_1.ts" maps to ".../videoThumbnail/cam_1.jpeg". If that JPEG already
    // exists, no capture is started.
    String imgPath = getVideoThumbnailByVideoPath(path);
    File imgFile = new File(imgPath);
    if(imgFile.exists()){
      return;
    }
    Logger.d("下载成功,视频是否存在:=" + (new File(path).exists()) );
    Logger.d("下载成功,path:=" + path );
    Logger.d("下载成功,imgPath:=" + imgPath );
    if(!imgFile.getParentFile().exists()){
      imgFile.getParentFile().mkdirs();
      Logger.d("创建文件夹,file.getParentFile().mkdirs()" + imgFile.getParentFile() );
    }
    // The player library captures the frame. Success or failure is only logged, so callers cannot
    // tell whether the thumbnail was written.
    SWMediaPlayer.getVideoThumb(path, imgPath, new SWPlayerOtherListener(){
      @Override
      public void OnSuccess(Object val){
        Logger.d("截图成功,path:=" + val );
      }
      @Override
      public void OnError(int code, String str){
        Logger.d("截图失败,reason:=" + str);
      }
    });
  }

  @ReactMethod
  public void deleteFile(String path,Promise promise){
    // A null path counts as already deleted and resolves true.
    if(path == null){
      promise.resolve(true);
      return;
    }
    File file = new File(path);
    // Resolves false when the file is absent, otherwise whatever delete returns.
    promise.resolve(file.exists() ? file.delete(): false);
  }

  public String getVideoThumbnailByVideoPath(String path){
    // Every "video" and every ".ts" substring is replaced, so the thumbnail path mirrors the video
    // path inside the videoThumbnail folder.
    return path.replace("video","videoThumbnail").replace(".ts",".jpeg");
  }

  public String getVideoPath(String userId, String devSerial, String clientId){
    return getPath(userId,devSerial,clientId,true,false);
  }
  public String getImagePath(String userId, String devSerial, String clientId){
    return getPath(userId,devSerial,clientId,false,false);
  }
  public String getImageThumbnailPath(String userId, String devSerial, String clientId){
    return getPath(userId,devSerial,clientId,false,true);
  }
  public String getImageThumbnailPath(String orgimgPath){
    // Swaps the folder name to find a screenshot's thumbnail counterpart.
    return orgimgPath.replace("shotScreen","shotScreenThumbnail");
  }

  /**
   * For example, isVideo false with isThumbnail true gives "shotScreenThumbnail". Only the base
   * device path is created here; the returned subfolder may not exist yet.
   */
  private String getPath(String userId, String devSerial, String clientId,boolean isVideo,boolean isThumbnail){
    String folder = "shotScreen";
    if(isVideo){
      folder = "video";
    }
    if(isThumbnail){
      folder = folder + "Thumbnail";
    }
    String path = LocalCacheHelper.getInstance().get_device_path_sd(userId,devSerial,clientId);
    File fl = new File(path);
    if (!fl.exists()) {
      fl.mkdirs();
    }
    // The device path is joined to the folder name as is, with a separator added only after the
    // folder.
    return path + folder +File.separator;
  }
  private interface ICallback{
    void callback(String param);
  }
  private void download(String url, String  dir, String targetName,ICallback callback,Promise promise){
    IDownloadCallBack downloadCallBack = new IDownloadCallBack(){
      @Override
      public void onSuccess(String localUrl){
        // Resolves with the string "true", not a boolean, before the optional callback runs.
        promise.resolve("true");
        if(callback != null){
          callback.callback(localUrl);
        }
      }

      @Override
      public void onError(Exception e, int errorCode){
        // The rejection message is a small JSON string holding the exception message.
        promise.reject("-1","{\"msg\":\""+e.getMessage() + "\"}");
        e.printStackTrace();
        Logger.d("downloadFail:",e.getMessage() + "url:" + url + " targetName:" + targetName);
      }

      @Override
      public void onProgress(float fraction, long current, long total){

      }
    };
    // The target is dir plus targetName with no separator inserted; folders from getPath already
    // end with one.
    BaseRequest.getInstance().download(url, dir+targetName, downloadCallBack);
  }

  private void readList(boolean isVideo, String userId, String devSerial, String clientId, Promise promise) {
    String videoFileDir = getVideoPath(userId,devSerial,clientId);
    String imageFileDir = getImagePath(userId,devSerial,clientId);
    String fileDir = isVideo ? videoFileDir : imageFileDir;
    File file = new File(fileDir);
    File[] files = file.listFiles();
    // listFiles returns null for a missing or unreadable folder. The empty array makes the promise
    // resolve with an empty list.
    if (files == null) {
      files = new File[]{};
    }
    // newest first
    Arrays.sort(files,(f1,f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
    WritableArray writableArray = Arguments.createArray();
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    if (file.isDirectory() && file.exists()) {
      for (File item : files) {
        // Subdirectories and files under ERROR_FILE_SIZE bytes are skipped.
        if (item.isFile()&& item.exists() && item.length() >= ERROR_FILE_SIZE) {
          String absolutePath = item.getAbsolutePath();
          WritableMap writableMap = Arguments.createMap();
          writableMap.putString("fileName", item.getName());
          writableMap.putString("filePath", absolutePath);
          writableMap.putString("createDate", sdf.format(item.lastModified()));
          writableMap.putInt("size", (int)item.length());
          // A clientId of "0" selects the older file-name scheme for start times.
          boolean oldVersionChannle = "0".equals(clientId);
          String name = item.getName();
          if(isVideo){
            writableMap.putString("thumbnail", getVideoThumbnailByVideoPath(absolutePath));
            int duration = SWMediaPlayer.nativeGetVideoDuration(absolutePath);
            writableMap.putInt("duration",duration);//单位秒
            // 创建视频缩略图
            createVideoThumbnailImg(absolutePath);
            if(oldVersionChannle){
              // Older names carry the start time after the last underscore, e.g. "cam_123.ts"
              // gives "123". The end time is the file's last-modified time in milliseconds.
              String startUTC = name.split("_")[name.split("_").length - 1].replace(".ts","");
              long lastModified = item.lastModified();
              writableMap.putString("startUTC", startUTC);
              writableMap.putString("endUTC", lastModified + "");
            }else{
              try{
                // Newer names carry a millisecond start time in parentheses. For example,
                // "rec(5000).ts" lasting 10 s gives startUTC 5000 and endUTC 15000, and createDate
                // is reformatted from 5000. A name without parentheses or a number throws and
                // keeps the last-modified date without start or end times.
                String startUTC = name.substring(name.indexOf("(") + 1,name.indexOf(")"));
                long start = Long.parseLong(startUTC);
                writableMap.putString("createDate", sdf.format(start));
                writableMap.putString("startUTC", startUTC);
                writableMap.putString("endUTC", start + duration*1000 + "");
              }catch (Exception e){
                e.printStackTrace();
              }               
            }          
          }else{
            if(!oldVersionChannle){
              try{
                // In the newer scheme, screenshots also take createDate from the millisecond value
                // in parentheses. On a parse failure they keep the last-modified date.
                writableMap.putString("createDate", sdf.format(Long.parseLong(name.substring(name.indexOf("(") + 1,name.indexOf(")")))));
              }catch (Exception e){
                e.printStackTrace();
              }              
            }          
          }
          writableArray.pushMap(writableMap);
        }
      }
    }
    promise.resolve(writableArray);
  }

  /**
   * Decodes sourcePath and scales each side to 30%, so 1920x1080 becomes 576x324. It then frees
   * the source bitmap and saves the result as JPEG at targetPath.
   */
  public void getImgThumbnail(String sourcePath,String targetPath){
    Logger.d("getImgThumbnail");
    Bitmap bitmap = BitmapFactory.decodeFile(sourcePath);
    // 缩放比例
    double scale =0.3;
    // 根据图片的尺寸创建新的图片
    int width = (int)(bitmap.getWidth() * scale);
    int height = (int)(bitmap.getHeight() * scale);

    Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
    bitmap.recycle();
    saveBitmap(thumbBitmap,targetPath);
  }
  /**
   * A new file gets its parent folders created first. An existing file is deleted and then written
   * again by the stream at JPEG quality 100. IOExceptions are logged and swallowed.
   */
  public void saveBitmap( Bitmap bitmap,String targetPath) {
    try {
        File imgFile = new File(targetPath);
        if (!imgFile.exists()) {
            imgFile.getParentFile().mkdirs();
            imgFile.createNewFile();
        } else {
            imgFile.delete();
        }
        FileOutputStream out = new FileOutputStream(imgFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
       Logger.d("saveBitmap ok");
    } catch (IOException e) {
      e.printStackTrace();
       Logger.d("saveBitmap fail");
    }
}
}
