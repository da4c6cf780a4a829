package net.dortatra.app.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * Lower-case hex of the MD5 of the UTF-8 bytes, 32 characters, so it can name a file.
     */
    public static String stringToMD5(String string) {
        byte[] hash;
        try {
            // A null string throws NullPointerException at getBytes.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // b & 0xff turns the signed byte into 0..255, so -1 prints "ff", not a negative
            // number. %02x keeps a leading zero: 0x0a gives "0a".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
