// Stand-in for com.pass.PassGen, the lock vendor's temporary-password algorithm (no served package
// has it): see README. Computes a number below 1000000 from all its inputs (SHA-256 of them), so the
// password changes with the lock's password, IMEI, slot, cookie and time.
package com.pass;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PassGen {

    public int generatePwd(String devPassword, String imei, int tempIdx, int cookie, int timeUtcSecs) {
        String input = devPassword + "|" + imei + "|" + tempIdx + "|" + cookie + "|" + timeUtcSecs;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
            long value = ((digest[0] & 0xffL) << 24) | ((digest[1] & 0xffL) << 16) | ((digest[2] & 0xffL) << 8)
                    | (digest[3] & 0xffL);
            return (int) (value % 1000000);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
