/*
 * Exposes a native live-video view to React Native under the name "RCTLiveVideo" and maps JS props
 * and numbered commands onto ReactLiveVideoView calls. React creates a view through
 * createViewInstance, applies props through the @ReactProp setters, and sends commands as integers
 * that receiveCommand dispatches. Results go back to JS in two ways: as direct events registered
 * from the Events enum, or, for screenshots, as a global "screenCutPath" event. When React drops a
 * view, its media-player resources are cleaned up after the base class has finished detaching it.
 */
package com.cmcc.hmjz.bridge.ipc.reactlive;

import android.text.TextUtils;
import android.util.Log;

import com.cmcc.hmjz.AppContext;
import com.cmcc.hmjz.bridge.ipc.SNIpcAlbum;
import com.cmcc.hmjz.utils.Logger;
import com.cmcc.hmjz.utils.RNEvent;
import com.cmcc.hmjz.utils.ToastUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

public class ReactVideoViewManager extends SimpleViewManager<ReactLiveVideoView> {
    /**
     * JS looks up this component by this exact string, so it must match the name used by the JS
     * wrapper.
     */
    public static final String REACT_CLASS = "RCTLiveVideo";
    /**
     * Keys read from the "src" prop map by setSrc; JS must use these exact spellings.
     */
    public static final String PROP_SRC = "src";
    public static final String PROP_SRC_URI = "uri";
    public static final String PROP_SRC_TYPE = "type";
    public static final String PROP_SRC_IS_NETWORK = "isNetwork";
    public static final String PROP_SRC_IS_ASSET = "isAsset";
    public static final String PROP_SRC_MAINVER = "mainVer";
    public static final String PROP_SRC_PATCHVER = "patchVer";
    public static final String PROP_SRC_HEADERS = "requestHeaders";
    public static final String PROP_RESIZE_MODE = "resizeMode";
    public static final String PROP_REPEAT = "repeat";
    public static final String PROP_PAUSED = "paused";
    public static final String PROP_IS_DECRYPT = "isDecrypt";
    public static final String PROP_MUTED = "muted";
    public static final String PROP_VOLUME = "volume";
    public static final String PROP_STEREO_PAN = "stereoPan";
    public static final String PROP_PROGRESS_UPDATE_INTERVAL = "progressUpdateInterval";
    public static final String PROP_SEEK = "seek";
    public static final String PROP_RATE = "rate";
    public static final String PROP_PLAY_IN_BACKGROUND = "playInBackground";
    public static final String PROP_CONTROLS = "controls";
    public static final String PROP_STOP = "stop";
    /**
     * Prop names from here down are the IPC-specific controls: stop, URL append, release, tag,
     * recording, talk and mute.
     */
    public static final String PROP_ADD_URL = "add_url";
    public static final String PROP_RELEASE = "release";
    public static final String PROP_PLAYER_TAG = "playerTag";
    public static final String PROP_RECORD_VIDEO = "record_video";
    public static final String PROP_TALK = "talk";
    public static final String PROP_TALK_V2="talk_v2";
    public static final String PROP_IS_MUTE = "mute";

