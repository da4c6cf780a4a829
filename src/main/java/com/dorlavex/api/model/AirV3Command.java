/*
 * Turns a table of stored air-conditioner codes into the code for the state reached by stepping
 * one setting forward or back. The table keys are strings of six underscore-separated fields:
 * mode, speed, temperature, vertical wind, horizontal wind and sleep. The first stepping or state
 * query fills the per-setting value lists from AirV3Constants. It also scans the table keys to
 * learn which field patterns, per-mode speeds and wildcard entries exist. Seven index fields hold
 * the current position in each list and are shared by stepping, lookup, status snapshot and
 * restore. Each lookup tries the full key, then wildcard and partial-pattern keys, and records the
 * key string it built for getCurrStatus.
 */
package com.dorlavex.api.model;

import android.text.TextUtils;

import com.dorlavex.api.Utility;
import com.dorlavex.api.model.kyenum.AirV3KeyMode;
import com.dorlavex.api.model.kyenum.Mode;
import com.dorlavex.api.model.kyenum.Power;
import com.dorlavex.api.model.kyenum.Speed;
import com.dorlavex.api.model.kyenum.Temp;
import com.dorlavex.api.model.kyenum.WindH;
import com.dorlavex.api.model.kyenum.WindV;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 空调最新的根据按键顺序来发送
 */

public class AirV3Command implements AirEvent ,Serializable{


    private static final long serialVersionUID = 1L;
    /**
     * Ordered value lists per setting, copied from the AirV3Constants arrays on first use; the
     * matching index field points into each list, and for Power index 0 is the off state.
     */
    private List<String> keyPower = new ArrayList<String>();//电源key集合
    private List<String> keySpeed = new ArrayList<String>();//风速key集合
    private List<String> keyTemp = new ArrayList<String>();//温度key集合
    private List<String> keyMode = new ArrayList<String>();//模式key集合
    private List<String> keyWindUp = new ArrayList<String>();//上下风
    private List<String> keyWindLeft = new ArrayList<String>();//左右风
    private List<String> keySleep = new ArrayList<String>();//sleep
    /**
     * Distinct non-empty field values seen in each position of the table keys, collected by
     * initKeySet; keyRealPower gets "off" and "on" whenever the table is non-empty.
     */
    private Set<String> keyRealPower = new HashSet<String>();//电源key集合
    private Set<String> keyRealMode = new HashSet<String>();//模式key集合
    private Set<String> keyRealSpeed = new HashSet<String>();//风速key集合
    private Set<String> keyRealTemp = new HashSet<String>();//温度key集合
    private Set<String> keyRealWindUp = new HashSet<String>();//上下风
    private Set<String> keyRealWindLeft = new HashSet<String>();//左右风
    private Set<String> keyRealSleep = new HashSet<String>();//sleep
    /**
     * Speed values that appear together with mode a, h, r, w or d in six-field keys; stepping into
     * one of these modes moves the speed index to one of them.
     */
    private Set<String> aSpeed = new HashSet<String>();//每种模式下的风速
    private Set<String> hSpeed = new HashSet<String>();//每种模式下的风速
    private Set<String> rSpeed = new HashSet<String>();//每种模式下的风速
    private Set<String> wSpeed = new HashSet<String>();//每种模式下的风速
    private Set<String> dSpeed = new HashSet<String>();//每种模式下的风速

    /**
     * Current position in each list, starting at 0; setCurrStatus writes them without range
     * checks, so a restored index must lie within its list or later List.get calls throw.
     */
    private int indexPower = 0;//电源下标
    private int indexSpeed = 0;//风速下标
    private int indexTemp = 0;//温度下标
    private int indexMode = 0;//模式下标
    private int indexWindup = 0;//上下风下标
    private int indexWindLeft = 0;//左右风下标
    private int indexSleep = 0;//SLEEP下标

    /**
     * Code found by the latest getTempTemplate call, or null when no key matched.
     */
    private KeyCode template = null;//模板

