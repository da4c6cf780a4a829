/*
 * Message of a failed IR cloud request, held as given and shown by toString.
 */
package com.dorlavex.api.model;

public class YKError {

    private String error;

    public YKError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "YKError [error=" + error + "]";
    }
}
