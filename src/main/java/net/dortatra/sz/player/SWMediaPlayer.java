/*
 * Wraps a native player handle, created by nativeCreate, and connects it to a SurfaceView,
 * TextureView or external Surface for video and to an AudioTrack/AudioRecord pair for audio. start
 * stores the URL, and startTry either runs start0 at once or, when no surface exists yet, sets
 * mNeedPlay so the surface callbacks run it later. start0 does the native start on a new thread
 * under mLockNative, flushes sources queued by sourceAdd, and reports onPlayStart or onError.
 * mLock guards the surface and need-play flags and the audio objects; mLockNative serializes
 * native start, stop, surface hand-off and destroy. release zeroes the handle, so checkRelease
 * makes later calls return early.
 */
package net.dortatra.sz.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import net.dortatra.sz.util.LibLoader;

public class SWMediaPlayer {
    private static final String TAG = "SWMediaPlayer";

    // 音频编码
    public static final int AUDIO_TYPE_PCM = 0; // 原始的音频数据
    public static final int AUDIO_TYPE_AUDIOTRACK = 1; // AudioTrack
    /**
     * These audio settings are public, static and mutable, so changing them affects every later
     * recorder or track built by enableAEC or audioTrackInit, across all instances.
     */
    public static int AUDIO_FREQ = 8000;// 设置音频采样率
    public static int AUDIO_FMT = AudioFormat.CHANNEL_IN_MONO;// 声道 单声道
    public static int AUDIO_BIT = AudioFormat.ENCODING_PCM_16BIT;// 音频数据格式:PCM 16位每个样本


    private volatile int mRetry = RETRY_NULL;
    private static final int RETRY_NULL = 0;
    private static final int RETRY_START = 1;
    private static final int RETRY_STOP = 2;
    private volatile boolean mStartStoping = false;
    /**
     * Holds the native handle. It is -1 only until init stores the result of nativeCreate. release
     * sets it to 0, which is the value checkRelease tests.
     */
    private long mPlayer = -1;
    private TextureView mTextureView;
    private SWMediaPlayerListener mListener;
    private TextureView.SurfaceTextureListener mSurfaceTextureListenerOutSide = null;
    /**
     * True while a surface is available, or when it is forced by start(url, true) or setSurface;
     * startTry reads it to decide between starting now and deferring.
     */
    private boolean mCreated = false;
    /**
     * Marks a start deferred until a surface appears. The surface callbacks run start0 and clear
     * it; stopTry and release clear it so the deferred start is dropped.
     */
    private boolean mNeedPlay = false;
    /**
     * Read by the start thread once it holds mLockNative. If stopTry or release clears it first,
     * that thread skips nativeStart and the source flush.
     */
    private boolean mNeedPlayNative = false;
    private Handler mHandler = null;
    private Surface mSurface;
    private String mUrl;
    /**
     * mLock guards mCreated, mNeedPlay, mNeedPlayNative and the audio objects; mLockNative
     * serializes every native start, stop, surface hand-off and destroy.
     */
    private Object mLock = new Object();
    private Object mLockNative = new Object();
    private boolean mPlaying = false; // 成功播放的标志
    private Object mObj = null;
    private SurfaceView mSurfaceView;
    /**
     * Last video size already applied to the surface. setSurface resets it to 0, so the next size
     * event always re-applies.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    /**
     * Event codes passed to playerDataCallBack as dataType, each handled by one case of its
     * switch.
     */
    private static final int P_TYPE_SIZE = 1;
    private static final int P_TYPE_TIME = 2;
    private static final int P_TYPE_BUF = 3;
    private static final int P_TYPE_EOF = 4;
    private static final int P_TYPE_ERROR = 5;
    private static final int P_TYPE_SOURCE_CHANGE = 6;


    // 音频解码，录制
    private AudioTrack mAudioTrack;
    private AudioRecord mAudioRecord;
    private int mRecorderBufferSize; // 最小录制or播放缓冲区大小
    // PCM采样率
    private static final int PCM_SAMPLE = 8000;
    /**
     * URLs added by sourceAdd before playback succeeds. The start thread passes them to
     * nativeSourceAdd after nativeStart and then empties the list; stop empties it too.
     */
    private List<String> mSourceList = new LinkedList<>();
    /**
     * Static, so one counter is shared by all players. It is incremented each time a block enters
     * mLockNative and logged before and after, which shows how long callers wait on that lock.
     */
    private static long LOCKTIMES = 0;

