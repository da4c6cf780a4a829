/*
 * Brands request answer; rs stays null if the JSON lacks it.
 */
package com.dorlavex.api.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class BrandResult extends BaseResult {

    @Expose
    private List<Brand> rs;

    public List<Brand> getRs() {
        return rs;
    }
}
