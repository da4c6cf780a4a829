/*
 * Captures 8000 Hz mono 16-bit PCM from the microphone in one of two modes, chosen by whether a
 * URL is given. Without one, AudioRecordTask reads into temp.pcm under the current folder until
 * onStopRecord clears isRecord or ten seconds pass, then answers the pending Result with the file
 * path. With one, AudioRecordStreamTask is handed to RecordHttpUtil as its data callback, which
 * gets buffers through readData and the end through isOver. Only one Result is pending at a time
 * in mResult: a new start fails the previous one with code -1, and each answer clears it.
 */
package com.iot.recorderModules

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.AsyncTask
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import com.cmcc.hmjz.bridge.ipc.recorderModules.RecordHttpUtil
import com.cmcc.hmjz.bridge.ipc.recorderModules.Result
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class RecorderPlugin(context: Context) {
    /**
     * Mode values for deleteAllFiles: 0 deletes every entry in the folder and 1 keeps only
     * temp.pcm; any other value deletes nothing.
     */
    private var RECORDED_INIT_DELETE = 0
    private val RECORDED_COMPLETED_DELETE = 1

    private val KEY_PCM_PATH = "pcmPathKey"
    private val KEY_IS_MAX = "isMax"

    private val EVENT_NAME = "onRecordFinish"

    companion object {
        private const val REGISTER_NAME = "plugin/com.dortatra.audioRecorder"
        private const val REGISTER_CHANNEL_NAME = "com.dortatra.audioRecorder"
        private const val TAG = "RecordPlugin"
        private val mPcmPath: String = Environment.getExternalStorageDirectory().absolutePath + "/nb/talk"
        /**
         * Cap on one file recording in milliseconds; at 8000 two-byte samples per second, 10 000
         * ms is about 160 000 bytes of PCM.
         */
        private const val MAX_RECORD_TIME = 10 * 1000
    }

    private val mAudioRecordFileName = "temp.pcm"
    private var audioRecord: AudioRecord? = null
    private val audioSource = MediaRecorder.AudioSource.MIC
    private val sampleRateInHz = 8000
    private val channelConfig =
        AudioFormat.CHANNEL_IN_MONO
    private val audioFormat =
        AudioFormat.ENCODING_PCM_16BIT
    private var inBufSize = 0 //最小缓存区
    /**
     * Loop flag for file recordings only; the stream task keeps its own flag of the same name.
     */
    private var isRecord = false

    /**
     * Changed by the folder-taking onStartRecord and kept for later starts, deletions and the
     * returned path.
     */
    private var mFolderPath = mPcmPath

    private fun getAudioRecordFilePath(): String {
        return mFolderPath
    }

    private fun getPcmFilePath(mAudioRecordFileName: String): String {
        return "$mFolderPath/$mAudioRecordFileName"
    }

    /**
     * Records from the microphone into temp.pcm of folderPath (the talk directory when empty).
     */
    fun onStartRecord(folderPath: String?, result: Result) {
        // A null or empty folder falls back to mPcmPath; a folder of "/x" makes the eventual path
        // "/x/temp.pcm".
        mFolderPath = if (TextUtils.isEmpty(folderPath)) mPcmPath else folderPath!!
        // The empty url sends the general onStartRecord down the file branch, where the player tag
        // is not used.
        onStartRecord("", "", result)
    }

    /**
     * 初始化AudioRecord
     */
    private fun initAudioRecord() {
        // 获得缓冲区字节大小,为最小size
        inBufSize = AudioRecord.getMinBufferSize(
            sampleRateInHz,
            channelConfig,
            audioFormat
        )
        Log.i("RecordPlugin", "initAudioRecord: audioFormat = $audioFormat")
        audioRecord = AudioRecord(
            audioSource,
            sampleRateInHz,
            channelConfig,
            audioFormat,
            inBufSize
        )
        // Starting a new recording clears every file in the recording folder, including an earlier
        // temp.pcm.
        deleteAllFiles(RECORDED_INIT_DELETE)
    }

    /**
     * 删除文件
     *@param isRecorded
     */
    fun deleteAllFiles(isRecorded: Int) {
        val filePath = getAudioRecordFilePath()
        val file = File(filePath)
        // listFiles gives null when the folder is missing or not a directory, so nothing is
        // deleted then; entries go one level deep only, and a non-empty subfolder stays because
        // File.delete fails on it.
        val files = file.listFiles()

        if (RECORDED_INIT_DELETE == isRecorded) {
            if (files != null && files.size > 0) {
                for (f in files) {
                    f.delete()
                }
            }
        } else if (RECORDED_COMPLETED_DELETE == isRecorded) {
            if (files != null && files.size > 0) {
                for (f in files) {
                    val fileName = f.name
                    // Completed mode keeps the recording just written: temp.pcm survives while
                    // every other entry in the folder is deleted.
                    if (fileName != mAudioRecordFileName) {
                        f.delete()
                    }
                }
            }
        }
    }

    /**
     * The caller's pending answer; each start sets it and each answer clears it, so a Result is
     * answered once.
     */
    private var mResult: Result? = null

    fun onStartRecord(
        playerTag: String,
        url: String,
        result: Result
    ) {
        Log.e(TAG, "onStartRecord 录音开始,url=$url")
        val isStream = !TextUtils.isEmpty(url)
        if (mResult != null) {
            Log.e(
                TAG,
                "录音开始，设置新result前，旧result不等于null  $mResult"
            )
            // The previous caller is failed with "-1" before being replaced, so it is not left
            // waiting, though its task keeps running.
            mResult?.error(
                "-1",
                "录音未完成",
                null
            )
        }
        mResult = result
        if (isStream) {
            // A stream task still running is stopped first; the serial executor runs the new one
            // only once it has ended.
            task?.setOver()
            initAudioRecord()
            // The stream task reads through the AudioRecord passed in here, and doInBackground
            // releases that AudioRecord when it ends, so the outer audioRecord field lets go of it
            // and a later file recording makes its own.
            task = AudioRecordStreamTask(
                inBufSize,
                audioRecord!!
            )
            audioRecord = null
            task?.execute()
            // The task goes to RecordHttpUtil as its HttpDataCallBack, supplying buffers through
            // readData and the end of the recording through isOver.
            RecordHttpUtil.getInstance()
                .asyncPostStream(playerTag, url, task!!)
        } else {
            // A fresh file task is built for each start because an AsyncTask runs only once; on
            // the default serial executor it waits behind any task still running.
            AudioRecordTask().execute()
        }
    }

    /**
     * Latest stream task; it is never reset to null, so onStopRecord may call setOver on a task
     * that has already ended, which only clears its flag again.
     */
    private var task: AudioRecordStreamTask? = null
    fun onStopRecord() {
        Log.e(TAG, "onStopRecord 录音结束")
        // Clearing the outer flag ends a running file loop at its next check; the stream task is
        // stopped through its own flag below.
        isRecord = false
        if (task != null) {
            task?.setOver()
        }
    }

    /**
     * As an inner class it reads the plugin's task and mResult when it finishes; its own
     * inBufSize, audioRecord and isRecord shadow the plugin's fields of the same names.
     */
    inner class AudioRecordStreamTask(
        var inBufSize: Int,
        var audioRecord: AudioRecord
    ) : AsyncTask<Void?, Void?, String?>(),
        RecordHttpUtil.HttpDataCallBack {
        val buffer: ByteArray
        var isRecord = false

        init {
            buffer = ByteArray(inBufSize)
            isRecord = true
        }

        /**
         * Every call fills and returns the same array, so the caller must use the bytes before
         * calling again; after setOver it returns an empty array.
         */
        override fun readData(): ByteArray {
            if (isRecord) {
                audioRecord.read(buffer, 0, inBufSize)
                return buffer
            }
            return ByteArray(0)
        }

        override fun isOver(): Boolean {
            return !isRecord
        }

        fun setOver() {
            isRecord = false
        }

        override fun doInBackground(vararg p0: Void?): String? {
            try {
                audioRecord.startRecording()
                Log.i(
                    TAG,
                    "开始录音  simpRate = " + audioRecord.sampleRate + "  format = " + audioRecord.audioFormat
                )
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
            val now = System.currentTimeMillis()
            Log.i(TAG, "录音开始 now = $now")
            // 数据由HTTP回调读取，这里只等待停止
            while (isRecord) {
                Thread.sleep(100)
            }
            // The extra 50 ms after the flag drops gives a readData call that passed its isRecord
            // check time to return before stop and release.
            Thread.sleep(50)
            Log.i(
                TAG,
                "录音结束 now = $now"
            )
            audioRecord.stop()
            audioRecord.release()
            return "record"
        }

        override fun onPostExecute(result: String?) {
            Log.i(TAG, "on PostExecute = $result ")
            // The stream path always reports success with "record", never a file path. A task
            // that a newer start replaced leaves that start's result alone.
            if (task === this) {
                mResult?.success(result)
                mResult = null
            }

            Log.e(
                TAG,
                "录音结束 回调给fultter路径结束 result = null"
            )
        }
    }

    inner class AudioRecordTask :
        AsyncTask<Void?, Void?, String?>() {
        override fun doInBackground(vararg p0: Void?): String {
            // The stream path and every finished file recording leave audioRecord null, so most
            // file starts build it here, which also runs the folder cleanup.
            if (audioRecord == null) {
                initAudioRecord()
            }
            try {
                val pcmFile = File(getPcmFilePath(mAudioRecordFileName))

                // Deleting first covers the case where audioRecord was already set and
                // initAudioRecord's cleanup did not run.
                if (pcmFile.exists()) {
                    pcmFile.delete()
                }

                try {
                    // If mkdirs fails no file is made here; FileOutputStream below then throws
                    // FileNotFoundException, which the outer catch turns into the empty-string
                    // failure.
                    if (pcmFile.parentFile.exists()) {
                        pcmFile.createNewFile()  //新建一个空文件
                    } else {
                        if (pcmFile.parentFile.mkdirs()) {
                            pcmFile.createNewFile()
                        }
                    }
                } catch (e: IOException) {
                    // The rethrown IOException is caught by the outer handler, so the task returns
                    // the empty failure string.
                    throw IOException("未能创建$pcmFile")
                }
                // 获得缓冲区
                val buffer = ByteArray(inBufSize)
                // 写入带.pcm扩展名的已录制的音频
                val bos = BufferedOutputStream(
                    FileOutputStream(pcmFile)
                )

                // 开始录制
                try {
                    audioRecord?.startRecording()
                    Log.i(
                        TAG,
                        "开始录音  simpRate = " + audioRecord?.sampleRate + "  format = " + audioRecord?.audioFormat
                    )
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
                isRecord = true // 设置录制标识位
                // 获取开始时间
                val now = System.currentTimeMillis()
                Log.i(
                    TAG,
                    "录音开始 now = $now"
                )
                // 循环读取数据写入输出流中
                while (isRecord) {
                    // 读取写入存储卡中
                    audioRecord?.read(buffer, 0, inBufSize)
                    bos.write(buffer)
                    // 超过最长录音时间则停止录音
                    if (System.currentTimeMillis() - now > MAX_RECORD_TIME) {
                        isRecord = false
                    }
                }
                Log.i(
                    TAG,
                    "录音结束 now = " + now + " --" + System.currentTimeMillis()
                )
                try {
                    // 停止录制
                    audioRecord?.stop()
                    audioRecord?.release()// 释放资源
                    // Nulling the field makes the next file start create a new AudioRecord, since
                    // a released one cannot record again.
                    audioRecord = null
                    Log.i(
                        TAG,
                        "pcm文件目录：" + getPcmFilePath(mAudioRecordFileName)
                    )
                    // The finally block closes the output stream before this path reaches
                    // onPostExecute.
                    return getPcmFilePath(mAudioRecordFileName)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                } finally {
                    // 关闭数据输出流
                    bos.close()
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // An empty string means failure; onPostExecute then answers mResult with an error.
            return ""
        }

        override fun onPostExecute(result: String?) {
            Log.i(TAG, "on PostExecute = $result ")
            // A non-empty path is reported as success; a failed recording is answered with an
            // error.
            if (!TextUtils.isEmpty(result)) {
                mResult?.success(result)
                mResult = null
                Log.e(TAG, "录音结束")
            } else {
                mResult?.error("-1", "录音失败", null)
                mResult = null
            }
        }
    }
}
