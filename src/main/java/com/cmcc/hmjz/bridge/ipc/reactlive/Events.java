package com.cmcc.hmjz.bridge.ipc.reactlive;

/**
 * The RCTLiveVideo view's direct events; toString() is the name JS registers its handler under.
 */
public enum Events {
    /**
     * These strings must match the prop names JS registers. Renaming one stops that handler from
     * firing without any error.
     */
    EVENT_LOAD_START("onVideoLoadStart"),
    EVENT_LOAD("onVideoLoad"),
    EVENT_ERROR("onVideoError"),
    EVENT_PROGRESS("onVideoProgress"),
    EVENT_SEEK("onVideoSeek"),
    EVENT_END("onVideoEnd"),
    EVENT_STALLED("onPlaybackStalled"),
    EVENT_RESUME("onPlaybackResume"),
    EVENT_READY_FOR_DISPLAY("onReadyForDisplay"),
    EVENT_SOURCE_CHANGE("onVideoSourceChange");

    private final String mName;

    Events(final String name) {
        mName = name;
    }

    /**
     * The event name is toString(), not name(). Code that needs the JS name must call toString().
     */
    @Override
    public String toString() {
        return mName;
    }
}
