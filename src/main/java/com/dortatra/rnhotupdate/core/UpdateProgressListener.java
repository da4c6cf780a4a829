/*
 * Callback for a bundle download or copy: progress updates, then a completion with a success flag,
 * a message and a code.
 */
package com.dortatra.rnhotupdate.core;

public interface UpdateProgressListener {
    void updateProgressChange(int progress);

    void complete(boolean success, String msg, int code);
}
