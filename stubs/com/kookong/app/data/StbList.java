// Stand-in for the Kookong IR SDK (com.kookong, not served): see README.
// An operator's set-top boxes by brand, with their remotes.
package com.kookong.app.data;

import java.util.List;

public class StbList {
    public List<Stb> stbList;

    public static class Stb {
        public int bid;
        public String bname;
        public List<Remote> remotes;
    }

    public static class Remote {
        public int rid;
        public String rname;
    }
}
