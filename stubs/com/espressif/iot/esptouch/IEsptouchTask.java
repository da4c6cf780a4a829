// Stand-in for Espressif's EspTouch SDK (com.espressif.iot.esptouch), not served in the form the app
// calls: see README.
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {
    /** Stops a running executeForResults, which then reports a cancelled result. */
    void interrupt();

    /**
     * Blocks until this many devices (all that answer in time, for 0 or less) have answered or the
     * time is up; never empty: with no device, one result that is not a success.
     */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount);

    void setPackageBroadcast(boolean broadcast);
}
