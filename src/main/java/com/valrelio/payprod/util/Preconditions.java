package com.valrelio.payprod.util;

/**
 * Description: 参数检查类
 */

public class Preconditions {
    /** Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param reference an object reference
     * @param errorMessage the exception message to use if the check fails
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        // errorMessage goes through String.valueOf, so a null message becomes "null" in the
        // exception text.
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
