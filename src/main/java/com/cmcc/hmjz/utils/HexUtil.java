/*
 * Turns hex text into bytes, two characters per byte with the high nibble first; uppercasing makes
 * it case-insensitive. Null or empty input returns null.
 */
package com.cmcc.hmjz.utils;

public class HexUtil {
	
    /**
     * 16进制表示的字符串转换为字节数组
     *
     * @param hexString 16进制表示的字符串
     * @return byte[] 字节数组
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // An odd length drops the last character: "ABC" gives the single byte 0xAB.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Convert char to byte
     *
     * @param c char
     * @return byte
     */
    private static byte charToByte(char c) {
        // A character outside 0-9 and A-F gives -1 rather than an error.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
