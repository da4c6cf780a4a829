/*
 * The full remote a remote request returns: the RcDevice fields plus each key's code by name, all
 * filled by Gson.
 */
package com.dorlavex.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class RemoteControl extends RcDevice {

    /**
     * Key name (for example "power") to its code.
     */
    @SerializedName(value = "rc_command")
    @Expose
    private HashMap<String, KeyCode> rcCommand;

    public HashMap<String, KeyCode> getRcCommand() {
        return rcCommand;
    }
}
