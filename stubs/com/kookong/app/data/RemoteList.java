// Stand-in for the Kookong IR SDK (com.kookong, not served): see README.
package com.kookong.app.data;

import java.util.List;

public class RemoteList {
    public List<Integer> rids;
}
