/*
 * Holds a remote's descriptive fields, read by Gson and exposed only through getters. The
 * @SerializedName fields map short or underscored JSON keys onto Java names. The class extends
 * BaseResult, so a subclass can be passed as a request's result type.
 */
package com.dorlavex.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A remote as the IR cloud describes it. The key codes sit on the subclasses.
 */
public class RcDevice extends BaseResult {

    /**
     * The id that getRemoteDetails sends, encoded, as the rid parameter.
     */
    @Expose
    private String rid;

    @Expose
    private String name;

    @SerializedName(value = "be_rmodel")
    @Expose
    private String beRmodel;

    @Expose
    private String rmodel;

    @Expose
    private String rdesc;

    @SerializedName(value = "order_no")
    @Expose
    private String orderNo;

    /**
     * Read from the JSON key t; numeric fields absent from the JSON stay 0, and string fields stay
     * null.
     */
    @SerializedName(value = "t")
    @Expose
    private int tId;

    /**
     * Read from the JSON key v.
     */
    @SerializedName(value = "v")
    @Expose
    private int version;

    @Expose
    private int zip;

    @Expose
    private int codeset;

    /**
     * Read from the JSON keys _o and _z as they stand.
     */
    @SerializedName(value = "_o")
    @Expose
    private String one;

    @SerializedName(value = "_z")
    @Expose
    private String zero;

    public String getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }

    public String getBeRmodel() {
        return beRmodel;
    }

    public String getRmodel() {
        return rmodel;
    }

    public String getRdesc() {
        return rdesc;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int gettId() {
        return tId;
    }

    public int getVersion() {
        return version;
    }

    public int getZip() {
        return zip;
    }

    public int getCodeset() {
        return codeset;
    }

    public String getOne() {
        return one;
    }

    public String getZero() {
        return zero;
    }
}
