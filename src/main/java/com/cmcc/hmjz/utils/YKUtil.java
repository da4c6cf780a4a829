/*
 * Keeps remote-control match results in three process-wide static caches and turns remote-control
 * data into React Native bridge maps and arrays. The save methods fill or replace the caches, and
 * the find methods read them later. Each find method returns a key's source-code string, or the
 * cached remote, or null when nothing fits, so it only sees what an earlier save stored. The parse
 * methods do not touch the caches: each builds fresh WritableArray or WritableMap objects from the
 * model objects it is given, one entry per command key.
 */
package com.cmcc.hmjz.utils;

import android.util.Log;
import android.util.SparseArray;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.dorlavex.api.model.KeyCode;
import com.dorlavex.api.model.MatchRemoteControl;
import com.dorlavex.api.model.RcDevice;
import com.dorlavex.api.model.RemoteControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class YKUtil {

    private static final String TAG = "YKUtil";

    /**
     * Keyed by branch id. Saving again under the same id replaces the earlier list for that
     * branch.
     */
    private static SparseArray<List<MatchRemoteControl>> remoteMatchsArray=new SparseArray<>();//缓存分路ID 分路匹配结果数据
    /**
     * Refilled as a whole by saveOneKeyRemoteControl and searched by rid in list order.
     */
    private static List<RcDevice> onKeyRemoteControls=new ArrayList<>();//缓存一键匹配结果数据
    /**
     * Holds at most one remote at a time. Each save replaces it, and a matching delete sets it
     * back to null.
     */
    private static RemoteControl remoteControl =null;//已匹配遥控器

    /**
     * 根据branchId+index在分路数据中查找遥控器
     * @param branchId
     * @param index
     * @return
     */
    public static String findRemoteControlWithBranchId(int branchId,int index){
        // Only the upper bound of index is checked, so a negative index reaches List.get and
        // throws instead of returning null.
        List<MatchRemoteControl> matchRemoteControls = remoteMatchsArray.get(branchId);
        if (matchRemoteControls!=null&&index<matchRemoteControls.size()){
            HashMap<String, KeyCode> rcCommand = matchRemoteControls.get(index).getRcCommand();
            // Keys are compared in lower case, so "Power" or "ON" also match. HashMap order
            // decides which entry wins when both a power and an on key exist. With keys {"Power",
            // "vol+"}, the src code of "Power" is returned; with neither key present, the method
            // returns null.
            for (String key:rcCommand.keySet()) {
                if ("power".equals(key.toLowerCase())||"on".equals(key.toLowerCase())){
                    return rcCommand.get(key).getSrcCode();
                }
            }
        }
        return null;
    }

    /**
     * 保存遥控器分路匹配数据
     * @param matchRemoteControls
     * @param branchId
     */
    public static void saveRemoteControlWithBranchId(List<MatchRemoteControl> matchRemoteControls,int branchId){
        remoteMatchsArray.put(branchId,matchRemoteControls);
    }


    /**
     * 根据遥控器rid及key查找一键匹配遥控器数据
     * @param rid
     * @param key
     * @return
     */
    public static String findOneKeyRemoteControlKey(String rid,String key){
        // Linear scan in which the first device with an equal rid wins, so later duplicates are
        // never reached. A null rid throws at equals.
        RcDevice temp=null;
        for (RcDevice remoteControl : onKeyRemoteControls) {
            if (rid.equals(remoteControl.getRid())){
                temp=remoteControl;
                break;
            }
        }
        if (temp!=null){
            KeyCode keyCode = null;
            // Only these two subtypes carry a command map. Any other RcDevice leaves keyCode null
            // and the method returns null.
            if(temp instanceof RemoteControl){
                // Key lookup is exact and case-sensitive, unlike the power/on match in
                // findRemoteControlWithBranchId.
                keyCode = ((RemoteControl) temp).getRcCommand().get(key);
            }else if (temp instanceof MatchRemoteControl){
                keyCode = ((MatchRemoteControl) temp).getRcCommand().get(key);
            }
            if (keyCode!=null){
                return keyCode.getSrcCode();
            }
        }
        return null;
    }

    /**
     * 保存一键匹配遥控器数据
     * @param remoteControl
     */
    public static void saveOneKeyRemoteControl(List<RcDevice> remoteControl){
        // Clearing first means an empty argument leaves the cache empty. A null argument makes
        // addAll throw after the clear, so the old results are lost either way.
        onKeyRemoteControls.clear();
        onKeyRemoteControls.addAll(remoteControl);
    }


    /**
     * 根据遥控器rid及key查找遥控器
     * @param rid
     * @param key
     * @return
     */
    public static String findRemoteControlKey(String rid,String key){
        // Returns null when no remote is saved, when the rid differs, or when the key is absent.
        // The rid must not be null.
        if (remoteControl !=null&& rid.equals(remoteControl.getRid())){
            KeyCode keyCode = remoteControl.getRcCommand().get(key);
            if (keyCode!=null){
                return keyCode.getSrcCode();
            }
        }
       return null;
    }

    /**
     * 根据遥控器rid查找遥控器
     * @param rid
     * @return
     */
    public static RemoteControl findRemoteControl(String rid){
        // Hands back the cached instance itself, so changes made by the caller show up in later
        // lookups.
        if (remoteControl !=null&& rid.equals(remoteControl.getRid())){
          return remoteControl;
        }
        return null;
    }

    /**
     * 根据遥控器rid删除遥控器
     * @param rid
     */
    public static void deleteRemoteControl(String rid){
        // Does nothing unless the rid matches the saved remote.
        if (remoteControl !=null&& rid.equals(remoteControl.getRid())){
            remoteControl =null;
        }
    }

    /**
     * 保存遥控器
     * @param remoteControl
     */
    public static void saveRemoteControl(RemoteControl remoteControl){
        // Passing null clears the saved remote, just as a matching deleteRemoteControl does.
        YKUtil.remoteControl =remoteControl;
    }

    /**
     * Builds one map per match, in the order of the input list. String fields go through notNull,
     * so the JS side sees "" rather than null. "model" is filled from getBeRmodel and "rmodel"
     * from getRmodel.
     */
    public static WritableArray parseMatchRemoteControl(List<MatchRemoteControl> matchRemoteControls){
        WritableArray matchRemoteControlArray = Arguments.createArray();
        for (MatchRemoteControl matchControl : matchRemoteControls) {
            WritableMap matchRemoteControlMap = Arguments.createMap();
            matchRemoteControlMap.putString("name", notNull(matchControl.getName()));
            matchRemoteControlMap.putString("model", notNull(matchControl.getBeRmodel()));
            matchRemoteControlMap.putString("rmodel", notNull(matchControl.getRmodel()));
            matchRemoteControlMap.putString("rid", notNull(matchControl.getRid()));
            matchRemoteControlMap.putString("order", notNull(matchControl.getOrderNo()));
            matchRemoteControlMap.putInt("v", matchControl.getVersion());
            matchRemoteControlMap.putInt("typeId", matchControl.gettId());
            // The match's own zip is passed down, so every key entry repeats it.
            WritableArray matchKeys = parseMatchRemoteControlRcCommand(matchControl.getRcCommand(), matchControl.getZip());
            matchRemoteControlMap.putArray("matchKeys", matchKeys);
            matchRemoteControlArray.pushMap(matchRemoteControlMap);
        }
        return matchRemoteControlArray;
    }

    public static WritableArray parseMatchRemoteControlRcCommand(HashMap<String, KeyCode> rcCommand,int zip){
        WritableArray array = Arguments.createArray();
        rcCommand = new HashMap<>(rcCommand);
        // Only the exact lower-case "power" key is moved to the front. A key "Power" stays in
        // HashMap order.
        if (rcCommand.containsKey("power")){
            // The "power" entry is taken out of a copy before the loop, so it is always pushed
            // first and is not emitted twice. The caller's map keeps it.
            KeyCode remove = rcCommand.remove("power");
            WritableMap map = Arguments.createMap();
            String src = remove.getSrcCode();
            map.putString("key", "power");
            map.putString("shortCMD", remove.getShortCode());
            map.putString("src",src );
            map.putString("reverse_src", "");
            map.putString("tip", "");
            map.putString("kn", remove.getKn());
            map.putInt("zip", zip);
            map.putInt("order", remove.getOrder());
            array.pushMap(map);

        }
        // After the hoist, the remaining keys follow HashMap order. For {"power": a, "mute": b}
        // the result is [power, mute]; without a power key the order is whatever HashMap gives.
        for (String s : rcCommand.keySet()) {
            KeyCode keyCode = rcCommand.get(s);
            WritableMap map = Arguments.createMap();
            String src = keyCode.getSrcCode();
            map.putString("key", s);
            map.putString("shortCMD", keyCode.getShortCode());
            map.putString("src", src);
            map.putString("reverse_src", "");
            map.putString("tip", "");
            map.putString("kn", keyCode.getKn());
            map.putInt("zip", zip);
            map.putInt("order", keyCode.getOrder());
            array.pushMap(map);
            Log.i(TAG, "parseMatchRemoteControlRcCommand: key = " + s + " zip=" + zip + " src=" + src);
        }
        return array;
    }

    /**
     * Unlike the match parser, this one has no ordering rule.
     * Version, zero, one and encode are fixed values, not read from the key code.
     */
    public static WritableArray parseRemoteControlRcCommand(HashMap<String, KeyCode> rcCommand, int zip) {
        WritableArray commandArray = Arguments.createArray();
        // Each key becomes one array element, with "name" taken from getKn and "key" from the map
        // key itself.
        for (String s : rcCommand.keySet()) {
            WritableMap map = Arguments.createMap();
            KeyCode keyCode = rcCommand.get(s);
            String src = keyCode.getSrcCode();
            Log.i(TAG, "parseRemoteControlRcCommand: src=" + src + " zip=" + zip);
            map.putString("name",keyCode.getKn());
            map.putString("shortValue", keyCode.getShortCode());
            map.putString("src", src);
            map.putInt("version", 1);
            map.putInt("zip", zip);
            map.putString("zero", "");
            map.putString("one", "");
            map.putInt("encode", 0);
            map.putString("key", s);
            commandArray.pushMap(map);
            Log.i(TAG, "parseRemoteControlRcCommand: keycode="+keyCode.toString());
        }
        return commandArray;
    }

    /**
     * Unlike parseMatchRemoteControl, strings are put without notNull, so null getter values are
     * passed straight to the map.
     */
    public static WritableMap parseOnKeyMatch(RcDevice match) {
        WritableMap map = Arguments.createMap();
        map.putString("be_rmodel",match.getBeRmodel());
        map.putInt("codeset", match.getCodeset());
        map.putString("name", match.getName());
        map.putString("order_no", match.getOrderNo());
        map.putString("rdesc", match.getRdesc());
        map.putString("rid", match.getRid());
        map.putString("rmodel", match.getRmodel());
        map.putInt("t", match.gettId());
        map.putInt("v", match.getVersion());
        map.putInt("zip", match.getZip());
        map.putString("_o",match.getOne());
        map.putString("_z",match.getZero());
        HashMap<String, KeyCode> rcCommand = null;
        if (match instanceof RemoteControl){
            rcCommand = ((RemoteControl)match).getRcCommand();
        }else if (match instanceof MatchRemoteControl){
            rcCommand = ((MatchRemoteControl)match).getRcCommand();
        }
        // "rc_command" is left out entirely for RcDevice types other than these two subclasses.
        if (rcCommand != null) {
            WritableMap rcCommandMap = parseOnKeyMatchRcCommand(rcCommand, match.getZip());
            map.putMap("rc_command", rcCommandMap);
        }
        return map;
    }

    /**
     * Produces an object keyed by command key rather than an array, so no ordering is carried.
     * Each value also repeats its key under "key".
     */
    public static WritableMap parseOnKeyMatchRcCommand(HashMap<String, KeyCode> rcCommand, int zip) {
        WritableMap map = Arguments.createMap();
        for (String s : rcCommand.keySet()) {
            KeyCode keyCode = rcCommand.get(s);
            String src = keyCode.getSrcCode();
            Log.i(TAG, "parseOnKeyMatchRcCommand: src="+src+ " zip="+zip);
            WritableMap value = Arguments.createMap();
            value.putString("kn", keyCode.getKn());
            value.putString("key", s);
            value.putString("short", keyCode.getShortCode());
            value.putString("src", src);
            value.putInt("zip", zip);
            value.putInt("order",keyCode.getOrder());
            map.putMap(s,value);
            Log.i(TAG, "parseOnKeyMatchRcCommand: keycode="+keyCode.toString());
        }
        return map;
    }

    /**
     * Maps null to "" and returns every other string unchanged.
     */
    public static String notNull(String text) {
        return text == null ? "" : text;
    }
}
