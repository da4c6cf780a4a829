// Stand-in for the HMS update SDK's download task (com.huawei.hms.update.a.h), only what i.java
// calls: see README. It keeps the download's file and the last status reported.
package com.huawei.hms.update.a;

import java.io.File;

class h {
    /** Where the download's progress is kept. */
    interface Store {
        int b();

        void a(File file, int received, String hash);
    }

    final Store c;
    private final File file;
    int status;
    int received;
    int total;

    h(Store store, File file) {
        this.c = store;
        this.file = file;
    }

    File b() {
        return file;
    }

    private void a(int status, int received, int total) {
        this.status = status;
        this.received = received;
        this.total = total;
    }

    static void access$3500(h task, int status, int received, int total) {
        task.a(status, received, total);
    }
}