    @Override
    protected ReactLiveVideoView createViewInstance(ThemedReactContext themedReactContext) {
        return new ReactLiveVideoView(themedReactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public void onDropViewInstance(ReactLiveVideoView view) {
        super.onDropViewInstance(view);
        // Runs after the base class has detached the view, so that the player's resources are
        // released once React no longer holds the view.
        view.cleanupMediaPlayerResources();
    }

    @Override
    public @Nullable
    Map<String, Integer> getCommandsMap() {
        // The numbers are the command IDs that JS sends; each case in receiveCommand must use the
        // same value, for example "startTalk" is 3.
        return MapBuilder.of("screenShot", 1,
                "startPlay", 2,
                "startTalk", 3
        );
    }

    @Override
    public void receiveCommand(ReactLiveVideoView view, int commandId, @Nullable ReadableArray args) {
        Log.i("zhangjj", "receiveCommand:  commandId = "+commandId+" args = "+args);
        switch (commandId) {
            //截屏
            case 1:
                // Args layout for screenShot: productId, deviceId, fileName and an isCruisePoint
                // flag, in that order; the flag is only passed back in the event.
                String productId = args.getString(0);
                String deviceId = args.getString(1);
                String fileName = args.getString(2);
                Boolean isCruisePoint = args.getBoolean(3);
                SNIpcAlbum snIpcAlbum = new SNIpcAlbum();
                // The image goes into the album directory that SNIpcAlbum gives for this product
                // and device with "0", and the thumbnail path is derived from that image path.
                String imgPath = snIpcAlbum.getImagePath(productId, deviceId, "0") + fileName;
                String thumbPath = snIpcAlbum.getImageThumbnailPath(imgPath);
                boolean isSuccess = view.screenShot(imgPath);
                // On success the thumbnail is made and JS receives "screenCutPath" with the image
                // path, the thumbnail path, isVideo false and this view's playerTag, so several
                // players can tell their shots apart.
                if (isSuccess) {
                    snIpcAlbum.getImgThumbnail(imgPath, thumbPath);
                    WritableMap map = Arguments.createMap();
                    map.putString("path", imgPath);
                    map.putString("thumbnail", thumbPath);
                    map.putBoolean("isCruisePoint", isCruisePoint);
                    map.putBoolean("isVideo", false);
                    map.putString("playerTag", view.getPlayerTag());
                    RNEvent.emit("screenCutPath", map);
                } else {
                    // On failure only a toast is shown and no event is sent, so JS gets no reply
                    // for a failed shot.
                    ToastUtil.show(AppContext.getContext(), "截图失败");
                }
                break;
            case 2:
                 // Args for startPlay: the URL, then the decrypt flag. The flag is set before
                 // setSrc so that it applies to this source, which is always a network "ts" stream
                 // with no asset and no headers.
                 String url = args.getString(0);
                 view.setIsDecrypt(args.getBoolean(1));
                 view.setSrc(url, "ts", true, false, null);
                break;
            case 3:
                // Args for startTalk: only the upload URL, passed on as it is, the same path the
                // "talk" prop uses.
                String uploadUrl = args.getString(0);
                view.startTalk(uploadUrl);
                break;
            default:
                break;
        }
    }

    @Override
    public @Nullable
    Map getExportedCustomDirectEventTypeConstants() {
        // Each Events value is registered as a direct event whose registration name equals its
        // toString(), so the JS handler prop has the same name as the enum value.
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        for (Events event : Events.values()) {
            builder.put(event.toString(), MapBuilder.of("registrationName", event.toString()));
        }
        return builder.build();
    }

    @ReactProp(name = PROP_SRC)
    public void setSrc(final ReactLiveVideoView videoView, @Nullable ReadableMap src) {
        // src is used without a null check, so JS must always pass a map that contains these keys.
        String uri = src.getString(PROP_SRC_URI);
        String type = src.getString(PROP_SRC_TYPE);
        boolean isNetwork = src.getBoolean(PROP_SRC_IS_NETWORK);
        boolean isAsset = src.getBoolean(PROP_SRC_IS_ASSET);
        int mainVer = src.getInt(PROP_SRC_MAINVER);
        int patchVer = src.getInt(PROP_SRC_PATCHVER);
        // Negative versions are raised to 0. Only mainVer > 0 selects the versioned overload; for
        // example mainVer -1 and patchVer 3 become 0 and 3, the plain overload is called, and
        // patchVer is dropped.
        if (mainVer < 0) {
            mainVer = 0;
        }
        if (patchVer < 0) {
            patchVer = 0;
        }
        if (mainVer > 0) {
            videoView.setSrc(
                    uri, type, isNetwork, isAsset,
                    src.getMap(PROP_SRC_HEADERS), mainVer, patchVer);
        } else {
            videoView.setSrc(
                    uri, type, isNetwork, isAsset,
                    src.getMap(PROP_SRC_HEADERS));
        }
    }



    @ReactProp(name = PROP_REPEAT, defaultBoolean = false)
    public void setRepeat(final ReactLiveVideoView videoView, final boolean repeat) {
        videoView.setRepeatModifier(repeat);
    }

    @ReactProp(name = PROP_PLAYER_TAG)
    public void setPlayerTag(final ReactLiveVideoView videoView, final String playerTag) {
        videoView.setPlayerTag(playerTag);
    }

    @ReactProp(name = PROP_PAUSED, defaultBoolean = false)
    public void setPaused(final ReactLiveVideoView videoView, final boolean paused) {
        videoView.setPausedModifier(paused);
    }

    @ReactProp(name = PROP_IS_DECRYPT, defaultBoolean = false)
    public void setIsDecrypt(final ReactLiveVideoView videoView, final boolean isDecrypt) {
        Log.i("zhangjj"," rn viedeoViewManager setIsDecrypt: "+isDecrypt);
        videoView.setIsDecrypt(isDecrypt);
    }

    @ReactProp(name = PROP_MUTED, defaultBoolean = false)
    public void setMuted(final ReactLiveVideoView videoView, final boolean muted) {
        videoView.setMutedModifier(muted);
    }

    @ReactProp(name = PROP_VOLUME, defaultFloat = 1.0f)
    public void setVolume(final ReactLiveVideoView videoView, final float volume) {
        videoView.setVolumeModifier(volume);
    }

    @ReactProp(name = PROP_STEREO_PAN)
    public void setStereoPan(final ReactLiveVideoView videoView, final float stereoPan) {
        videoView.setStereoPan(stereoPan);
    }

    @ReactProp(name = PROP_PROGRESS_UPDATE_INTERVAL, defaultFloat = 250.0f)
    public void setProgressUpdateInterval(final ReactLiveVideoView videoView,
                                          final float progressUpdateInterval) {
        videoView.setProgressUpdateInterval(progressUpdateInterval);
    }

    @ReactProp(name = PROP_SEEK)
    public void setSeek(final ReactLiveVideoView videoView, final float seek) {
        // Rounds the float to the nearest integer before seeking, for example 12.6 becomes 13.
        videoView.seekTo(Math.round(seek));
    }

    @ReactProp(name = PROP_RATE)
    public void setRate(final ReactLiveVideoView videoView, final float rate) {
        videoView.setRateModifier(rate);
    }



    @ReactProp(name = PROP_PLAY_IN_BACKGROUND, defaultBoolean = false)
    public void setPlayInBackground(final ReactLiveVideoView videoView, final boolean playInBackground) {
        videoView.setPlayInBackground(playInBackground);
    }

    @ReactProp(name = PROP_CONTROLS, defaultBoolean = false)
    public void setControls(final ReactLiveVideoView videoView, final boolean controls) {
        videoView.setControls(controls);
    }

    @ReactProp(name = PROP_STOP, defaultBoolean = true)
    public void stop(final ReactLiveVideoView videoView, final boolean stop) {

        // The boolean is ignored, so each time React applies this prop the player is stopped,
        // whatever the value.
        videoView.stop();
    }

    @ReactProp(name = PROP_ADD_URL)
    public void setPropAddUrl(final ReactLiveVideoView videoView, final String addUrl) {

        videoView.addUrl(addUrl);
    }

    @ReactProp(name = PROP_RECORD_VIDEO)
    public void setPropRecordVideo(final ReactLiveVideoView videoView, final ReadableMap recordParams) {
        // A null map means stop recording, signalled by three null arguments. A map starts a
        // recording named by its productId, deviceId and fileName.
        if (recordParams == null) {
            {
                Logger.d("结束录制视频");
                videoView.record(null, null, null);
            }
        } else {
            Logger.d("开始录制视频");
            videoView.record(recordParams.getString("productId"),
                    recordParams.getString("deviceId"),
                    recordParams.getString("fileName"));
        }

    }

    @ReactProp(name = PROP_TALK)
    public void setPropTalk(final ReactLiveVideoView videoView, final String talkUrl) {
        Logger.d("setPropTalkV1 uploadUrl="+talkUrl);
        // A null or empty URL ends the talk session; any other value starts one that uploads to
        // that URL.
        if (TextUtils.isEmpty(talkUrl)) {
            videoView.stopTalk();
        } else {
            videoView.startTalk(talkUrl);
        }
    }

    @ReactProp(name = PROP_TALK_V2)
    public void setPropTalkV2(final ReactLiveVideoView videoView, final ReadableMap talkMap) {
        Logger.json("setPropTalkV2:",talkMap);
        // Talk v2 stops when the map is null, has no "clientId", or has an empty one. Otherwise it
        // starts with clientId, server and the integer ipType.
        if (talkMap == null || !talkMap.hasKey("clientId")
                || TextUtils.isEmpty(talkMap.getString("clientId"))) {
            videoView.stopTalkV2();
        } else {
            videoView.startTalkV2(
                    talkMap.getString("clientId"),
                    talkMap.getString("server"),
                    talkMap.getInt("ipType")
            );
        }
    }

    @ReactProp(name = PROP_IS_MUTE, defaultBoolean = false)
    public void setPropMuted(final ReactLiveVideoView videoView, final boolean isMuted) {
        Logger.d("setPropMuted isMuted:"+isMuted);
        // Uses setMuted, unlike the "muted" prop, which goes through setMutedModifier; the two
        // props are handled separately.
        videoView.setMuted(isMuted);
    }

    @ReactProp(name = PROP_RELEASE, defaultBoolean = true)
    public void release(final ReactLiveVideoView videoView, final boolean release) {
        Logger.d("release");
        // As with "stop", the value is ignored and every application of the prop releases the
        // player.
        videoView.release();
    }



}
