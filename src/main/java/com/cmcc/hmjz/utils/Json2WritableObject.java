/*
 * Converts JSON text parsed by fastjson into React Native bridge WritableMap and WritableArray
 * trees. getRNData picks array or object parsing by a leading '[' and hands the result to copyObj.
 * copyObj sends maps to copyMap and JSON arrays to copyArray. Those two recurse through nested
 * maps and lists and pass scalars to putObj or pushObj. Empty input and any exception both give
 * null, so callers cannot tell them apart.
 */
package com.cmcc.hmjz.utils;

import android.text.TextUtils;
import android.util.JsonReader;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Json2WritableObject {

    /**
     * Converts each object of a fixed sample array and discards the results.
     */
    public void doTest() {

        JsonReader reader = new JsonReader(new StringReader("[{\"id\": 912345678901,\"text\":\"How do I read JSON on Android?\",\"geo\":null,\"user\":{\"name\":\"android_newb\",\"followers_count\":41}},{\"id\": 912345678902,\"text\":\"@android_newb just use android.util.JsonReader!\",\"geo\":[50.454722,-104.606667],\"user\":{\"name\":\"jesse\",\"followers_count\":2}}]"));
        List<?> listObj = JSON.parseArray("[{\"id\": 912345678901,\"text\":\"How do I read JSON on Android?\",\"geo\":null,\"user\":{\"name\":\"android_newb\",\"followers_count\":41}},{\"id\": 912345678902,\"text\":\"@android_newb just use android.util.JsonReader!\",\"geo\":[50.454722,-104.606667],\"user\":{\"name\":\"jesse\",\"followers_count\":2}}]");
        for (Object o : listObj) {
            if (o instanceof JSONObject) {
                copyMap((Map) o);
            }
        }
    }

    public Object getRNData(String body) {
        try {
            if (TextUtils.isEmpty(body)) {
                return null;
            }

            // Only the first character is checked, so text with whitespace before '[' is parsed as
            // an object.
            if (body.startsWith("[")) {
                List<?> listObj = JSON.parseArray(body);
                return new Json2WritableObject().copyObj(listObj);
            }


            JSONObject data = JSON.parseObject(body);
            return new Json2WritableObject().copyObj(data);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * A fastjson JSONObject is a Map and a parsed array is a JSONArray; anything else, including
     * null, gives null.
     */
    public Object copyObj(Object obj) {
        if (obj instanceof Map) {
            return copyMap((Map) obj);
        }

        if (obj instanceof JSONArray) {
            return copyArray((JSONArray) obj);
        }

        return null;
    }


    /**
     * Nested objects and arrays are converted first, then appended through pushObj like scalars,
     * keeping element order.
     */
    private WritableArray copyArray(JSONArray jsonArray) {
        WritableArray writableArray = Arguments.createArray();
        for (Object value : jsonArray) {
            if (value instanceof JSONObject) {
                WritableMap map = copyMap((Map) value);
                pushObj(writableArray, map);
            } else if (value instanceof JSONArray) {
                pushObj(writableArray, copyArray((JSONArray) value));
            } else {
                pushObj(writableArray, value);
            }
        }

        return writableArray;
    }


    /**
     * Each key is turned into a string and its value is fetched by that string, which matches
     * fastjson objects whose keys are already strings. Nested maps recurse. Any List value becomes
     * a WritableArray element by element, and other values go to putObj.
     */
    private WritableMap copyMap(Map data) {

        WritableMap writableMap = Arguments.createMap();

        Iterator iterator = data.keySet().iterator();

        while (iterator.hasNext()) {
            String key = "" + iterator.next();
            Object value = data.get(key);
            if (value instanceof Map) {
                //递归处理json
                writableMap.putMap(key, copyMap((Map) value));
            } else if (value instanceof List) {
                //递归处理jsonArray
                WritableArray writableArray = Arguments.createArray();
                List list = (List) value;
                for (Object object : list) {
                    if (object instanceof Map) {
                        //Map
                        writableArray.pushMap(copyMap((Map) object));
                    } else if (object instanceof JSONArray) {
                        writableArray.pushArray(copyArray((JSONArray) object));
                    } else {
                        pushObj(writableArray, object);
                    }
                }

                writableMap.putArray(key, writableArray);
            } else {
                //基本类型操作
                putObj(writableMap, key, value);
            }
        }

        return writableMap;
    }


    /**
     * React Native bridge maps have no long type, so Long values become doubles and can lose
     * precision above 2^53; other numbers, such as BigDecimal, become doubles too. Any other type
     * is silently dropped.
     */
    private void putObj(WritableMap map, String key, Object value) {
        if (value instanceof String) {
            map.putString(key, (String) value);
        } else if (value instanceof Double) {
            map.putDouble(key, (Double) value);
        } else if (value instanceof Integer) {
            map.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            map.putDouble(key, (Long) value);
        } else if (value instanceof Number) {
            map.putDouble(key, ((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            map.putBoolean(key, (Boolean) value);
        } else if (value == null) {
            map.putNull(key);
        }
    }

    /**
     * Mirrors putObj and also accepts WritableArray and WritableMap values that are already
     * converted, as copyArray passes. A value of any other type is not pushed, so the array comes
     * out shorter. Long values become doubles, as in putObj.
     */
    private void pushObj(WritableArray writableArray, Object value) {
        if (value instanceof String) {
            writableArray.pushString((String) value);
        } else if (value instanceof Double) {
            writableArray.pushDouble((Double) value);
        } else if (value instanceof Integer) {
            writableArray.pushInt((Integer) value);
        } else if (value instanceof Long) {
            writableArray.pushDouble((Long) value);
        } else if (value instanceof Number) {
            writableArray.pushDouble(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            writableArray.pushBoolean((Boolean) value);
        } else if (value instanceof WritableArray) {
            writableArray.pushArray((WritableArray) value);
        } else if (value instanceof WritableMap) {
            writableArray.pushMap((WritableMap) value);
        } else if (value == null) {
            writableArray.pushNull();
        }
    }

}
