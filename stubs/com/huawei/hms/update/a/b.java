// Stand-in for the HMS update SDK's download file writer (com.huawei.hms.update.a.b), only what
// i.java calls: see README. Writes each block into the file from the given offset on.
package com.huawei.hms.update.a;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class b {
    private final File file;
    private long position;

    b(File file, int offset) {
        this.file = file;
        this.position = offset;
    }

    public void write(byte[] buffer, int off, int len) throws IOException {
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        try {
            out.seek(position);
            out.write(buffer, off, len);
            position += len;
        } finally {
            out.close();
        }
    }
}
