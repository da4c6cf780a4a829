/*
 * Serializable description of one business bundle: its ids, file names, path or URL, checksum,
 * version, cache flag and the way its script is obtained.
 */
package com.dortatra.rnhotupdate.core;

import com.facebook.react.AsyncReactActivity;

import java.io.Serializable;

public class RnBundle implements Serializable {
    public int buzId;
    public int buzIndex;
    public String bundleName;//assert、file都需要
    public String bundleFileName;//assert、file都需要
    public String bundleFilePath;//已存在file是相对路径，不存在file是下载地址，ASSET是相对路径
    public String md5;
    public String tag;
    public boolean checkJSLoaded = true;
    public String productId;
    public int version;
    public boolean useLocalCache;
    public AsyncReactActivity.ScriptType scriptType;
    public String buzParams;
}
