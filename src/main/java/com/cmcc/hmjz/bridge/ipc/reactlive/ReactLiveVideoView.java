/*
 * Connects a React Native video view to a live media player: JS props arrive through the setter
 * methods, and the player's callbacks become events sent to JS through RCTEventEmitter, tagged
 * with this view's id. Most setters consult mMediaPlayerValid. Before onStarted sets it, they only
 * store their value, and onStarted then applies the stored loop and volume settings. A
 * Handler-driven runnable polls the play position and emits progress while the player is valid,
 * not paused and not completed. The isCompleted flag ties together the end event, seeking and
 * resuming, and window attach or detach replays the stored source or invalidates the player.
 */
package com.cmcc.hmjz.bridge.ipc.reactlive;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.widget.MediaController;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.dortatra.sz.player.SWMediaPlayer;
import net.dortatra.sz.player.SWMediaPlayerListener;

public class ReactLiveVideoView extends LiveVideoView implements LifecycleEventListener {
    public static final String
            EVENT_PROP_WHAT = "what",
            EVENT_PROP_EXTRA = "extra",
            EVENT_PROP_WIDTH = "width",
            EVENT_PROP_HEIGHT = "height",
            EVENT_PROP_ORIENTATION = "orientation",
            EVENT_PROP_DURATION = "duration",
            EVENT_PROP_PLAYABLE_DURATION = "playableDuration",
            EVENT_PROP_SEEKABLE_DURATION = "seekableDuration",
            EVENT_PROP_CURRENT_TIME = "currentTime",
            EVENT_PROP_SEEK_TIME = "seekTime",
            EVENT_PROP_NATURALSIZE = "naturalSize",
            EVENT_PROP_FAST_FORWARD = "canPlayFastForward",
            EVENT_PROP_SLOW_FORWARD = "canPlaySlowForward",
            EVENT_PROP_SLOW_REVERSE = "canPlaySlowReverse",
            EVENT_PROP_REVERSE = "canPlayReverse",
            EVENT_PROP_STEP_FORWARD = "canStepForward",
            EVENT_PROP_STEP_BACKWARD = "canStepBackward",
            EVENT_PROP_ERROR = "error";
    private ThemedReactContext mThemedReactContext;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so progress
     * ticks run on that thread.
     */
    private Handler mProgressUpdateHandler = new Handler();

    private Runnable mProgressUpdateRunnable = null;

    private String mSrcUriString = null;
    private String mSrcType = "mp4";
    private ReadableMap mRequestHeaders = null;
    private boolean mSrcIsNetwork = false;
    private boolean mSrcIsAsset = false;
    private boolean mRepeat = false;
    private boolean mPaused = false;
    private boolean mMuted = false;
    private float mVolume = 1.0f;
    private float mStereoPan = 0.0f;
    private float mProgressUpdateInterval = 1000.0f;
    private float mRate = 1.0f;
    private float mActiveRate = 1.0f;
    private int mMainVer = 0;
    private int mPatchVer = 0;
    /**
     * Only onStarted sets this true; setSrc, onDetachedFromWindow and cleanup clear it.
     */
    private boolean mMediaPlayerValid = false; // True once playback of the current source has started.
    /**
     * Duration captured in onStarted; 0 means none is known yet, which seekTo relies on.
     */
    private int mVideoDuration = 0;
    /**
     * Last position reported by a progress tick, reset to -1 in onStarted so the first tick after
     * a start normally emits.
     */
    private int mLastPlayPos = -1;
    /**
     * Set once per playback by onReachEnd so the end event fires one time; cleared by setSrc, by
     * resuming, or by seeking before the end.
     */
    private boolean isCompleted = false;
    private boolean mUseNativeControls = false;
    private MediaController mediaController;

