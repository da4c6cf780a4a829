/*
 * Wraps a single command key string, set at construction and changeable through its setter.
 */
package com.dorlavex.api.model;

public class Attrs {

    public String cmd_key;
    public Attrs(String cmd_key){
      this.cmd_key=cmd_key;
    }

    public String getCmd_key() {
        return cmd_key;
    }

    public void setCmd_key(String cmd_key) {
        this.cmd_key = cmd_key;
    }
}
