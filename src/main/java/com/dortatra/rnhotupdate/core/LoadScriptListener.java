/*
 * Callback that receives the outcome of loading one bundle: a success flag, the script path if
 * any, a message and a code.
 */
package com.dortatra.rnhotupdate.core;

public interface LoadScriptListener {
    void onLoadComplete(boolean success, String path, String msg, int code);
}
