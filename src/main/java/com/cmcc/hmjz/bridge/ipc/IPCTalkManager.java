/*
 * Runs one two-way audio talk session with a camera device through one shared instance. startTalk
 * checks the record-audio permission. If it is missing, startTalk emits an onTalk "noMic" event to
 * the React side and returns. Otherwise it stops any earlier task, opens a P2P intercom to get a
 * handle, and starts an IpcTalkTask that reads the player's AudioRecord. It then gives the handle,
 * audio format and task to RecordHttpUtil. stopTalk stops the task and clears the handle, and
 * startTalk also calls it, so the field never holds more than one task.
 */
package com.cmcc.hmjz.bridge.ipc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.util.Log;

import com.cmcc.hmjz.AppContext;
import com.cmcc.hmjz.bridge.ipc.reactlive.IpcTalkTask;
import com.cmcc.hmjz.bridge.ipc.recorderModules.RecordHttpUtil;
import com.cmcc.hmjz.utils.Logger;
import com.cmcc.hmjz.utils.RNEvent;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import net.dortatra.sz.p2p.P2PManager;
import net.dortatra.sz.player.SWMediaPlayer;

public class IPCTalkManager {
    private final static String TAG = IPCTalkManager.class.getSimpleName();

    /**
     * Created eagerly; the private constructor makes getInstance the only way to reach the shared
     * talk state.
     */
    private static IPCTalkManager instance = new IPCTalkManager();
    /**
     * Current talk task; it is set only after the permission check passes and cleared by stopTalk.
     */
    private IpcTalkTask mTalkTask;
    /**
     * Intercom handle from P2PManager.startIntercom; stopTalk resets it to 0.
     */
    long handle = 0;

    public static IPCTalkManager getInstance(){return instance;};

    private IPCTalkManager(){
    }
    public void startTalk(String userSerial,String devSerial,int talkMode, SWMediaPlayer mPlayer,String mPlayerTag){
        boolean result = false;
        Context context = AppContext.getContext();
        PackageManager pm = context.getPackageManager();
        int permission = pm.checkPermission("android.permission.RECORD_AUDIO",context.getPackageName());
        // Any result other than PERMISSION_GRANTED is treated as no microphone, and no intercom is
        // opened.
        if(permission == PackageManager.PERMISSION_GRANTED) {
            result = true;
        }
        if (!result) {
            Logger.e("RECORD_AUDIO permission:" + result);
            WritableMap root = Arguments.createMap();
            root.putString("event","noMic");
            root.putString("playerTag",mPlayerTag);
            RNEvent.emit("onTalk",root);
            return;
        }
        Log.i(TAG, "zhangjj1 startTalk: ");
        if(mTalkTask!=null){
            Log.e(TAG, "startTalk: error !!!!!!!!!! mTalkTask != null stop task ");
            stopTalk();
        }
        AudioRecord audioRecord = mPlayer.getAudioRecord();
        // An uninitialized recorder is rebuilt by the player. The recorder is fetched again below,
        // so the task gets the refreshed instance rather than the one read here.
        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED){
            mPlayer.refreshAudioRecord();
        }
         handle = P2PManager.getInstance().startIntercom(userSerial,devSerial, talkMode);
        audioRecord = mPlayer.getAudioRecord();
        mTalkTask = new IpcTalkTask(audioRecord,mPlayer.getRecorderBufferSize(), new IpcTalkTask.IpcTalkCallBack() {
            @Override
            public void onError(Exception e) {
                WritableMap root = Arguments.createMap();
                root.putString("event","error");
                root.putString("playerTag",mPlayerTag);
                // When no exception object is given, an empty string is sent as the message.
                root.putString("exception",e==null?"":e.getMessage());
                RNEvent.emit("onTalk",root);
            }

            @Override
            public void over() {

            }
        });
        mTalkTask.execute();
        RecordHttpUtil.TalkDataBean talkDataBean = new RecordHttpUtil.TalkDataBean(handle,
                SWMediaPlayer.AUDIO_FMT,SWMediaPlayer.AUDIO_FREQ,audioRecord.getChannelCount(),mTalkTask
        );
        // Passes the player tag and a bean to RecordHttpUtil. The bean holds the intercom handle,
        // the player's audio format and frequency, the recorder's channel count and the running
        // task.
        RecordHttpUtil.getInstance().asyncPostStreamV2(mPlayerTag,talkDataBean);
    }
    public void stopTalk(){
        Log.i(TAG, "ipctalkmanager stopTalk: ");
        if(mTalkTask!=null){
            mTalkTask.stop();
            mTalkTask =null;
        }
        handle = 0;
    }
}
