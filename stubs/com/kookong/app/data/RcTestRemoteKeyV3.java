// Stand-in for the Kookong IR SDK (com.kookong, not served): see README.
// A key to try while matching: one IR code and the remotes (comma list) that share it.
package com.kookong.app.data;

public class RcTestRemoteKeyV3 {
    public String remoteIds;
    public int frequency;
    public int functionId;
    public String functionName;
    public String displayName;
    public String pulseData;
}
