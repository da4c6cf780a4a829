/*
 * Contract for the P2P bridge module: promise-based calls to start, connect, set status, release
 * P2P and change server nodes.
 */
package com.cmcc.hmjz.bridge.ipc;

import com.facebook.react.bridge.Promise;

public interface SNIpcP2pModuleInterface {
    void initP2P(String svrs, int port, Promise promise);
    void connectP2P(String dst, int type, Promise promise);
    void stopConnectP2P(String dst, Promise promise);
    void setP2pStatus(String dst, int status, String data, Promise promise);
    void removeAllHole(Promise promise);
    void releaseP2p(Promise promise);
    void setP2pNode(String nodes, int port, Promise promise);
}