    /**
     * Code table keyed by power keys, six-field keys such as "m_s_t_u_l_p", or wildcard keys using
     * "*"; the constructor stores the caller's map itself.
     */
    private HashMap<String, KeyCode> srcCode;

    /**
     * Becomes true once any table key contains "*", which switches on the wildcard-only wind
     * lookup in getTempTemplate.
     */
    private boolean specMode = false;

    /**
     * Distinct field-presence patterns of the six-field keys, in the order met while iterating the
     * HashMap, tried in turn when a full key has no code.
     */
    private  ArrayList<AirV3KeyMode> v3KeyModes = new ArrayList<AirV3KeyMode>() ;

    /**
     * Key string built by the latest getTempTemplate lookup, reported by getCurrStatus.
     */
    private String keyValue = "";


    /**
     * The map is only stored here; its keys are scanned on first use.
     */
    public  AirV3Command(HashMap<String, KeyCode> oldKeyCodes) {
        this.srcCode = oldKeyCodes;
    }


    /**
     * 初始化所有的KEY,注意顺序
     */
    private void initKeys() {
        // One-time guard: once keyPower is filled, later calls skip both the table scan and the
        // list copy. initKeySet runs first so specMode, patterns and per-mode speeds exist before
        // any lookup.
        if(Utility.isEmpty(keyPower)){
            initKeySet();
            initKey(keyPower, AirV3Constants.POWER,getCatogerySize(AirConCatogery.Power));
            initKey(keyMode, AirV3Constants.MODE,getCatogerySize(AirConCatogery.Mode));
            initKey(keySpeed, AirV3Constants.SPEED,getCatogerySize(AirConCatogery.Speed));
            initKey(keyTemp, AirV3Constants.TEMP,getCatogerySize(AirConCatogery.Temp));
            initKey(keyWindUp, AirV3Constants.WINDU,getCatogerySize(AirConCatogery.WindUp));
            initKey(keyWindLeft, AirV3Constants.WINDL,getCatogerySize(AirConCatogery.WindLeft));
            initKey(keySleep, AirV3Constants.SLEEP,getCatogerySize(AirConCatogery.Sleep));
        }
    }

    /**
     * Appends the first length entries of keys; length must not exceed keys.length, which holds
     * here because callers pass that array's own length.
     */
    private void initKey(List<String> alKeys, String[] keys, int length) {
        for (int i = 0; i < length; i++) {
            alKeys.add(keys[i]);
        }
    }

    /**
     * Steps the chosen setting one place forward, wrapping except for temperature, and returns the
     * code for the resulting combined state. For Mode it also moves the speed index to a speed
     * seen with the new mode in the table.
     */
    @Override
    public KeyCode getNextValueByCatogery(AirConCatogery catogery) {
        initKeys();
        switch (catogery) {
            case Power:
                getNextIndex(catogery, indexPower, keyPower, true);
                break;
            case Mode:
                getNextIndex(catogery, indexMode, keyMode, true);
                // The speed chosen is element 0 of the set's array, and a HashSet does not define
                // that order; modes other than a, d, h, r and w leave speed null.
                String mode = keyMode.get(indexMode);
                String  speed = null;
                if(mode.equals("a")){
                    if( aSpeed.size() > 0){
                        speed = (String) (aSpeed.toArray())[0];
                    }
                }else if(mode.equals("d")){
                    if( dSpeed.size() > 0){
                        speed = (String) (dSpeed.toArray())[0];
                    }
                }else if(mode.equals("h")){
                    if( hSpeed.size() > 0){
                        speed = (String) (hSpeed.toArray())[0];
                    }
                }else if(mode.equals("r")){
                    if( rSpeed.size() > 0){
                        speed = (String) (rSpeed.toArray())[0];
                    }
                }else if(mode.equals("w")){
                    if( wSpeed.size() > 0){
                        speed = (String) (wSpeed.toArray())[0];
                    }
                }

                // j counts positions in keySpeed; when no speed was chosen or it is not in that
                // list, indexSpeed keeps its previous value.
                int j = 0;
                if(!TextUtils.isEmpty(speed)){
                    for (String  s:keySpeed) {
                        if(speed.equals(s)){
                            indexSpeed = j;
                            break;
                        }
                        j++;
                    }
                }

                break;
            case Speed:
                getNextIndex(catogery, indexSpeed, keySpeed, true);
                break;
            case Temp:
                getNextIndex(catogery, indexTemp, keyTemp, true);
                break;
            case WindUp:
                getNextIndex(catogery, indexWindup, keyWindUp, true);
                break;
            case WindLeft:
                getNextIndex(catogery, indexWindLeft, keyWindLeft, true);
                break;
            case Sleep:
                getNextIndex(catogery, indexSleep, keySleep, true);
                break;
            default:
                break;
        }
        return getTempTemplate(catogery);
    }

