/*
 * Wraps the parent's file output so that each write adds to a running byte count and passes that
 * count, along with the expected total, to the outer h object as progress.
 */
package com.huawei.hms.update.a;

import java.io.File;
import java.io.IOException;

class i extends b {
    final int a;
    final String b;
    final h c;
    private long d;
    private int e;

    i(h outer, File file, int offset, int total, String hash) {
        super(file, offset);
        this.c = outer;
        this.a = total;
        this.b = hash;
        this.d = 0L;
        // The count starts from the value c.c.b() returns rather than zero, so progress continues
        // from an earlier figure.
        this.e = c.c.b();
    }

    private void a(int received) {
        c.c.a(c.b(), received, this.b);
        h.access$3500(c, 2100, received, this.a);
    }

    // Reports progress at most once per second and once more when the expected size is reached.
    @Override
    public void write(byte[] buffer, int off, int len) throws IOException {
        super.write(buffer, off, len);
        this.e += len;
        if (this.e <= 209715200) {
            long current = System.currentTimeMillis();
            if (Math.abs(current - this.d) > 1000) {
                this.d = current;
                a(this.e);
            }
            if (this.e == this.a) {
                a(this.e);
            }
        }
    }
}
