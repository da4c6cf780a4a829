package com.dorlavex.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One key of a remote: its IR code, the short form of the code, the key's name and its place.
 */
public class KeyCode implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Gson reads "src" and "short" into these; short is a Java keyword, so the field cannot carry
     * the JSON name.
     */
    @SerializedName(value = "src")
    @Expose
    private String srcCode;

    @SerializedName(value = "short")
    @Expose
    private String shortCode;

    @Expose
    private String kn;

    /**
     * Stays 0 when the JSON lacks it.
     */
    @Expose
    private int order;

    public String getSrcCode() {
        return srcCode;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getKn() {
        return kn;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public String toString() {
        return "KeyCode [kn=" + kn + ", order=" + order + ", src=" + srcCode + ", short=" + shortCode + "]";
    }
}