    /**
     * Holder callback for SurfaceView mode. It records that the surface exists, runs any deferred
     * start, and re-attaches a surface sized to the video if playback is already running. Only
     * setSurfaceView registers it; the SurfaceView constructor does not.
     */
    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            synchronized (mLock) {
                mCreated = true;

                Log.i(TAG, "surfaceCreated, " + mNeedPlay);
                if (mNeedPlay) {
                    start0();
                    mNeedPlay = false;
                }
            }

            // Covers a surface recreated while playback continues: the new holder surface must be
            // given to native again. The work runs on the main looper through mHandler.
            if (mPlaying) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int videoWidth = indirectlyNativeGetWidth(mPlayer);
                        int videoHeight = indirectlyNativeGetHeight(mPlayer);
                        if (mSurfaceView == null) {
                            return;
                        }
                        // The indirect getters return -1 after release. Any non-positive size
                        // skips both the resize and the surface hand-off, leaving them to a later
                        // size event.
                        if (videoWidth <= 0 || videoHeight <= 0) {
                            return;
                        }
                        mSurfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
                        indirectlyNativeSetSurface(mPlayer, mSurfaceView.getHolder().getSurface());
                    }
                });
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        // Only clears the flag, so a start() issued after this point is deferred until
        // surfaceCreated runs again.
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            synchronized (mLock) {
                mCreated = false;
            }
        }
    };

    /**
     * Texture listener for TextureView mode. Each event is forwarded first to the caller's
     * listener, passed to the TextureView constructor, and then handled here.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (mSurfaceTextureListenerOutSide != null) {
                mSurfaceTextureListenerOutSide.onSurfaceTextureUpdated(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (mSurfaceTextureListenerOutSide != null) {
                mSurfaceTextureListenerOutSide.onSurfaceTextureSizeChanged(surface, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.i(TAG, "onSurfaceTextureDestroyed");
            // Any Surface built on the old texture is dropped. Returning true lets the TextureView
            // release its SurfaceTexture.
            mSurface = null;
            if (mSurfaceTextureListenerOutSide != null) {
                mSurfaceTextureListenerOutSide.onSurfaceTextureDestroyed(surface);
            }
            synchronized (mLock) {
                mCreated = false;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Cleared so that the posted runnable builds a fresh Surface on the new texture
            // instead of reusing one tied to a previous texture.
            mSurface = null;
            if (mSurfaceTextureListenerOutSide != null) {
                mSurfaceTextureListenerOutSide.onSurfaceTextureAvailable(surface, width, height);
            }
            synchronized (mLock) {
                mCreated = true;

                Log.i(TAG, "onSurfaceTextureAvailable, " + mNeedPlay);
                if (mNeedPlay) {
                    start0();
                    mNeedPlay = false;
                }
            }

            Log.d(TAG, "onSurfaceTextureAvailable: locknative start " + LOCKTIMES);
            // mPlaying is read under mLockNative so it is not seen while a start thread is in the
            // middle of starting. The runnable checks again because playback may stop before the
            // main thread runs it.
            synchronized (mLockNative) {
                Log.d(TAG, "onSurfaceTextureAvailable: locknative end " + LOCKTIMES + " mplaying = " + mPlaying);
                LOCKTIMES++;
                if (mPlaying) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "onSurfaceTextureAvailable run: locknative start " + LOCKTIMES);
                            synchronized (mLockNative) {
                                Log.d(TAG, "onSurfaceTextureAvailable run: locknative end " + LOCKTIMES);
                                LOCKTIMES++;
                                if (mPlaying) {
                                    int videoWidth = indirectlyNativeGetWidth(mPlayer);
                                    int videoHeight = indirectlyNativeGetHeight(mPlayer);
                                    if (mTextureView == null) {
                                        return;
                                    }
                                    if (videoWidth <= 0 || videoHeight <= 0) {
                                        return;
                                    }
                                    // If the texture is gone by now, getSurfaceTexture gives null
                                    // and the call throws. The exception is only logged, and
                                    // native keeps its previous surface.
                                    try {
                                        mTextureView.getSurfaceTexture().setDefaultBufferSize(videoWidth, videoHeight);
                                        if (mSurface == null) {
                                            mSurface = new Surface(mTextureView.getSurfaceTexture());
                                        }
                                        indirectlyNativeSetSurface(mPlayer, mSurface);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }

    };

    /**
     * SurfaceView mode. init registers nothing on the holder, so surface events reach mCallback
     * only after setSurfaceView adds it.
     */
    public SWMediaPlayer(SurfaceView surfaceView, SWMediaPlayerListener listener, Object obj) {
        mSurfaceView = surfaceView;
        mListener = listener;
        mObj = obj;
        init();
    }

    /**
     * TextureView mode. The outside listener is stored before init installs
     * mSurfaceTextureListener, so forwarding works from the first texture event.
     */
    public SWMediaPlayer(TextureView textureView,
                         SWMediaPlayerListener listener,
                         TextureView.SurfaceTextureListener surfaceTextureListener, Object obj) {
        mTextureView = textureView;
        mSurfaceTextureListenerOutSide = surfaceTextureListener;
        mListener = listener;
        mObj = obj;
        init();
    }

    /**
     * Passed straight to native, with no checkRelease guard.
     */
    public void setIsOpenDecrypt(boolean isDecrypt){
        nativeSetIsDecrypt(mPlayer,isDecrypt);
    }

    /**
     * The library must load before nativeCreate, or the native methods cannot resolve. The
     * main-looper handler runs all posted surface and callback work on the UI thread.
     */
    private void init() {
        LibLoader.getLoader().load();
        mHandler = new Handler(Looper.getMainLooper());
        initSurafaceListener();
        if (mTextureView != null) {
            mTextureView.setKeepScreenOn(true);
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
        // The player passes itself so native holds a reference back to this object.
        mPlayer = nativeCreate(this);
    }

    /**
     * 将pcm音频数据写入audiotrack，用于播放
     */
    private void audioTrackWriteData(byte[] audioData) {
        // Without a track the PCM data is dropped. A negative write result is an error code that
        // is only logged; the data is not retried.
        if (null != mAudioTrack) {
            int bufferReadResult = mAudioTrack.write(audioData, 0, audioData.length);
            if (bufferReadResult < 0) {
                Log.e(TAG, "audioTrackWriteData:error " + " ret = " + bufferReadResult);
            }
        }
    }

    /**
     * 初始化audiotrack
     */
    private void audioTrackInit() {
        // Runs only when no track exists. The buffer size is AudioRecord's minimum for AUDIO_FREQ,
        // mono and 16-bit, and the track gets twice that. Any existing recorder is reused.
        if (null == mAudioTrack) {
            mRecorderBufferSize = AudioRecord.getMinBufferSize(AUDIO_FREQ, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            Log.i(TAG, "audioTrackInit: buffsize = " + mRecorderBufferSize);

//            MediaRecorder.AudioSource.VOICE_COMMUNICATION(自带回音消除和降噪功能)

            if (null == mAudioRecord) {
                mAudioRecord = new AudioRecord(
                        MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                        AUDIO_FREQ, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, mRecorderBufferSize);
            }
            // The track is built on the recorder's audio session id, so both share one session.
            // That is why the recorder must exist before the track is created.
            int auidoSessionId = mAudioRecord.getAudioSessionId();
            Log.i(TAG, "audioTrackInit: sessionId = " + auidoSessionId);
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AUDIO_FREQ,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, mRecorderBufferSize * 2,
                    AudioTrack.MODE_STREAM, auidoSessionId);
        }
    }

    /**
     * playaudiotrack
     */
    private void audioTrackPlay() {
        Log.i(TAG, "audioTrackPlay: ");
        // play and pause are called only on a track that reports an initialized state, so calls
        // before init or after deinit do nothing.
        if (null != mAudioTrack && mAudioTrack.getState() == AudioRecord.STATE_INITIALIZED) {
            mAudioTrack.play();
        }
    }

    /**
     * pauseaudiotrack
     */
    private void audioTrackPause() {
        Log.i(TAG, "audioTrackPause: ");
        if (null != mAudioTrack && mAudioTrack.getState() == AudioRecord.STATE_INITIALIZED) {
            mAudioTrack.pause();
        }
    }

    /**
     * 释放audiotrack
     */
    private void audioTrackDeinit() {
        Log.i(TAG, "audioTrackDeinit: start");
        // stop is called only on initialized objects, because stop on an uninitialized AudioTrack
        // or AudioRecord throws IllegalStateException. release always runs, and the fields are
        // nulled so audioTrackInit builds new objects.
        if (null != mAudioTrack) {
            if (mAudioTrack.getState() == AudioRecord.STATE_INITIALIZED) {
                mAudioTrack.stop();
            }
            mAudioTrack.release();
            mAudioTrack = null;
        }

        if (null != mAudioRecord) {
            Log.i(TAG, "mAudioRecord stop: start");

            if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                mAudioRecord.stop();
            }
            mAudioRecord.release();
            mAudioRecord = null;

            Log.i(TAG,"mAudioRecord stop: end");
        }
        Log.i(TAG, "audioTrackDeinit: end");
    }

    public Surface getSurface() {
        return mSurface;
    }

    /**
     * Marks the surface as created, so start() runs at once. The size is zeroed so the next size
     * event reaches the third branch of playerDataCallBack and passes this surface to native
     * again.
     */
    public void setSurface(Surface surface) {
        mSurface = surface;
        mCreated = true;
        mSurfaceWidth = 0;
        mSurfaceHeight = 0;
        indirectlyNativeSetSurface(mPlayer, surface);
    }

    /**
     * Detaches any previous SurfaceView or TextureView before attaching the new one. A null
     * argument leaves no view attached. The surface is handed over at once only when isStart is
     * true, playback succeeded and native reports a positive video size; otherwise it waits for
     * surfaceCreated or a size event.
     */
    public void setSurfaceView(SurfaceView surfaceview, boolean isStart) {
        if (mTextureView != null) {
            mTextureView.setSurfaceTextureListener(null);
            mTextureView = null;
        }
        if (mSurfaceView != null) {
            mSurfaceView.getHolder().removeCallback(mCallback);
            mSurfaceView = null;
        }
        mSurfaceView = surfaceview;
        if (mSurfaceView != null) {
            mSurfaceView.getHolder().addCallback(mCallback);
            Log.d(TAG, "setSurfaceView: locknative start " + LOCKTIMES);
            synchronized (mLockNative) {
                Log.d(TAG, "setSurfaceView: locknative end " + LOCKTIMES);
                LOCKTIMES++;
                if (isStart && mPlaying) {
                    int videoWidth = indirectlyNativeGetWidth(mPlayer);
                    int videoHeight = indirectlyNativeGetHeight(mPlayer);
                    if (videoWidth > 0 && videoHeight > 0) {
                        mSurfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
                        indirectlyNativeSetSurface(mPlayer, mSurfaceView.getHolder().getSurface());
                    }
                }

            }

        }

    }

    /**
     * Same swap as setSurfaceView, for a TextureView. Each immediate hand-off wraps the current
     * texture in a new Surface instead of reusing mSurface.
     */
    public void setTextureView(TextureView textureview, boolean isStart) {
        if (mTextureView != null) {
            mTextureView.setSurfaceTextureListener(null);
            mTextureView = null;
        }
        if (mSurfaceView != null) {
            mSurfaceView.getHolder().removeCallback(mCallback);
            mSurfaceView = null;
        }
        mTextureView = textureview;

        if (mTextureView != null) {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
            Log.d(TAG, "setTextureView: locknative start " + LOCKTIMES);
            synchronized (mLockNative) {
                Log.d(TAG, "setTextureView: locknative end " + LOCKTIMES);
                LOCKTIMES++;
                if (isStart && mPlaying) {
                    int videoWidth = indirectlyNativeGetWidth(mPlayer);
                    int videoHeight = indirectlyNativeGetHeight(mPlayer);
                    if (videoWidth > 0 && videoHeight > 0) {
                        try {
                            // getSurfaceTexture gives null when the view's texture is not yet
                            // available. The resulting exception is logged, and the hand-off is
                            // left to onSurfaceTextureAvailable.
                            mTextureView.getSurfaceTexture().setDefaultBufferSize(videoWidth, videoHeight);
                            mSurface = new Surface(mTextureView.getSurfaceTexture());
                            indirectlyNativeSetSurface(mPlayer, mSurface);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        }
    }

    public void setCache(int min, int max, int type) {
        nativeSetCache(mPlayer, min, max, type);
    }

    public void setIsSync(boolean isSync) {
        nativeSetIsSync(mPlayer, isSync);
    }


    /**
     * Reports the Java flag set by the last start thread (true only when nativeStart returned 0);
     * isPlaying asks native for its current state instead.
     */
    public boolean isPlaySuccess() {
        return mPlaying;
    }

    public boolean isPlaying() {
        return nativeIsPlaying(mPlayer);
    }


    /**
     * Without needPlay, the start waits for a surface unless one already exists.
     */
    public int start(String url) {
        return start(url, false);
    }

    /**
     * Until a start succeeds, URLs are queued and 0 is returned. If the start fails they stay
     * queued until the next start flushes them or stop clears them.
     */
    public int sourceAdd(String url) {
        if (mPlaying == false) {
            mSourceList.add(url);
            return 0;
        }
        return nativeSourceAdd(mPlayer, url);
    }
    /**
     * The type argument passed to native is always 1.
     */
    public int playlistAdd(String lua) {
        return nativePlaylistAdd(mPlayer, lua,1);
    }


    /**
     * Both recording calls return -1 after release; otherwise they return the native result.
     */
    public int startVideoRecord(String url) {
        if (checkRelease()) {
            return -1;
        }
        return nativeStartRecord(mPlayer, url);
    }

    public int stopVideoRecord() {
        if (checkRelease()) {
            return -1;
        }
        return nativeStopRecord(mPlayer);
    }

    public int setVolume(int value) {
        if (checkRelease()) {
            return -1;
        }
        return nativeSetVolume(mPlayer, value);
    }

    /**
     * needPlay true sets mCreated, so playback starts without a surface; an existing true flag is
     * never cleared here. 0 is returned even when start0 later ignores the URL; for example,
     * "a.ts" is too short to start a thread.
     */
    public int start(String url, boolean needPlay) {
        if (checkRelease()) {
            return -1;
        }
        mUrl = url;
        if (!mCreated) {
            mCreated = needPlay;
        }
        startTry();

        return 0;
    }

    public int play() {
        return nativePlay(mPlayer);
    }

    public int pause() {
        return nativePause(mPlayer);
    }

    /**
     * Seconds in, milliseconds to native: seek(90) passes 90000.
     */
    public int seek(int pos) {
        return nativeSeek(mPlayer, pos * 1000);
    }

    /**
     * Native milliseconds are truncated to whole seconds: 90500 gives 90. getCurPos converts the
     * same way.
     */
    public int getDuration() {
        return (int) (nativeGetDuration(mPlayer) / 1000);
    }

    public int getCurPos() {
        return (int) (nativeGetTime(mPlayer) / 1000l);
    }

    public boolean isEof() {
        return nativeIsEof(mPlayer);
    }

    public int getBuffering() {
        return nativeGetBuffering(mPlayer);
    }


    /**
     * Queued sources are cleared before stopping, so they will not be flushed by a later start.
     */
    public void stop() {
        Log.i(TAG, "stop");
        if (checkRelease()) {
            return;
        }
        mSourceList.clear();
        stopTry();
        Log.i(TAG, "stop: end");
    }

    /**
     * The handle is cleared to 0 before anything else, so checkRelease() makes later calls and
     * pending start threads return early. nativeDestroy runs on its own thread with the saved
     * handle, so release() does not block on native teardown; that thread takes mLockNative, so it
     * waits for a start already inside native.
     */
    public void release() {
        Log.i(TAG, "release");
        mPlaying = false;
        if (checkRelease()) {
            return;
        }
        final long player = mPlayer;
        mPlayer = 0l;
        synchronized (mLock) {
            mNeedPlay = false;
            mNeedPlayNative = false;
        }

        // Drops any surface or size runnables still queued on the main looper, so none of them run
        // against the released player.
        mHandler.removeCallbacksAndMessages(null);
        if (mTextureView != null) {
            mTextureView.setSurfaceTextureListener(null);
        }
        if (mSurfaceView != null && mSurfaceView.getHolder() != null) {
            mSurfaceView.getHolder().removeCallback(mCallback);
        }
        // With mListener null, posted player events and the start thread stop reaching the caller.
        mSurfaceTextureListenerOutSide = null;
        mSurfaceTextureListener = null;
        mCallback = null;
        mListener = null;

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLockNative) {
                    nativeDestroy(player);
                }
                // These fields are cleared only after nativeDestroy returns, so native teardown is
                // not racing a surface that is already gone from the Java side.
                mTextureView = null;
                mSurface = null;
            }
        }).start();
    }

    /**
     * mNeedPlayNative is set before start0 creates its thread, so that thread sees true unless a
     * stop clears it first.
     */
    private void startTry() {
        synchronized (mLock) {
            mNeedPlayNative = true;
            if (mCreated) {
                mNeedPlay = false;
                start0();
            } else {
                mNeedPlay = true;
            }
        }
    }

    /**
     * The flags are cleared under mLock first, so a start thread still waiting for mLockNative
     * skips nativeStart.
     */
    private void stopTry() {
        Log.i(TAG, "stopTry: begin mlock");
        synchronized (mLock) {

            mNeedPlayNative = false;
            mNeedPlay = false;
        }
        if (checkRelease()) {
            return;
        }
        // Called before mLockNative is taken, so it can reach a start thread that currently holds
        // that lock inside nativeStart.
        nativeInterrupt(mPlayer);
        Log.d(TAG, "stopTry: locknative start " + LOCKTIMES);
        synchronized (mLockNative) {
            Log.d(TAG, "stopTry: locknative end " + LOCKTIMES);
            LOCKTIMES++;
            mPlaying = false;
            // Runs nativeInterrupt again under the lock, then nativeStop; exceptions from either
            // call are swallowed.
            indirectlyNativeStop(mPlayer);

            Log.i(TAG, "stopTry: end ");
        }
    }

    /**
     * Synchronized on the instance, separately from mLock, though its callers also hold mLock.
     * Each call spawns its own thread. Pending threads run one at a time on mLockNative, and each
     * uses mUrl as it is when it runs, not as it was when start0 was called.
     */
    private synchronized void start0() {
        // A null URL or one shorter than 5 characters is ignored without any callback.
        if (mUrl == null || mUrl.length() < 5) {
            return;
        }
        // The random tag only pairs a thread's before and after log lines.
        final int tag = new Random().nextInt();
        Log.d(TAG, "start0: start thread tag = " + tag);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (checkRelease()) {
                    return;
                }
                Log.d(TAG, "start0 run: tag = " + tag + "  locaknative start " + LOCKTIMES);
                synchronized (mLockNative) {
                    Log.d(TAG, "start0 run: tag = " + tag + "  locaknative end " + LOCKTIMES);
                    LOCKTIMES++;
                    // Kept false during the start, so size events and surface callbacks ignore
                    // this player until the result is known.
                    mPlaying = false;
                    Log.i(TAG, "start0, stop begin, need play = " + mNeedPlayNative);
                    int ret = -1;
                    if (mNeedPlayNative) {
                        ret = indirectlyNativeStart(mPlayer, mUrl);
                        for (int i = 0; i < mSourceList.size(); i++) {
                            nativeSourceAdd(mPlayer, mSourceList.get(i));
                        }
                        mSourceList.clear();
                    }
                    // The error branch needs a requested start and a negative result, and reports
                    // -101 with a null object. Otherwise onPlayStart fires, including when the
                    // start was cancelled or returned a positive code.
                    if (mNeedPlayNative && ret < 0) {
                        if (mListener != null) {
                            mListener.onError(-101, null);
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onPlayStart();
                        }
                    }
                    // Only a return of exactly 0 counts as playing; a positive code leaves
                    // mPlaying false even though onPlayStart was reported.
                    mPlaying = ret == 0 ? true : false;
                    Log.i(TAG, "start0, start end, " + ((ret == 0) ? "start success" : ("start error, " + ret)) + ", need play = " + mNeedPlayNative);
                }
            }
        }).start();
    }

    /**
     * True only once release has set the handle to 0.
     */
    public boolean checkRelease() {
        if (mPlayer == 0l) {
            return true;
        }
        return false;
    }

    /**
     * These wrappers return -1, or do nothing, after release instead of calling native with a zero
     * handle.
     */
    private void indirectlyNativeSetSurface(long player, Object surface) {
        if (!checkRelease())
            nativeSetSurface(player, surface);
    }

    private int indirectlyNativeStart(long player, String url) {
        if (!checkRelease())
            return nativeStart(player, url);
        return -1;
    }

    private int indirectlyNativeGetWidth(long player) {
        if (!checkRelease())
            return nativeGetWidth(player);
        return -1;
    }

    private int indirectlyNativeGetHeight(long player) {
        if (!checkRelease())
            return nativeGetHeight(player);
        return -1;
    }

    private void initSurafaceListener() {

    }

    private void indirectlyNativeStop(long player) {
        if (!checkRelease())
            try {
                nativeInterrupt(player);
                nativeStop(player);
            } catch (Exception e) {

            }
    }

    /**
     * Tells native which audio type to use: AUDIO_TYPE_AUDIOTRACK when enabled, AUDIO_TYPE_PCM
     * otherwise. Enabling creates a voice-communication recorder from the static AUDIO_* settings
     * if none exists; disabling does not release it.
     */
    public void enableAEC(boolean isEnable) {
        nativeSetAudioType(mPlayer, isEnable ? AUDIO_TYPE_AUDIOTRACK : AUDIO_TYPE_PCM);
        if (isEnable) {
            if (null == mAudioRecord) {
                mRecorderBufferSize = AudioRecord.getMinBufferSize(AUDIO_FREQ,
                        AUDIO_FMT, AUDIO_BIT);
                mAudioRecord = new AudioRecord(
                        MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                        AUDIO_FREQ, AUDIO_FMT,
                        AUDIO_BIT, mRecorderBufferSize);
            }
        }
    }

    /**
     * Null until enableAEC or audioTrackInit creates the recorder, and again after
     * audioTrackDeinit.
     */
    public AudioRecord getAudioRecord() {
        return mAudioRecord;
    }

    /**
     * 重新创建AudioTrack和AudioRecord
     */
    public void refreshAudioRecord() {
        // Holding mLock makes the rebuild atomic with respect to audioDataCallBack, which also
        // takes mLock.
        synchronized (mLock) {
            audioTrackDeinit();
            audioTrackInit();
        }
    }

    public int getRecorderBufferSize() {
        return mRecorderBufferSize;
    }

    /**
     * Every code runs under mLock, so writes cannot interleave with init, deinit or
     * refreshAudioRecord. Code 0 writes PCM and 1 builds the track, with later codes for play,
     * pause and release; any other code is ignored.
     */
    private void audioDataCallBack(int dataType, byte[] data) {
        synchronized (mLock) {
            switch (dataType) {
                case AUDIO_TYPE_PCM:
                    audioTrackWriteData(data);
                    break;
                case AUDIO_TYPE_AUDIOTRACK:
                    audioTrackInit();
                    break;
                case 2:
                    // 播放音频
                    audioTrackPlay();
                    break;
                case 3:
                    // 暂停
                    audioTrackPause();
                    break;
                case 4:
                    // 释放
                    audioTrackDeinit();
                    break;
                default:
                    // 其他类型不处理
                    break;
            }
        }
    }

    /**
     * Every event is posted to the main looper, so the listener and view calls run on the UI
     * thread in the order they were posted.
     */
    private void playerDataCallBack(final int dataType, final long arg0, final long arg1) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (dataType) {
                    case P_TYPE_SIZE:
                        // Size events are ignored until a start thread has reported success.
                        if (!mPlaying) {
                            return;
                        }
                        int width = (int) arg0;
                        int height = (int) arg1;
                        Log.d(TAG, "playerDataCallBack run: locknative start " + LOCKTIMES);
                        synchronized (mLockNative) {
                            Log.d(TAG, "playerDataCallBack run: locknative end " + LOCKTIMES);
                            LOCKTIMES++;

                            Log.i(TAG, "datacallback surface videosize: " + width + "*" + height + "  " + mSurfaceWidth + " * " + mSurfaceHeight);
                            if (width > 0 && height > 0) {
                                if (mListener != null) {
                                    mListener.onVideoSizeChanged(width, height, mObj);
                                }
                                // Only one target is updated: SurfaceView first, then TextureView,
                                // then an external Surface. It is re-applied only when the size
                                // differs from the last one; a repeated 1280*720 event skips the
                                // surface but still reaches onVideoSizeChanged.
                                if (mSurfaceView != null && (mSurfaceHeight != height || mSurfaceWidth != width)) {
                                    mSurfaceView.getHolder().setFixedSize(width, height);
                                    mSurfaceWidth = width;
                                    mSurfaceHeight = height;
                                    indirectlyNativeSetSurface(mPlayer, mSurfaceView.getHolder().getSurface());
                                } else if (mTextureView != null && (mSurfaceHeight != height || mSurfaceWidth != width)) {
                                    mSurfaceWidth = width;
                                    mSurfaceHeight = height;
                                    try {
                                        mTextureView.getSurfaceTexture().setDefaultBufferSize(width, height);
                                        if (mSurface == null) {
                                            mSurface = new Surface(mTextureView.getSurfaceTexture());
                                        }
                                        indirectlyNativeSetSurface(mPlayer, mSurface);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (mSurface != null && (mSurfaceHeight != height || mSurfaceWidth != width)) {
                                    mSurfaceWidth = width;
                                    mSurfaceHeight = height;
                                    indirectlyNativeSetSurface(mPlayer, mSurface);
                                }
                            }
                            // Fires on every size event while playing, not only the first.
                            if (mListener != null && mPlaying) {
                                mListener.onStarted(mObj);
                            }

                        }
                        break;
                    case P_TYPE_TIME:
                        if (mListener != null) {
                            int cur = (int) (arg0);
                            int dur = (int) arg1;
                            // The duration is raised to the current time, then both are converted
                            // from milliseconds to seconds: cur 65300 and dur 0 give
                            // onTimeChange(65, 65).
                            if (dur < cur)
                                dur = cur;
                            mListener.onTimeChange(cur / 1000, dur / 1000, mObj);
                        }
                        break;
                    case P_TYPE_BUF:
                        if (mListener != null) {
                            int buf = (int) arg0;
                            mListener.onBuffering(buf, mObj);
                        }
                        break;
                    case P_TYPE_EOF:
                        if (mListener != null) {
                            mListener.onReachEnd(mObj);
                        }
                        break;
                    case P_TYPE_ERROR:
                        if (mListener != null) {
                            mListener.onError((int) arg0, mObj);
                        }
                        break;
                    case P_TYPE_SOURCE_CHANGE:
                        if (mListener != null) {
                            mListener.onSourceChange((int) arg0);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The intermediate bitmap sits beside the source: "/a/v.mp4" gives the native name
     * "/a/v_thumb", and "/a/v_thumb.bmp" is then read. If there is no dot, or the only dot is at
     * index 0, "_thumb" is appended to the whole path. A return of 0 only means the work thread
     * started; results arrive through the listener.
     */
    public static int getVideoThumb(final String srcPath, final String dstPath, final SWPlayerOtherListener listener) {
        if (TextUtils.isEmpty(srcPath)) {
            Log.e(TAG, "getVideoThumb: error srcpath is null return -1");
            return -1;
        }
        int index = srcPath.lastIndexOf('.');
        final String name;
        if (index > 0) {
            name = srcPath.substring(0, index) + "_thumb";
        } else {
            name = srcPath + "_thumb";
        }
        final String bmpPath = name + ".bmp";
        Log.i(TAG, "getVideoThumb: srcPath = " + srcPath + "  bmpPath = " + bmpPath);

        // dstPath must contain .jpeg, .jpg or .png after its first character, but the output is
        // always written as JPEG at quality 50.
        if (dstPath.indexOf(".jpeg") <= 0 && dstPath.indexOf(".jpg") <= 0 && dstPath.indexOf(".png") <= 0) {
            Log.e(TAG, "getVideoThumb: dstpath error not find jpeg !!!!!!!!!" + dstPath);
            return -1;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = nativeGetVideoThumb(srcPath, name);
                // A negative native result goes to OnError with an empty message, and no
                // conversion is attempted.
                if (ret < 0) {
                    if (listener != null) {
                        listener.OnError(ret, "");
                    }
                    return;
                }

                // If the bitmap cannot be decoded, decodeFile gives null, compress throws, and the
                // catch reports OnError(-2).
                Bitmap bitmap = BitmapFactory.decodeFile(bmpPath);
                File fr = new File(dstPath);

                try {
                    FileOutputStream out = new FileOutputStream(fr);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    out.flush();
                    out.close();

                    Log.i(TAG, "getVideoThumb: success path = " + dstPath);
                    File file = new File(bmpPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (listener != null) {
                        listener.OnSuccess(dstPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "getVideoThumb: error " + e);
                    if (listener != null) {
                        listener.OnError(-2, e.getMessage());
                    }
                }
            }
        }).start();

        return 0;
    }

    public String screenshot() {
        // The file name is the current time in milliseconds, inside an "nb" folder on external
        // storage. Native receives the path without an extension, and the Java side then reads
        // that path plus ".bmp".
        String path = Environment.getExternalStorageDirectory() + File.separator + "nb" + File.separator + new Date().getTime();
        Log.i(TAG, "screenShot path=" + path);
        final String bPth = path + ".bmp";
        final String jPth = path + ".jpeg";
        int ret = nativeScreenShot(mPlayer, path);
        Log.i(TAG, "screenShot ret=" + ret);
        if (ret != 0) {
            Log.e(TAG, "screenshot: error ");
            return null;
        }

        // The JPEG path is returned before this thread finishes, so the file may not exist yet
        // when the caller first reads it. Conversion failures are only logged, since there is no
        // callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeFile(bPth);
                File fr = new File(jPth);

                try {
                    FileOutputStream out = new FileOutputStream(fr);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();

                    Log.i(TAG, "screenshot: success path = " + jPth);
                    File file = new File(bPth);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "screenshot: error " + e);
                    e.printStackTrace();
                }
            }
        }).start();
        return jPth;

    }

    /**
     * Every method that takes a player handle expects the value from nativeCreate. Judging by the
     * conversions above, times and durations are in milliseconds.
     */
    private native long nativeCreate(SWMediaPlayer javaobj);

    private native void nativeDestroy(long player);

    private native void nativeSetIsSync(long player, boolean isSync);

    private native void nativeSetCache(long player, int min, int max, int type);

    private native void nativeSetSurface(long player, Object surface);

    private static native int nativeGetVideoThumb(String srcPath, String dstPath);

    private native int nativeStart(long player, String fileName);

    private native int nativePlay(long player);

    private native int nativePause(long player);

    private native int nativeSetVolume(long player, int level);

    private native boolean nativeIsPlaying(long player);

    private native boolean nativeIsEof(long player);

    private native int nativeGetBuffering(long player);

    private native long nativeGetTime(long player);

    private native int nativeSeek(long player, long value);

    private native long nativeGetDuration(long player);

    private native int nativeGetWidth(long player);

    private native int nativeGetHeight(long player);

    private native int nativeScreenShot(long player, String filePath);

    private native void nativeSetAudioType(long player, int type);

    private native void nativeSetIsDecrypt(long player, boolean isDecrypt);

    private native void nativeSetDecryptKey(long player, String key);

    private native int nativeStartRecord(long player, String filePath);

    private native int nativeStopRecord(long player);

    private native void nativeStop(long player);

    private native void nativeInterrupt(long player);


    private native int nativePlaylistAdd(long player, String lua,int type);
    private native int nativeSourceAdd(long player, String url);



    public static native int nativeGetVideoDuration(String filePath);

}
