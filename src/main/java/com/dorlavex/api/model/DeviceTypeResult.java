/*
 * Answer of a types request; rs stays null if the JSON lacks it.
 */
package com.dorlavex.api.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class DeviceTypeResult extends BaseResult {

    @Expose
    private List<DeviceType> rs;

    public List<DeviceType> getRs() {
        return rs;
    }
}
