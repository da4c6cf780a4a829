package com.dorlavex.api.model;

import com.dorlavex.api.model.kyenum.Mode;
import com.dorlavex.api.model.kyenum.Power;
import com.dorlavex.api.model.kyenum.Speed;
import com.dorlavex.api.model.kyenum.Temp;
import com.dorlavex.api.model.kyenum.WindH;
import com.dorlavex.api.model.kyenum.WindV;

/**
 * An air conditioner's remote: steps its state one key at a time and gives the code for it.
 */
public interface AirEvent {

    KeyCode getNextValueByCatogery(AirConCatogery catogery);

    KeyCode getForwardValueByCatogery(AirConCatogery catogery);

    /**
     * The enums carry the value strings of AirV3Constants; Speed.AUTO, for example, is "s0".
     */
    KeyCode getAirCode(Mode mode, Speed speed, WindV v, WindH h, Temp temp);

    KeyCode getAirPower(Power power);

    String getCurrValue(AirConCatogery catogery);

    AirStatus getCurrStatus();

    /**
     * Takes segment indexes, as Air holds them, not value strings.
     */
    void setCurrStatus(Air air);

    boolean isOff();

    boolean modeHasTemp();
}
