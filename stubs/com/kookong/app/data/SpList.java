// Stand-in for the Kookong IR SDK (com.kookong, not served): see README.
// The set-top-box operators of an area.
package com.kookong.app.data;

import java.util.List;

public class SpList {
    public List<Sp> spList;

    public static class Sp {
        public int spId;
        public String spName;
        public int type;
    }
}
