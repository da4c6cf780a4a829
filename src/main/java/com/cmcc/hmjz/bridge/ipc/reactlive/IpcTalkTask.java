/*
 * Captures microphone audio on an AsyncTask worker while another component pulls it through
 * readData, the HttpDataCallBack method. doInBackground starts the AudioRecord and then idles in
 * 100 ms sleeps until stop() sets isOver. Meanwhile readData fills buffers of mBufSize bytes and
 * hands each one to CalculateVolume for the level meter. When the loop ends, the recorder is
 * stopped if it is still initialized, and onPostExecute reports over() on the UI thread.
 */
package com.cmcc.hmjz.bridge.ipc.reactlive;

import android.media.AudioRecord;
import android.os.AsyncTask;
import android.util.Log;

import com.cmcc.hmjz.bridge.ipc.recorderModules.RecordHttpUtil;

import java.io.BufferedOutputStream;
import java.io.File;

/**
 * 双向对讲
 */

public class IpcTalkTask extends AsyncTask<Void, Void, String> implements RecordHttpUtil.HttpDataCallBack {

    private static final String TAG = "IpcTalkTask";

    private AudioRecord mRecord;
    private int mBufSize;
    /**
     * Set only by stop(); it ends both the wait loop and further reads.
     */
    private boolean isOver;

    private File mTestFile;
    private BufferedOutputStream bos;
    private IpcTalkCallBack mCallBack;

    public interface IpcTalkCallBack {
        void over();

        void onError(Exception e);
    }

    public IpcTalkTask(AudioRecord record, int bufSize, IpcTalkCallBack callBack) {
        this.mRecord = record;
        this.mBufSize = bufSize;
        this.mCallBack = callBack;
    }

    public void stop() {
        isOver = true;
    }

    @Override
    public byte[] readData() {
        byte[] buf = new byte[mBufSize];
        // An empty array means no data: the task was stopped, there is no recorder, or read
        // returned zero or an error code.
        if (isOver || mRecord == null || !(mRecord.read(buf, 0, buf.length) > 0)) {
            return new byte[]{};
        }
        CalculateVolume.onReceiveDate(buf);
        return buf;
    }

    @Override
    public boolean isOver() {
        return isOver;
    }

    @Override
    protected String doInBackground(Void... params) {
        if (mRecord == null) {
            Log.e(TAG, "doInBackground: error mRecord null !!!!!!!! !!!!!");
            return "record";
        }
        try {
            mRecord.startRecording();

            Log.i(TAG, "zhangjj1 开始录音 session = " + mRecord.getAudioSessionId() + " simpRate = " + mRecord.getSampleRate() + "  format = " + mRecord.getAudioFormat());
            // A stop() issued before this point ends the loop at once.
            while (!isOver) {
                Thread.sleep(100);
            }

            Thread.sleep(50);

        } catch (Exception e) {
            e.printStackTrace();
            if (mCallBack != null) {
                // Runs on the worker thread, not the UI thread.
                mCallBack.onError(e);
            }
        } finally {
            // AudioRecord.stop throws IllegalStateException on an uninitialized recorder, hence
            // the state check.
            if (mRecord != null && mRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                try {
                    mRecord.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "record";
    }

    @Override
    protected void onPostExecute(String result) {
        Log.e(TAG, "zhangjj1 录音结束");
        if (mCallBack != null) {
            mCallBack.over();
        }
    }
}
