/*
 * Turns raw PCM capture buffers into a coarse loudness level and sends it to JavaScript as
 * recordVolumeChanged events. onReceiveDate maps computeLevel's figure onto five fixed steps.
 * sendMessage then throttles the result using static fields that every caller shares.
 * onReceiveDateX only logs byte statistics.
 */
package com.cmcc.hmjz.bridge.ipc.reactlive;

import android.util.Log;

import com.cmcc.hmjz.utils.RNEvent;

public class CalculateVolume {

    private static final String TAG = "IpcTalkTask";
    private static long preSendTime;
    /**
     * Last value actually emitted, including any ±0.01 nudge.
     */
    private static double lastLevel;

    public static void onReceiveDate(byte[] buf) {
        double db;
        double db10 = computeLevel(buf);
        // An empty buffer gives NaN, which fails every comparison and lands in the 0.8 step.
        if (db10 < 3) {
            db = 0.02;
        } else if (db10 < 8) {
            db = 0.1;
        } else if (db10 < 20) {
            db = 0.3;
        } else if (db10 < 25) {
            db = 0.5;
        } else {
            db = 0.8;
        }

        Log.d(TAG, "分贝值:" + db);
        sendMessage(db);
    }

    private static void sendMessage(double db) {
        long curTime = System.currentTimeMillis();
        // Readings within 100 ms of the last emit are dropped, not queued.
        if (curTime - preSendTime > 100) {
            // A repeated level is nudged by ±0.01 so consecutive events differ; since lastLevel
            // keeps the nudged value, a third 0.3 after a sent 0.31 goes out unchanged.
            if (lastLevel == db) {
                if (Math.random() > 0.5) {
                    db += 0.01;
                } else {
                    db -= 0.01;
                }
            }
            lastLevel = db;
            preSendTime = curTime;
            RNEvent.emit("recordVolumeChanged", db);
        }
    }

    /**
     * 计算音量值
     */
    private static double computeLevel(byte[] buf) {
        double db;

        long v = 0;

        // 将 buffer 内容按 16 位采样取出，求绝对值之和
        for (int i = 0; i < buf.length; i += 2) {
            int data = (buf[i] & 0xff) | (buf[i + 1] & 0xff) << 8;
            if (data >= 0x8000) {
                // Negative two's-complement samples are folded to an approximate magnitude.
                data = 0xffff - data;
            }

            v += Math.abs(data);
        }

        // 求平均值（二进制换算需要 /2）
        double mean = (v / (double) buf.length) / 2;

        // 分贝计算公式
        db = 10 * Math.log10(1 + mean);

        // Example: samples 100 and 300 in a 4-byte buffer give v = 400, then 400 / 4 = 100, halved
        // to 50, and 10·log10(51) ≈ 17.1, which selects 0.3.
        return db;
    }

    /**
     * Logs only; both extremes start at 0, so max is never negative and min never positive.
     */
    public static void onReceiveDateX(byte[] buf) {
        int max_val = 0;
        long sum = 0;
        int min_val = 0;
        for (byte aBuf : buf) {
            max_val = Math.max(max_val, aBuf);
            min_val = Math.min(min_val, aBuf);
            sum += Math.abs(aBuf);

        }
        Log.d(TAG + ",CHEN", "length=" + buf.length + "    max=" + max_val + "   min=" + min_val);

        int max_count = 0;
        int min_count = 0;
        for (byte aBuf : buf) {
            if (aBuf == max_val) {
                max_count++;
            }
            if (aBuf == min_val) {
                min_count++;
            }
        }
        Log.d(TAG + ",CHEN", "total=" + sum + "    maxCount=" + max_count + "    minCount=" + min_count);
        long eve = sum / buf.length;
        Log.d(TAG + ",CHEN", "eve=" + eve);

    }
}
