// Stand-in for the Kookong IR SDK (com.kookong, not served): see README.
// One remote's IR data: carrier frequency, data type (1 an air conditioner with a state protocol,
// 2 one with a code per state), extension data by tag (0 the per-mode table, 1 the protocol) and keys.
package com.kookong.app.data;

import java.util.ArrayList;
import java.util.HashMap;

public class IrData {
    public int rid;
    public int fre;
    public int type;
    public HashMap<Integer, String> exts;
    public ArrayList<IrKey> keys;

    public static class IrKey {
        public int fid;
        public String fkey;
        public String fname;
        public String pulse;
        public String dcode;
    }
}