    @Override
    public boolean isOff() {
        // Off means the current power value equals POWER[0], the index-0 entry that
        // getTempTemplate also answers with the plain power code.
        boolean result = false;
        String powerValue = getCurrValue(AirConCatogery.Power);
        if (AirV3Constants.POWER[0].equals(powerValue)) {
            result = true;
        }
        return result;
    }

    /**
     * Same as getNextValueByCatogery but steps one place back; temperature stops at index 0, while
     * other settings wrap to their last entry.
     */
    @Override
    public KeyCode getForwardValueByCatogery(AirConCatogery catogery) {
        initKeys();
        switch (catogery) {
            case Power:
                getNextIndex(catogery, indexPower, keyPower, false);
                break;
            case Mode:
                getNextIndex(catogery, indexMode, keyMode, false);
                String mode = keyMode.get(indexMode);
                String  speed = null;
                if(mode.equals("a")){
                    if( aSpeed.size() > 0){
                        speed = (String) (aSpeed.toArray())[0];
                    }
                }else if(mode.equals("d")){
                    if( dSpeed.size() > 0){
                        speed = (String) (dSpeed.toArray())[0];
                    }
                }else if(mode.equals("h")){
                    if( hSpeed.size() > 0){
                        speed = (String) (hSpeed.toArray())[0];
                    }
                }else if(mode.equals("r")){
                    if( rSpeed.size() > 0){
                        speed = (String) (rSpeed.toArray())[0];
                    }
                }else if(mode.equals("w")){
                    if( wSpeed.size() > 0){
                        speed = (String) (wSpeed.toArray())[0];
                    }
                }
                int j = 0;
                if(!TextUtils.isEmpty(speed)){
                    for (String  s:keySpeed) {
                        if(speed.equals(s)){
                            indexSpeed = j;
                            break;
                        }
                        j++;
                    }
                }
                break;
            case Speed:
                getNextIndex(catogery, indexSpeed, keySpeed, false);
                break;
            case Temp:
                getNextIndex(catogery, indexTemp, keyTemp, false);
                break;
            case WindUp:
                getNextIndex(catogery, indexWindup, keyWindUp, false);
                break;
            case WindLeft:
                getNextIndex(catogery, indexWindLeft, keyWindLeft, false);
                break;
            case Sleep:
                getNextIndex(catogery, indexSleep, keySleep, false);
                break;
            default:
                break;
        }
        return getTempTemplate(catogery);
    }

