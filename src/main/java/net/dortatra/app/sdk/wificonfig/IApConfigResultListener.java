/*
 * Receives the result of access-point configuration as a success flag, a status code and a
 * message.
 */
package net.dortatra.app.sdk.wificonfig;

/**
 * IApConfigResult の回调.
 */

public interface IApConfigResultListener {
    void onResult(boolean isSuccess, int status, String message);
}
