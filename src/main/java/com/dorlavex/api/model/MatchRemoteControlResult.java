/*
 * Answer of a remotes request: candidate remotes, null if rs is absent.
 */
package com.dorlavex.api.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class MatchRemoteControlResult extends BaseResult {

    @Expose
    private List<MatchRemoteControl> rs;

    public List<MatchRemoteControl> getRs() {
        return rs;
    }
}