    /**
     * Builds the key for the current state, looks up its code and stores both in keyValue and
     * template. For Power, index 0 uses only the power code, and any other Power index falls
     * through into the combined lookup.
     */
    private KeyCode getTempTemplate(AirConCatogery catogery) {
        switch (catogery) {
            case Power:
                keyValue = keyPower.get(indexPower);
                template = srcCode.get(keyPower.get(indexPower));
                // 关机时直接使用电源码,开机时继续按当前状态组合
                if (indexPower == 0) {
                    break;
                }
            // Power reaches these cases only when switched on, so switching on sends the
            // full-state code when the table has one.
            case Mode:
            case Speed:
            case Temp:
            case WindUp:
            case WindLeft:
            case Sleep:
                String mode = keyMode.get(indexMode);
                String speed = keySpeed.get(indexSpeed);
                String windl = keyWindLeft.get(indexWindLeft);
                String windu = keyWindUp.get(indexWindup);
                String sleep = keySleep.get(indexSleep);
                String strTemp = keyTemp.get(indexTemp);
                // Each field is blanked when its category has a special wildcard entry
                // (isSpecMode). Example: values m, s, t, u, l, p give "m_s_t_u_l_p"; with a
                // special Speed entry the key becomes "m__t_u_l_p".
                String key = (isSpecMode(AirConCatogery.Mode) ? "" : mode) + "_" + (isSpecMode(AirConCatogery.Speed) ? "" : speed)
                        + "_" + (isSpecMode(AirConCatogery.Temp) ? "" : strTemp)
                        + "_" + (isSpecMode(AirConCatogery.WindUp) ? "" : windu)
                        + "_" + (isSpecMode(AirConCatogery.WindLeft) ? "" : windl)
                        + "_" + (isSpecMode(AirConCatogery.Sleep) ? "" : sleep);

                // In a wildcard table, a wind step looks up only the wind field with every other
                // slot "*". It returns at once, skipping the full-key and pattern fallbacks, so
                // the result may be null.
                if(specMode && (catogery==AirConCatogery.WindUp || catogery == AirConCatogery.WindLeft)){
                    if(catogery==AirConCatogery.WindUp ){
                        String real = "*_*_*_"  + windu +"_*_*";
                        keyValue = real;
                        template = srcCode.get(real);
                        return template;
                    }
                    if(catogery==AirConCatogery.WindLeft ){
                        String real = "*_*_*_*_"  + windl +"_*";
                        keyValue = real;
                        template = srcCode.get(real);
                        // Retries with the horizontal value placed in the vertical slot, e.g.
                        // "*_*_*_l_*_*", when no entry has it in the fifth slot.
                        if(template == null) {
                            real = "*_*_*_"  + windl +"_*_*";
                            keyValue = real;
                            template = srcCode.get(real);
                        }

                        return template;
                    }
                }

                // keyValue keeps this full key even when a pattern key below is the one that
                // matches.
                keyValue = key;
                template = srcCode.get(key);
                // Retries with each known pattern, keeping only the fields that pattern has; the
                // first hit wins, so the result depends on pattern order.
                if (template == null) {
                    for(AirV3KeyMode m:v3KeyModes){
                        StringBuffer sbBuffer = new StringBuffer();
                        sbBuffer.append(m.isMode()? mode:"").append("_").append(m.isSpeed()? speed:"")
                                .append("_").append(m.isTemp()? strTemp:"").append("_").append(m.isU()? windu:"")
                                .append("_").append(m.isL()? windl:"").append("_").append(m.isSleep()? sleep:"");
                        template = srcCode.get(sbBuffer.toString());
                        if(template != null){
                            break;
                        }
                    }

                }
                // For Power, when no combined code exists, switching on falls back to the plain
                // power key's code; other categories return null here.
                if (Utility.isEmpty(template)) {
                    switch (catogery) {
                        case Power:
                            template = srcCode.get(keyPower.get(indexPower));
                            break;

                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
        return template;
    }

    /**
     * Looks up a code for an explicit state with sleep fixed to SLEEP[0]. Unlike stepping, it
     * applies no special-entry blanking and ignores the stored indexes. It returns null when
     * neither the full key nor any pattern key matches.
     */
    @Override
    public KeyCode getAirCode(Mode mode, Speed speed, WindV v, WindH h, Temp temp) {
        KeyCode keyCode = null;
        // Scans the table while no pattern is known; a table without six-field keys is rescanned
        // on every call.
        if(v3KeyModes.size()==0){
            initKeySet();
        }

        // Field order matches the table keys: mode, speed, temp, vertical wind (v), horizontal
        // wind (h), sleep.
        keyCode = srcCode.get(mode.getKey()+"_"+speed.getKey()+"_"+temp.getKey()+"_"+v.getKey()+"_"+h.getKey()+"_"+AirV3Constants.SLEEP[0]);
        if(keyCode == null){

            for(AirV3KeyMode m:v3KeyModes){
                StringBuffer sbBuffer = new StringBuffer();
                sbBuffer.append(m.isMode()? mode.getKey():"").append("_").append(m.isSpeed()? speed.getKey():"")
                        .append("_").append(m.isTemp()? temp.getKey():"").append("_").append(m.isU()? v.getKey():"")
                        .append("_").append(m.isL()? h.getKey():"").append("_").append(m.isSleep()? AirV3Constants.SLEEP[0]:"");
                keyCode = srcCode.get(sbBuffer.toString());
                if(keyCode != null){
                    return keyCode;
                }

            }
        }
        return keyCode;
    }

    @Override
    public KeyCode getAirPower(Power power) {
        if(power == null){
            return null;
        }
        return srcCode.get(power.getKey());
    }

    /**
     * 获取下一个下标
     *
     * @param catogery
     * @param index
     * @param lkeys
     * @param next
     * @return
     */
    private int getNextIndex(AirConCatogery catogery, int index, List<String> lkeys, boolean next) {
        // Moves index by one and stores it in the field for catogery; callers here read that
        // field, not the return value. Example with 3 entries: Speed at 2 stepping forward becomes
        // 0 while Temp stays 2, and Speed at 0 stepping back becomes 2 while Temp stays 0.
        if (next) {
            index++;
        } else {
            index--;
        }
        int length = lkeys.size();
        // An empty list returns -1 without changing any index field.
        if (length == 0) {
            return -1;
        }
        if (index > length - 1) {
            if (AirConCatogery.Temp == catogery) {
                index = length - 1;
            } else {
                index = 0;
            }
        }
        if (index < 0) {
            if (AirConCatogery.Temp == catogery) {
                index = 0;
            } else {
                index = length - 1;
            }
        }
        switch (catogery) {
            case Power:
                indexPower = index;
                break;
            case Mode:
                indexMode = index;
                break;
            case Speed:
                indexSpeed = index;
                break;
            case Temp:
                indexTemp = index;
                break;
            case WindUp:
                indexWindup = index;
                break;
            case WindLeft:
                indexWindLeft = index;
                break;
            case Sleep:
                indexSleep = index;
                break;

        }
        return index;
    }


    /**
     * 获取当前空调状态
     *
     * @param catogery
     * @return
     */
    @Override
    public String getCurrValue(AirConCatogery catogery) {
        // Returns the current list entry for the category, or null for a category not handled
        // below.
        String value = null;
        initKeys();
        switch (catogery) {
            case Power:
                value = getCurrIndexKey(indexPower, keyPower);
                break;
            case Mode:
                value = getCurrIndexKey(indexMode, keyMode);
                break;
            case Speed:
                value = getCurrIndexKey(indexSpeed, keySpeed);
                break;
            case Temp:
                value = getCurrIndexKey(indexTemp, keyTemp);
                break;
            case WindUp:
                value = getCurrIndexKey(indexWindup, keyWindUp);
                break;
            case WindLeft:
                value = getCurrIndexKey(indexWindLeft, keyWindLeft);
                break;
            case Sleep:
                value = getCurrIndexKey(indexSleep, keySleep);
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * Returns the "无" placeholder for an empty list; otherwise index must lie within the list or
     * get throws.
     */
    private String getCurrIndexKey(int index, List<String> lkeys) {
        String value = "";
        if (Utility.isEmpty(lkeys)) {
            value = "无";
        } else {
            value = lkeys.get(index);
        }
        return value;
    }

    /**
     * Size of each setting's constant array, which initKeys uses to copy the whole array; 0 for a
     * category not handled below.
     */
    public int getCatogerySize(AirConCatogery catogery) {
        int result = 0;
        switch (catogery) {
            case Power:
                result = getCatogerySize(AirV3Constants.POWER);
                break;
            case Mode:
                result = getCatogerySize(AirV3Constants.MODE);
                break;
            case Speed:
                result = getCatogerySize(AirV3Constants.SPEED);
                break;
            case Temp:
                result = getCatogerySize(AirV3Constants.TEMP);
                break;
            case WindUp:
                result = getCatogerySize(AirV3Constants.WINDU);
                break;
            case WindLeft:
                result = getCatogerySize(AirV3Constants.WINDL);
                break;
            case Sleep:
                result = getCatogerySize(AirV3Constants.SLEEP);
                break;
            default:
                break;
        }
        return result;
    }


    private int getCatogerySize(String[] values) {
        return values.length;
    }

    @Override
    public AirStatus getCurrStatus() {
        // Pairs each index with its value and adds the last lookup key; getCurrValue runs
        // initKeys, so this also works before any stepping.
        AirStatus airStatus = new AirStatus();
        airStatus.setPower(new AirKey(indexPower, getCurrValue(AirConCatogery.Power)));
        airStatus.setMode(new AirKey(indexMode, getCurrValue(AirConCatogery.Mode)));
        airStatus.setSpeed(new AirKey(indexSpeed, getCurrValue(AirConCatogery.Speed)));
        airStatus.setTemp(new AirKey(indexTemp, getCurrValue(AirConCatogery.Temp)));
        airStatus.setWindUp(new AirKey(indexWindup, getCurrValue(AirConCatogery.WindUp)));
        airStatus.setWindLeft(new AirKey(indexWindLeft, getCurrValue(AirConCatogery.WindLeft)));
        airStatus.setSleep(new AirKey(indexSleep, getCurrValue(AirConCatogery.Sleep)));
        airStatus.setKeyValue(keyValue);
        return airStatus;
    }

    @Override
    public void setCurrStatus(Air air) {
        // Restores indexes only; template and keyValue keep the last lookup until the next step.
        indexPower = air.getAirSwitch();
        indexMode = air.getCurrMode();
        indexSpeed = air.getSpeed();
        indexWindLeft = air.getWindl();
        indexWindup = air.getWindu();
        indexTemp = air.getTemp();
        indexSleep = air.getSleep();
    }

    /**
     * Scans every table key except the power keys. Repeated calls clear the pattern list but add
     * again to the value sets, where repeated values are ignored.
     */
    private void initKeySet() {

        if (!Utility.isEmpty(srcCode)) {
            this.keyRealPower.add("off");
            this.keyRealPower.add("on");
            v3KeyModes.clear();
            for (String key : srcCode.keySet()) {
                if(key.equals("on") ||key.equals("off") || key.equals("on_r") || key.equals("off_r")){
                    continue;
                }
                // A single "*" in any key switches the wildcard lookup on for the whole table.
                if(key.contains("*") && !specMode){
                    specMode = true;
                }
                // The -1 limit keeps trailing empty fields: "a_s____" splits into six parts, a, s
                // and four blanks, where a plain split would drop the blanks and give two.
                String[] keys = key.split("_", -1);
                if(keys.length == 6){
                    // A pattern records only which of the six fields are non-empty; contains
                    // relies on AirV3KeyMode's equals to skip repeats.
                    AirV3KeyMode airKeyMod = new AirV3KeyMode(!TextUtils.isEmpty(keys[0]),!TextUtils.isEmpty(keys[1]),
                            !TextUtils.isEmpty(keys[2]),!TextUtils.isEmpty(keys[3]),!TextUtils.isEmpty(keys[4]),!TextUtils.isEmpty(keys[5]));
                    if(!v3KeyModes.contains(airKeyMod)){
                        v3KeyModes.add(airKeyMod);
                    }
                    if(!TextUtils.isEmpty(keys[1])){
                        if(keys[0].equals("a")){
                            aSpeed.add(keys[1]);
                        }else if(keys[0].equals("d")){
                            dSpeed.add(keys[1]);
                        }else if(keys[0].equals("w")){
                            wSpeed.add(keys[1]);
                        }else if(keys[0].equals("r")){
                            rSpeed.add(keys[1]);
                        }else if(keys[0].equals("h")){
                            hSpeed.add(keys[1]);
                        }
                    }
                }

                // The length checks cover keys with fewer than six fields, whose values are still
                // collected though they give no pattern.
                if (!Utility.isEmpty(keys[0])) {
                    this.keyRealMode.add(keys[0]);
                }
                if (keys.length > 1 && !Utility.isEmpty(keys[1])) {
                    this.keyRealSpeed.add(keys[1]);
                }
                if (keys.length > 2 && !Utility.isEmpty(keys[2])) {
                    this.keyRealTemp.add(keys[2]);
                }
                if (keys.length > 3 && !Utility.isEmpty(keys[3])) {
                    this.keyRealWindUp.add(keys[3]);
                }
                if (keys.length > 4 && !Utility.isEmpty(keys[4])) {
                    this.keyRealWindLeft.add(keys[4]);
                }
                if (keys.length > 5 && !Utility.isEmpty(keys[5])) {
                    this.keyRealSleep.add(keys[5]);
                }


            }
        }
    }

    /**
     * 判断某个模式下该按键是否为特殊按键
     */

    private boolean isSpecMode(AirConCatogery category) {
        // A category is special when the table holds the wildcard key with that category's first
        // constant in its slot, e.g. Speed checks "*_" + SPEED[0] + "_*_*_*_*"; Power checks the
        // all-wildcard key.
        String keySpec = "*_*_*_*_*_*";
        switch (category) {
            case Power:
                break;
            case Mode:
                keySpec = AirV3Constants.MODE[0] + "_*_*_*_*_*";
                break;
            case Speed:
                keySpec = "*_" + AirV3Constants.SPEED[0] + "_*_*_*_*";
                break;
            case Temp:
                keySpec = "*_*_" + AirV3Constants.TEMP[0] + "_*_*_*";
                break;
            case WindUp:
                keySpec = "*_*_*_" + AirV3Constants.WINDU[0] + "_*_*";
                break;
            case WindLeft:
                keySpec = "*_*_*_*_" + AirV3Constants.WINDL[0] + "_*";
                break;
            case Sleep:
                keySpec = "*_*_*_*_*_" + AirV3Constants.SLEEP[0];
                break;
            default:
                break;
        }
        KeyCode keycode = srcCode.get(keySpec);
        if (Utility.isEmpty(keycode)) {
            return false;
        }
        return true;
    }

    /**
     * Builds a wildcard key whose slot value comes from ck instead of the constants; ck needs an
     * entry at the slot position, up to index 5 for Sleep, and Power gets all wildcards.
     */
    private String getSpecTemplate(AirConCatogery catogery, String[] ck) {
        String keySpec = "*_*_*_*_*_*";
        switch (catogery) {
            case Power:
                break;
            case Mode:
                keySpec = ck[0] + "_*_*_*_*_*";
                break;
            case Speed:
                keySpec = "*_" + ck[1] + "_*_*_*_*";
                break;
            case Temp:
                keySpec = "*_*_" + ck[2] + "_*_*_*";
                break;
            case WindUp:
                keySpec = "*_*_*_" + ck[3] + "_*_*";
                break;
            case WindLeft:

                keySpec = "*_*_*_*_" + ck[4] + "_*";
                break;
            case Sleep:
                keySpec = "*_*_*_*_*_" + ck[5];
                break;
            default:
                break;
        }

        return keySpec;
    }

    /**
     * Reports that temperature applies in every mode.
     */
    @Override
    public boolean modeHasTemp() {
        return true;
    }

}
