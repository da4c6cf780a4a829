/*
 * One brand from the IR cloud's brand list; without setters, its fields keep what Gson parsed.
 */
package com.dorlavex.api.model;

import com.google.gson.annotations.Expose;

public class Brand {

    @Expose
    private int bid;

    @Expose
    private String name;

    /**
     * 1 for a common brand.
     */
    @Expose
    private int common;

    public int getBid() {
        return bid;
    }

    public String getName() {
        return name;
    }

    public int getCommon() {
        return common;
    }
}
