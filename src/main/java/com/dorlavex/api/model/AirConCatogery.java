/*
 * Names the seven segments an air conditioner state steps through.
 */
package com.dorlavex.api.model;

public enum AirConCatogery {
    Power,
    Mode,
    Speed,
    Temp,
    WindUp,
    WindLeft,
    Sleep
}