    public ReactLiveVideoView(ThemedReactContext themedReactContext) {
        super(themedReactContext);

        mThemedReactContext = themedReactContext;
        mEventEmitter = themedReactContext.getJSModule(RCTEventEmitter.class);
        themedReactContext.addLifecycleEventListener(this);

        setKeepScreenOn(true);

        // Creates the player before the progress runnable exists, so the runnable can read
        // mMediaPlayer once it is posted.
        initializeMediaPlayerIfNeeded();

        mProgressUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable reschedules itself only while all three conditions hold, so it
                // stops on its own once playback ends, pauses or becomes invalid. Unpausing and
                // onStarted post it again.
                if (mMediaPlayerValid && !isCompleted && !mPaused) {
                    // Progress is emitted only when the position moved, so a stalled stream sends
                    // no repeated events even though the tick keeps running.
                    if (mLastPlayPos != mMediaPlayer.getCurPos()) {
                        mLastPlayPos = mMediaPlayer.getCurPos();

                        WritableMap event = Arguments.createMap();
                        event.putDouble(EVENT_PROP_CURRENT_TIME, mMediaPlayer.getCurPos());
                        event.putDouble(EVENT_PROP_PLAYABLE_DURATION, mMediaPlayer.getDuration());
                        event.putDouble(EVENT_PROP_SEEKABLE_DURATION, mVideoDuration);
                        mEventEmitter.receiveEvent(getId(), Events.EVENT_PROGRESS.toString(), event);
                    }

                    // The interval is a float in milliseconds, rounded for postDelayed: 1000.0
                    // gives 1000 ms, and 250.6 gives 251 ms.
                    mProgressUpdateHandler.postDelayed(mProgressUpdateRunnable, Math.round(mProgressUpdateInterval));
                }
            }
        };
    }


    @Override
    public void release() {
        // Pending ticks are dropped before the parent releases the player, so no queued tick reads
        // a released player.
        mProgressUpdateHandler.removeCallbacks(mProgressUpdateRunnable);
        mProgressUpdateHandler.removeCallbacksAndMessages(null);
        mProgressUpdateRunnable = null;
        super.release();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The native MediaController is built lazily, on the first touch after controls were
        // enabled.
        if (mUseNativeControls) {
            initializeMediaControllerIfNeeded();
            mediaController.show();
        }

        return super.onTouchEvent(event);
    }

    /**
     * 初始化在线视频播放器
     */
    private void initializeMediaPlayerIfNeeded() {
        if (mMediaPlayer == null) {
            mMediaPlayerValid = false;
            mMediaPlayer = new SWMediaPlayer(this, mSWMediaPlayerListener, this, null);
            mMediaPlayer.enableAEC(true);
        }
    }

    private void initializeMediaControllerIfNeeded() {
        if (mediaController == null) {
            mediaController = new MediaController(getContext());
        }
    }

    /**
     * Unregisters from host lifecycle events, hides any visible controller and releases the
     * player, and marks playback invalid first so setters stop touching it.
     */
    public void cleanupMediaPlayerResources() {
        if (mThemedReactContext != null) {
            mThemedReactContext.removeLifecycleEventListener(this);
        }
        if (mediaController != null) {
            mediaController.hide();
        }

        if (mMediaPlayer != null) {
            mMediaPlayerValid = false;
            release();
        }
    }

    /**
     * 设置播放器播放链接
     */
    public void setSrc(final String uriString, final String type, final boolean isNetwork, final boolean isAsset, final ReadableMap requestHeaders) {
        setSrc(uriString, type, isNetwork, isAsset, requestHeaders, 0, 0);
    }

    /**
     * Stores every argument so onAttachedToWindow can replay the same source. The player is marked
     * invalid until the next onStarted, so later setters only store values meanwhile.
     */
    public void setSrc(final String uriString, final String type, final boolean isNetwork, final boolean isAsset, final ReadableMap requestHeaders, final int mainVer, final int patchVer) {
        mSrcUriString = uriString;
        mSrcType = type;
        mSrcIsNetwork = isNetwork;
        mSrcIsAsset = isAsset;
        mRequestHeaders = requestHeaders;
        mMainVer = mainVer;
        mPatchVer = patchVer;

        mMediaPlayerValid = false;
        mVideoDuration = 0;

        // Only network sources reach the player here. For other sources the method just records
        // the fields and clears isCompleted.
        if (isNetwork) {
            try {
                Uri parsedUri = Uri.parse(uriString);
                Uri.Builder builder = parsedUri.buildUpon();

                CookieManager cookieManager = CookieManager.getInstance();
                // Asks the WebView cookie store for cookies matching the rebuilt URI, so the
                // stream request can share a web session's cookies.
                String cookie = cookieManager.getCookie(builder.build().toString());

                Map<String, String> headerMap = new HashMap<>();

                if (cookie != null) {
                    headerMap.put("Cookie", cookie);
                }

                if (mRequestHeaders != null) {
                    // Request headers are added after the cookie, so a "Cookie" entry in the JS
                    // headers replaces the one from CookieManager.
                    headerMap.putAll(toStringMap(mRequestHeaders));
                }

                // Only restart playback when the url changed or the player is not playing
                if (!uriString.isEmpty() && (!uriString.equals(mPlayUrl) || !isPlaying())) {
                    setPlayUrl(uriString);
                    start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception the method returns early, so isCompleted keeps its previous
                // value.
                return;
            }
        }

        WritableMap src = Arguments.createMap();
        WritableMap wRequestHeaders = Arguments.createMap();

        src.putString("uri", uriString);
        src.putString("type", type);
        src.putMap("requestHeaders", wRequestHeaders);
        src.putBoolean("isNetwork", isNetwork);
        if (mainVer > 0) {
            src.putInt("mainVer", mainVer);
            if (patchVer > 0) {
                src.putInt("patchVer", patchVer);
            }
        }

        isCompleted = false;
    }

    /**
     * 设置Tag
     */
    public void setPlayerTag(String tag) {
        mPlayerTag = tag;
    }


    /**
     * 获取Tag
     */
    public String getPlayerTag() {
        return mPlayerTag;
    }
    public void setRepeatModifier(boolean repeat) {
        mRepeat = repeat;

        // Before playback starts the looping flag is only stored, and onStarted calls this again
        // to apply it.
        if (mMediaPlayerValid) {
            setLooping(repeat);
        }
    }

    public void setPausedModifier(boolean paused) {
        mPaused = paused;

        // Pausing also cancels the pending progress tick, so no progress events are sent while
        // paused.
        if (paused) {
            pause();
            mProgressUpdateHandler.removeCallbacks(mProgressUpdateRunnable);
        } else {
            // After the end was reached, a plain play would not restart, so the flag is cleared
            // and start is called instead.
            if (isCompleted) {
                isCompleted = false;
                start();
            } else {
                play();
            }
            mProgressUpdateHandler.post(mProgressUpdateRunnable);

            // A rate chosen while paused is only stored, because setRateModifier skips a paused
            // player, so it is applied here on resume.
            if (mRate != mActiveRate) {
                setRateModifier(mRate);
            }
        }
    }

    /**
     * Scales volume down by the size of the pan and rounds to one decimal, half up. For volume 1.0
     * and pan 0.25 this gives 0.75, rounded to 0.8; for volume 0.8 and pan -0.5 it gives 0.4.
     */
    private float calulateRelativeVolume() {
        float relativeVolume = mVolume * (1 - Math.abs(mStereoPan));
        BigDecimal bigValue = new BigDecimal(relativeVolume).setScale(1, BigDecimal.ROUND_HALF_UP);
        return bigValue.floatValue();
    }

    public void setMutedModifier(boolean muted) {
        mMuted = muted;

        // Volume changes before playback starts are only stored; onStarted runs this method
        // again to apply them.
        if (!mMediaPlayerValid) {
            return;
        }

        if (mMuted) {
            setVolume(0, 0);
        } else if (mStereoPan < 0) {
            setVolume(mVolume, calulateRelativeVolume());
        } else if (mStereoPan > 0) {
            setVolume(calulateRelativeVolume(), mVolume);
        } else {
            setVolume(mVolume, mVolume);
        }
    }

    public void setVolumeModifier(float volume) {
        // Routed through setMutedModifier so that muting still wins over a new volume: while
        // muted, both channels stay at 0.
        mVolume = volume;
        setMutedModifier(mMuted);
    }

    public void setStereoPan(float stereoPan) {
        mStereoPan = stereoPan;
        setMutedModifier(mMuted);
    }

    public void setProgressUpdateInterval(float progressUpdateInterval) {
        mProgressUpdateInterval = progressUpdateInterval;
    }

    public void setRateModifier(float rate) {
        // The requested rate is always stored. mActiveRate follows it only on Android 6.0 and
        // later, with a valid and unpaused player.
        mRate = rate;

        if (mMediaPlayerValid) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!mPaused) {
                    try {
                        mActiveRate = rate;
                    } catch (Exception e) {
                        Log.e("RCTLiveVideo", "Unable to set rate, unsupported on this device");
                    }
                }
            } else {
                Log.e("RCTLiveVideo", "Setting playback rate is not yet supported on Android versions below 6.0");
            }
        }
    }

    public void setPlayInBackground(boolean playInBackground) {
    }

    public void setControls(boolean controls) {
        mUseNativeControls = controls;
    }

    /**
     * Translates the player's callbacks into the JS events defined in Events. Each event is
     * addressed to this view by getId().
     */
    private SWMediaPlayerListener mSWMediaPlayerListener = new SWMediaPlayerListener() {
        @Override
        public void onPlayStart() {
            WritableMap src = Arguments.createMap();
            src.putString("src", mPlayUrl);
            mEventEmitter.receiveEvent(getId(), Events.EVENT_LOAD_START.toString(), src);
        }

        @Override
        public void onError(int code, Object info) {
            WritableMap error = Arguments.createMap();
            error.putInt(EVENT_PROP_WHAT, code);
            // The extra field holds -100 when info is non-null, and otherwise repeats the code:
            // code 5 with null info gives what 5 and extra 5.
            error.putInt(EVENT_PROP_EXTRA, info != null ? -100 : code);
            WritableMap event = Arguments.createMap();
            event.putMap(EVENT_PROP_ERROR, error);
            mEventEmitter.receiveEvent(getId(), Events.EVENT_ERROR.toString(), event);
        }

        @Override
        public void onStarted(Object param) {
            // Validity is set before the stored settings are reapplied, because setRepeatModifier
            // and setMutedModifier skip a player that is not valid.
            mMediaPlayerValid = true;
            mLastPlayPos = -1;
            mVideoDuration = mMediaPlayer.getDuration();
            // Settings stored before the start are applied now.
            setRepeatModifier(mRepeat);
            setMutedModifier(mMuted);

            // Starts the progress loop for this playback; the reset mLastPlayPos makes its first
            // tick report.
            mProgressUpdateHandler.post(mProgressUpdateRunnable);

            WritableMap event = Arguments.createMap();
            event.putDouble(EVENT_PROP_DURATION, mMediaPlayer.getDuration());
            event.putDouble(EVENT_PROP_CURRENT_TIME, mMediaPlayer.getCurPos());
            Log.i("zhangjj", "SWMediaPlayerListener onStarted Duration = " + mMediaPlayer.getDuration() + ",CurPos = " + mMediaPlayer.getCurPos());
            mEventEmitter.receiveEvent(getId(), Events.EVENT_LOAD.toString(), event);

            mEventEmitter.receiveEvent(getId(), Events.EVENT_READY_FOR_DISPLAY.toString(), Arguments.createMap());
        }

        @Override
        public void onReachEnd(Object obj) {
            // Guards against repeated end callbacks, so JS receives a single end event per
            // playback.
            if (!isCompleted) {
                isCompleted = true;
                mEventEmitter.receiveEvent(getId(), Events.EVENT_END.toString(), null);
            }
        }

        @Override
        public void onTimeChange(int current, int total, Object param) {

        }


        @Override
        public void onBuffering(int percent, Object param) {
            // Percent is read as a threshold: 100 or more reports the end of buffering, and
            // anything lower, such as 40, reports a stall.
            if (percent >= 100) { // Buffering ended
                mEventEmitter.receiveEvent(getId(), Events.EVENT_RESUME.toString(), Arguments.createMap());
            } else { // Buffering started
                mEventEmitter.receiveEvent(getId(), Events.EVENT_STALLED.toString(), Arguments.createMap());
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, Object param) {

        }

        @Override
        public void onSourceChange(int totalSize) {
            Log.i("zhangjj","onSourceChange: totalSize = "+totalSize);
            WritableMap naturalSize = Arguments.createMap();
            // The player's total size is passed to JS unchanged under the "size" key.
            naturalSize.putInt("size", totalSize);
            mEventEmitter.receiveEvent(getId(), Events.EVENT_SOURCE_CHANGE.toString(), naturalSize);
        }
    };

    /**
     * Reports the error fields unchanged. Under the MediaPlayer error-listener convention,
     * returning true marks the error as handled.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        WritableMap error = Arguments.createMap();
        error.putInt(EVENT_PROP_WHAT, what);
        error.putInt(EVENT_PROP_EXTRA, extra);
        WritableMap event = Arguments.createMap();
        event.putMap(EVENT_PROP_ERROR, error);
        mEventEmitter.receiveEvent(getId(), Events.EVENT_ERROR.toString(), event);
        return true;
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Maps buffering and first-frame info codes to the same stall, resume and ready events
        // used by the live player's callbacks. Other codes are ignored, and returning false leaves
        // them unhandled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                mEventEmitter.receiveEvent(getId(), Events.EVENT_STALLED.toString(), Arguments.createMap());
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                mEventEmitter.receiveEvent(getId(), Events.EVENT_RESUME.toString(), Arguments.createMap());
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                mEventEmitter.receiveEvent(getId(), Events.EVENT_READY_FOR_DISPLAY.toString(), Arguments.createMap());
                break;
        }

        return false;
    }

    @Override
    public void seekTo(int msec) {
        // Seeks before playback starts are dropped entirely, with no event sent.
        if (mMediaPlayerValid) {

            WritableMap event = Arguments.createMap();
            // The event carries the position before the seek, together with the target time.
            event.putDouble(EVENT_PROP_CURRENT_TIME, getCurrentPosition());
            event.putDouble(EVENT_PROP_SEEK_TIME, msec);
            mEventEmitter.receiveEvent(getId(), Events.EVENT_SEEK.toString(), event);

            super.seekTo(msec);

            // Clears the completed state only when seeking before a known, non-zero duration.
            // mVideoDuration is reset to 0 in setSrc and set in onStarted, so with a zero value
            // (no duration, as for a live stream) the flag stays set.
            if (isCompleted && mVideoDuration != 0 && msec < mVideoDuration) {
                isCompleted = false;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Marking the player invalid on detach stops the progress loop at its next tick and turns
        // setters into plain stores until playback starts again.
        mMediaPlayerValid = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Replays the stored source when the view is attached again. A stored mMainVer of 0 uses
        // the short overload, which passes 0 for both version numbers.
        if (mMainVer > 0)
            setSrc(mSrcUriString, mSrcType, mSrcIsNetwork, mSrcIsAsset, mRequestHeaders, mMainVer, mPatchVer);
        else
            setSrc(mSrcUriString, mSrcType, mSrcIsNetwork, mSrcIsAsset, mRequestHeaders);
    }

    @Override
    public void onHostPause() {
        Log.d("mings", "onHostPause");
    }

    @Override
    public void onHostResume() {
        Log.d("mings", "onHostResume");
    }

    @Override
    public void onHostDestroy() {
        Log.d("mings", "onHostDestroy");
        // The host is going away, so the view stops receiving its lifecycle callbacks. The player
        // itself is not released here.
        if (mThemedReactContext != null) {
            mThemedReactContext.removeLifecycleEventListener(this);
        }
    }

    /**
     * Copies each key into a new HashMap using getString. A null map gives an empty map, so
     * callers can pass optional headers directly.
     */
    public static Map<String, String> toStringMap(@Nullable ReadableMap readableMap) {
        Map<String, String> result = new HashMap<>();

        if (readableMap == null) {
            return result;
        }

        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();

        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            result.put(key, readableMap.getString(key));
        }

        return result;
    }
}
