/*
 * A TextureView that hands its surface to an SWMediaPlayer and forwards playback, recording,
 * screenshot and two-way talk commands to it. Results go to JavaScript through RNEvent, tagged
 * with mPlayerTag. When the surface is destroyed, needStart is set, so the next
 * onSurfaceTextureAvailable restarts the stream at mPlayUrl. Talk takes one of two paths:
 * startTalk streams microphone audio over HTTP through IpcTalkTask and RecordHttpUtil, while
 * startTalkV2 delegates to IPCTalkManager. release stops talk before freeing the player.
 */
package com.cmcc.hmjz.bridge.ipc.reactlive;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioRecord;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.cmcc.hmjz.AppContext;
import com.cmcc.hmjz.bridge.ipc.IPCTalkManager;
import com.cmcc.hmjz.bridge.ipc.SNIpcAlbum;
import com.cmcc.hmjz.bridge.ipc.recorderModules.RecordHttpUtil;
import com.cmcc.hmjz.utils.Logger;
import com.cmcc.hmjz.utils.RNEvent;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.dortatra.sz.player.SWMediaPlayer;

public class LiveVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = LiveVideoView.class.getSimpleName();
    /**
     * Null-checked by most methods, which then do nothing; release() sets it back to null.
     */
    protected SWMediaPlayer mMediaPlayer;
    /**
     * Stored by setPlayUrl, read by start() and on surface recreation, and cleared by release().
     */
    protected String mPlayUrl = null;
    /**
     * Added to every event payload so JavaScript can tell which player sent it.
     */
    protected String mPlayerTag = "";
    protected RCTEventEmitter mEventEmitter;

    public LiveVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveVideoView(Context context) {
        this(context, null);
    }

    public LiveVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registers this view for its own surface callbacks, which connect the player to the
        // screen.
        setSurfaceTextureListener(this);
    }

    /**
     * Looping is not supported; this does nothing, and isLooping always reports false.
     */
    public void setLooping(boolean looping) {

    }

    /**
     * Example: left 0.3 and right 0.72 give Math.round(72.0) = 72.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        if (mMediaPlayer == null) {
            return;
        }
        // The player has one level, 0 to 100, as in setMuted: the louder channel's.
        mMediaPlayer.setVolume(Math.round(Math.max(leftVolume, rightVolume) * 100));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.i(TAG, "onSurfaceTextureAvailable");
        // A new Surface wraps each SurfaceTexture, so the player renders into the current one
        // after recreation.
        Surface s = new Surface(surface);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(s);
            // Auto-start happens only after an earlier destroy set needStart. On the first attach
            // needStart is false, so start() must be called explicitly.
            if (!TextUtils.isEmpty(mPlayUrl) && !mMediaPlayer.isPlaySuccess() && needStart) {
                mMediaPlayer.start(mPlayUrl);
                needStart = false;
            }
        }
    }

    /**
     * False until the surface is destroyed; reset once the stream is restarted.
     */
    protected boolean needStart = false;

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.i(TAG, "onSurfaceTextureDestroyed");
        needStart = true;
        // Under the TextureView contract, returning false means the view does not release the
        // SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public boolean isLooping() {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.d("onDetachedFromWindow");
        // Detaching neither stops nor releases the player; release() does the teardown.
        super.onDetachedFromWindow();
        if (mMediaPlayer == null) {
        }
    }

    /**
     * Only stores the URL; playback begins in start() or on a later surface recreation.
     */
    public void setPlayUrl(String url) throws IOException {
        Log.i(TAG, "setPlayUrl url= " + url);
        this.mPlayUrl = url;
    }

    public int getCurrentPosition() {
        if (mMediaPlayer == null) {
            return 0;
        }
        return mMediaPlayer.getCurPos();
    }

    public int getDuration() {
        if (mMediaPlayer == null) {
            return 0;
        }
        return mMediaPlayer.getDuration();
    }

    /**
     * Grabs the current frame with getBitmap and writes it as a quality-100 JPEG. An existing file
     * is left untouched and the call returns false. On success a media-scan broadcast lets the
     * gallery index the file.
     */
    public boolean screenShot(String videoThumbnailPath) {
        Bitmap bitmap = getBitmap();
        boolean isSuccess = false;
        if (bitmap != null) {
            File file = new File(videoThumbnailPath);
            Log.i(TAG, "thread = " + Thread.currentThread().getName() + "   screenShot: file = " + file.getAbsolutePath() + " bitmap width = " + bitmap.getWidth() + " height = " + bitmap.getHeight());
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                try {
                    file.createNewFile();
                    FileOutputStream outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    try {
                        outputStream.flush();
                        outputStream.close();
                        isSuccess = true;
                        Uri uri = Uri.fromFile(file);
                        AppContext.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.e(TAG, "screenShot: bitmap == null  return");
        }
        return isSuccess;
    }

    public boolean isPlaying() {
        if (mMediaPlayer == null) {
            return false;
        }
        return mMediaPlayer.isPlaying();
    }

    public void pause() {
        Log.d(TAG, "pause");
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.pause();
    }

    public void seekTo(int l) {
        if (mMediaPlayer == null) {
            return;
        }
        Log.d(TAG, "mMediaPlayer seekto " + l);
        mMediaPlayer.seek(l);
    }

    public void start() {
        if (mMediaPlayer == null) {
            return;
        }
        if (TextUtils.isEmpty(mPlayUrl) || mMediaPlayer == null) {
            return;
        }
        // Live sources (rtmp or p2p URLs) get smaller cache values and sync enabled; other URLs
        // get larger caches without sync.
        if (mPlayUrl.contains("rtmp:") || mPlayUrl.contains("live?type=p2p")) {
            mMediaPlayer.setCache(100, 100, 100);
            mMediaPlayer.setIsSync(true);
        } else {
            mMediaPlayer.setIsSync(false);
            mMediaPlayer.setCache(200, 500, 1000);
        }

        mMediaPlayer.start(mPlayUrl);


    }

    public void play() {
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.play();
    }

    public void addUrl(String url) {
        Log.i(TAG, "addUrl: url = " + url);
        if (mMediaPlayer == null || TextUtils.isEmpty(url)) {
            Log.e(TAG, "addUrl: error");
            return;
        }
        mMediaPlayer.sourceAdd(url);
    }


    public void setIsDecrypt(boolean isOpen) {
        if (mMediaPlayer == null) {
            Log.e(TAG, "setIsSecret: error");
            return;
        }
        mMediaPlayer.setIsOpenDecrypt(isOpen);
    }

    /**
     * Passes the player straight to IPCTalkManager without the null check used by startTalk.
     */
    public void startTalkV2(String clientId, String server, int ipType) {
        IPCTalkManager.getInstance().startTalk(clientId, server, ipType, mMediaPlayer, mPlayerTag);
    }

    /**
     * Emits onTalk "noMic" when RECORD_AUDIO is not granted. Otherwise it replaces any running
     * talk task, re-creates the AudioRecord if it is uninitialized, and starts a task whose
     * buffers RecordHttpUtil posts to url.
     */
    public void startTalk(String url) {
        if (mMediaPlayer == null) {
            return;
        }
        boolean isOpenPermission;
        Context context = getContext();
        PackageManager pkgM = context.getPackageManager();
        isOpenPermission = pkgM.checkPermission(Manifest.permission.RECORD_AUDIO, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (!isOpenPermission) {
            Logger.e("RECORD_AUDIO permission:" + isOpenPermission);
            WritableMap noMic = Arguments.createMap();
            noMic.putString("event", "noMic");
            noMic.putString("playerTag", mPlayerTag);
            RNEvent.emit("onTalk", noMic);
            return;
        }

        Log.i(TAG, "zhangjj1 startTalk: " + url);

        if (mTalkTask != null) {
            Log.e(TAG, "startTalk: error !!!!!!!!!! mTalkTask != null stop task ");
            // Only one talk task is kept; the old one is told to stop before a new one is created.
            stopTalk();
        }
        if (mMediaPlayer.getAudioRecord().getState() == AudioRecord.STATE_UNINITIALIZED) {
            mMediaPlayer.refreshAudioRecord();
        }

        mTalkTask = new IpcTalkTask(mMediaPlayer.getAudioRecord(), mMediaPlayer.getRecorderBufferSize(), new IpcTalkTask.IpcTalkCallBack() {
            @Override
            public void over() {

            }

            @Override
            public void onError(Exception e) {
                // A null exception yields an empty "exception" string.
                WritableMap error = Arguments.createMap();
                error.putString("event", "error");
                error.putString("playerTag", mPlayerTag);
                error.putString("exception", e == null ? "" : e.getMessage());
                RNEvent.emit("onTalk", error);
            }
        });
        mTalkTask.execute();
        // RecordHttpUtil pulls audio from the task through readData, which returns empty arrays
        // once the task is stopped.
        RecordHttpUtil.getInstance().asyncPostStream(mPlayerTag, url, mTalkTask);
    }

    public void stopTalkV2() {
        IPCTalkManager.getInstance().stopTalk();
    }

    /**
     * The current HTTP talk task, or null when none is running.
     */
    private IpcTalkTask mTalkTask;

    /**
     * Ends both talk paths: it flags the task, whose loop exits within about 100 ms and then stops
     * the recorder, and it also stops IPCTalkManager's talk.
     */
    public void stopTalk() {
        Log.i(TAG, "zhangjj1 stopTalk: ");
        if (mTalkTask != null) {
            mTalkTask.stop();
            mTalkTask = null;
        }
        IPCTalkManager.getInstance().stopTalk();
    }

    /**
     * An empty fileName stops the current video recording. Otherwise it builds the video path from
     * the album's video folder (using "0") plus fileName, creates missing folders, and saves a
     * thumbnail. It then emits screenCutPath and starts recording.
     */
    public void record(String productId, String deviceId, String fileName) {
        if (mMediaPlayer == null) {
            Log.e(TAG, "record: error mMediaPlayer == null");
            return;
        }
        Log.d(TAG, "record: ");
        if (TextUtils.isEmpty(fileName)) {
            mMediaPlayer.stopVideoRecord();
        } else {
            SNIpcAlbum album = new SNIpcAlbum();
            String videoPath = album.getVideoPath(productId, deviceId, "0") + fileName;
            File file = new File(videoPath);
            File folder = file.getParentFile();
            if (!folder.exists()) {
                folder.mkdirs();
            }
            Log.i(TAG, "record: path = " + videoPath);
            String videoThumbnailPath = album.getVideoThumbnailByVideoPath(videoPath);
            String imageThumbnailPath = album.getImageThumbnailPath(videoThumbnailPath);
            // Thumbnail is captured from the current frame before recording begins; its path
            // serves as both "path" and "thumbnail" in the event.
            //创建图片的缩略图
            if (screenShot(videoThumbnailPath)) {
                // The image thumbnail is derived only when the screenshot file was written.
                album.getImgThumbnail(videoThumbnailPath, imageThumbnailPath);
            }

            WritableMap body = Arguments.createMap();
            body.putString("path", videoThumbnailPath);
            body.putString("thumbnail", videoThumbnailPath);
            body.putBoolean("isCruisePoint", false);
            body.putBoolean("isVideo", true);
            body.putString("playerTag", mPlayerTag);
            RNEvent.emit("screenCutPath", body);

            mMediaPlayer.startVideoRecord(videoPath);
        }
    }

    public void setMuted(boolean value) {
        if (mMediaPlayer == null) {
            return;
        }
        // Uses the same 0 to 100 scale as setVolume.
        mMediaPlayer.setVolume(value ? 0 : 100);
    }

    public void stop() {
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.stop();
    }

    /**
     * mPlayUrl is cleared even when there is no player, so a later surface recreation cannot
     * restart the old stream.
     */
    public void release() {
        Log.d(TAG, "release");
        Logger.trackInfo();
        mPlayUrl = null;
        if (mMediaPlayer == null) {
            return;
        }
        // Talk is stopped before the player is freed, because the talk task reads from the
        // player's AudioRecord.
        stopTalk();
        mMediaPlayer.release();
        // Clearing the field turns later calls into no-ops instead of calls on a released player.
        mMediaPlayer = null;
    }

}
