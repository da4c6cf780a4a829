// Stand-in for the Kookong IR SDK (com.hzy.tvmao, not served): see README.
// The air-conditioner state machine over one remote's IR data. exts[0] is the per-mode table (a JSON
// array of five {"speed":"0,1,2,3","temperature":"16,...,30"}, empty strings where the mode or the
// setting is missing). A stateful air conditioner (exts[1], its protocol: {"head":[..],"one":[..],
// "zero":[..],"tail":[..],"ud":"full|fix|swing","ext":[fid,..],"timer":true}) sends its whole state
// as one frame of six bytes (power|mode|speed, temperature, direction, extension bits, timer in half
// hours, checksum), least significant bit first. One without a protocol sends the pulse of its key
// named for the state: "off", or "M<mode>_T<temp>_S<speed>" (without what the mode cannot set).
package com.hzy.tvmao;

import com.hzy.tvmao.ir.ac.ACStateV2;
import com.kookong.app.data.IrData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KKACManagerV2 {
    private static final int TIMER_STEP = 30;
    private static final int TIMER_MAX = 24 * 60;

    private final int[][] mSpeeds = new int[5][];
    private final int[][] mTemps = new int[5][];
    private List<IrData.IrKey> mKeys;
    private JSONObject mProtocol;

    private int mPower = 1;
    private int mMode;
    private int mTemp;
    private int mSpeed;
    private int mUd;
    private int mExt;
    private int mTimer = 60;
    private long mTimerEnd;

    public void initIRData(int rid, HashMap<Integer, String> exts, List<IrData.IrKey> keys) {
        mKeys = keys == null ? new ArrayList<IrData.IrKey>() : keys;
        mProtocol = null;
        try {
            JSONArray modes = exts == null || exts.get(0) == null ? new JSONArray() : new JSONArray(exts.get(0));
            for (int i = 0; i < 5; i++) {
                JSONObject mode = modes.optJSONObject(i);
                String speed = mode == null ? "" : mode.optString("speed");
                String temperature = mode == null ? "" : mode.optString("temperature");
                boolean has = !speed.isEmpty() || !temperature.isEmpty();
                mSpeeds[i] = has ? numbers(speed) : null;
                mTemps[i] = has ? numbers(temperature) : null;
            }
            if (exts != null && exts.get(1) != null) {
                mProtocol = new JSONObject(exts.get(1));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("AC " + rid + ": bad IR data", e);
        }
    }

    private static int[] numbers(String list) {
        if (list.isEmpty()) {
            return new int[0];
        }
        String[] parts = list.split(",");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Integer.parseInt(parts[i].trim());
        }
        return numbers;
    }

    private static boolean contains(int[] values, int value) {
        if (values != null) {
            for (int v : values) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean stateIsEmpty() {
        return mKeys == null;
    }

    /** An empty string gives the first state: off, the first mode, 26 degrees or the nearest. */
    public void setACStateV2FromString(String state) {
        JSONObject json;
        try {
            json = new JSONObject(state == null || state.isEmpty() ? "{}" : state);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        mPower = json.optInt("power", 1);
        mUd = json.optInt("ud", getCurUDDirectType() == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_FIX ? 1 : 0);
        mExt = json.optInt("ext", 0);
        mTimer = json.optInt("timer", 60);
        mTimerEnd = json.optLong("end", 0);
        mTemp = json.optInt("temp", 26);
        mSpeed = json.optInt("speed", 0);
        int mode = json.optInt("mode", 0);
        for (int i = 0; !isContainsTargetModel(mode) && i < 5; i++) {
            mode = i;
        }
        changeACTargetModel(mode);
    }

    public String getACStateV2InString() {
        JSONObject json = new JSONObject();
        try {
            json.put("power", mPower).put("mode", mMode).put("temp", mTemp).put("speed", mSpeed)
                    .put("ud", mUd).put("ext", mExt).put("timer", mTimer).put("end", mTimerEnd);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    public int getPowerState() {
        return mPower;
    }

    public void changePowerState() {
        if (!stateIsEmpty()) {
            mPower = 1 - mPower;
        }
    }

    public boolean isContainsTargetModel(int mode) {
        return mode >= 0 && mode < 5 && mSpeeds[mode] != null;
    }

    public int getCurModelType() {
        return mMode;
    }

    /** Switches mode; a temperature or speed the new mode lacks becomes the nearest or first it has. */
    public boolean changeACTargetModel(int mode) {
        if (!isContainsTargetModel(mode)) {
            return false;
        }
        mMode = mode;
        if (isTempCanControl() && !contains(mTemps[mode], mTemp)) {
            mTemp = Math.max(getMinTemp(), Math.min(getMaxTemp(), mTemp));
        }
        if (isWindSpeedCanControl() && !contains(mSpeeds[mode], mSpeed)) {
            mSpeed = mSpeeds[mode][0];
        }
        return true;
    }

    public void changeACModel() {
        for (int i = 1; i <= 5; i++) {
            if (changeACTargetModel((mMode + i) % 5)) {
                return;
            }
        }
    }

    public boolean isTempCanControl() {
        return isContainsTargetModel(mMode) && mTemps[mMode].length > 0;
    }

    public int getCurTemp() {
        return mTemp;
    }

    public int getMaxTemp() {
        int max = Integer.MIN_VALUE;
        for (int t : isTempCanControl() ? mTemps[mMode] : new int[]{mTemp}) {
            max = Math.max(max, t);
        }
        return max;
    }

    public int getMinTemp() {
        int min = Integer.MAX_VALUE;
        for (int t : isTempCanControl() ? mTemps[mMode] : new int[]{mTemp}) {
            min = Math.min(min, t);
        }
        return min;
    }

    public boolean setTargetTemp(int temp) {
        if (!isTempCanControl() || !contains(mTemps[mMode], temp)) {
            return false;
        }
        mTemp = temp;
        return true;
    }

    public void increaseTmp() {
        setTargetTemp(mTemp + 1);
    }

    public void decreaseTmp() {
        setTargetTemp(mTemp - 1);
    }

    public boolean isWindSpeedCanControl() {
        return isContainsTargetModel(mMode) && mSpeeds[mMode].length > 0;
    }

    public int getCurWindSpeed() {
        return mSpeed;
    }

    public boolean setTargetWindSpeed(int speed) {
        if (!isWindSpeedCanControl() || !contains(mSpeeds[mMode], speed)) {
            return false;
        }
        mSpeed = speed;
        return true;
    }

    public void changeWindSpeed() {
        int[] speeds = mSpeeds[mMode];
        for (int i = 0; i < speeds.length; i++) {
            if (speeds[i] == mSpeed) {
                mSpeed = speeds[(i + 1) % speeds.length];
                return;
            }
        }
    }

    /** Without a protocol an air conditioner can only swing (nothing to set). */
    public ACStateV2.UDWindDirectType getCurUDDirectType() {
        String ud = mProtocol == null ? "swing" : mProtocol.optString("ud", "swing");
        if ("full".equals(ud)) {
            return ACStateV2.UDWindDirectType.UDDIRECT_FULL;
        }
        return "fix".equals(ud) ? ACStateV2.UDWindDirectType.UDDIRECT_ONLY_FIX
                : ACStateV2.UDWindDirectType.UDDIRECT_ONLY_SWING;
    }

    /** 0 swing, 1 down, 2 middle, 3 up. */
    public int getCurUDDirect() {
        return mUd;
    }

    public boolean setTargetUDWindDirect(int direct) {
        ACStateV2.UDWindDirectType type = getCurUDDirectType();
        if (type == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_SWING || direct < 0 || direct > 3
                || (direct == 0 && type == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_FIX)) {
            return false;
        }
        mUd = direct;
        return true;
    }

    /** Swing toggles swinging (stopping at the middle); fix steps the fixed direction. */
    public void changeUDWindDirect(ACStateV2.UDWindDirectKey key) {
        if (key == ACStateV2.UDWindDirectKey.UDDIRECT_KEY_SWING) {
            setTargetUDWindDirect(mUd == 0 ? 2 : 0);
        } else {
            setTargetUDWindDirect(mUd % 3 + 1);
        }
    }

    /** The extension keys (function ids) of the protocol. */
    public List<Integer> getExpandKeys() {
        List<Integer> fids = new ArrayList<>();
        JSONArray ext = mProtocol == null ? null : mProtocol.optJSONArray("ext");
        for (int i = 0; ext != null && i < ext.length(); i++) {
            fids.add(ext.optInt(i));
        }
        return fids;
    }

    public boolean isExpandCanUse(int fid) {
        return getExpandKeys().contains(fid);
    }

    public void changeExpandKeyState(int fid) {
        int index = getExpandKeys().indexOf(fid);
        if (index >= 0) {
            mExt ^= 1 << index;
        }
    }

    public boolean isTimeingCanUse() {
        return mProtocol != null && mProtocol.optBoolean("timer");
    }

    /** The timer (the SDK's slot, -1 for the air conditioner's one): set, or cancelled when set. */
    public void operateTimeing(int slot) {
        mTimerEnd = mTimerEnd != 0 ? 0 : System.currentTimeMillis() + mTimer * 60000L;
    }

    /** A timer whose end has passed has switched the power and is over. */
    public void timeingCheck() {
        if (mTimerEnd != 0 && System.currentTimeMillis() >= mTimerEnd) {
            mTimerEnd = 0;
            changePowerState();
        }
    }

    public boolean isTimingBeenSet() {
        return mTimerEnd != 0;
    }

    public int increaseTime(int slot) {
        mTimer = Math.min(TIMER_MAX, mTimer + TIMER_STEP);
        return mTimer;
    }

    public int decreaseTime(int slot) {
        mTimer = Math.max(TIMER_STEP, mTimer - TIMER_STEP);
        return mTimer;
    }

    /** Minutes: left until a set timer ends, else the duration a new timer gets. */
    public int getDisplayTime(int slot) {
        if (mTimerEnd == 0) {
            return mTimer;
        }
        return (int) Math.max(0, (mTimerEnd - System.currentTimeMillis() + 59999) / 60000);
    }

    /** When a set timer ends (milliseconds since the epoch), 0 when none is set. */
    public long getTimeingEndTime(int slot) {
        return mTimerEnd;
    }

    public int[] getACIRPatternIntArray() {
        if (stateIsEmpty()) {
            return new int[0];
        }
        if (mProtocol == null) {
            String name = mPower != 0 ? "off" : "M" + mMode + (isTempCanControl() ? "_T" + mTemp : "")
                    + (isWindSpeedCanControl() ? "_S" + mSpeed : "");
            for (IrData.IrKey key : mKeys) {
                if (name.equals(key.fkey)) {
                    return numbers(key.pulse);
                }
            }
            return new int[0];
        }
        int[] frame = {(mPower == 0 ? 0x80 : 0) | mMode << 4 | mSpeed, isTempCanControl() ? mTemp : 0, mUd, mExt,
                mTimerEnd != 0 ? mTimer / TIMER_STEP : 0, 0};
        for (int i = 0; i < 5; i++) {
            frame[5] = (frame[5] + frame[i]) & 0xFF;
        }
        List<Integer> pulses = new ArrayList<>();
        add(pulses, "head");
        for (int b : frame) {
            for (int bit = 0; bit < 8; bit++) {
                add(pulses, (b >> bit & 1) == 1 ? "one" : "zero");
            }
        }
        add(pulses, "tail");
        int[] pattern = new int[pulses.size()];
        for (int i = 0; i < pattern.length; i++) {
            pattern[i] = pulses.get(i);
        }
        return pattern;
    }

    private void add(List<Integer> pulses, String part) {
        JSONArray array = mProtocol.optJSONArray(part);
        for (int i = 0; array != null && i < array.length(); i++) {
            pulses.add(array.optInt(i));
        }
    }
}
