/*
 * Exposes TimeScrollView to React Native as "MyTimeScrollView". The "minutes" and "transparent"
 * props go straight to the view. A "json" prop carries a JSON string that fastjson parses into an
 * integer list and a minute count, which are passed together to setData. The manager registers the
 * direct event onBeginScroll.
 */
package com.cmcc.hmjz.bridge.view.custommanager;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cmcc.hmjz.bridge.view.customview.timescroll.TimeScrollView;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

public class TimeScrollViewManager extends SimpleViewManager<TimeScrollView> {

    @Override
    public String getName() {
        return "MyTimeScrollView";
    }

    @Override
    protected TimeScrollView createViewInstance(ThemedReactContext reactContext) {
        Log.e("TimeScrollViewManager", " createViewInstance");
        return new TimeScrollView(reactContext);
    }

    public interface IScrollViewEventListener {
        void onScrollBegin(boolean start);
    }

    @ReactProp(name = "minutes")
    public void setData(TimeScrollView timelineDragViewGroup, int minutes) {
        timelineDragViewGroup.setMinutes(minutes);
        Log.e("TimeScrollViewManager", "setData minutes:" + minutes);
    }

    @ReactProp(name = "transparent")
    public void setData(TimeScrollView timelineDragViewGroup, boolean transparent) {
        timelineDragViewGroup.setTransparent(transparent);
        Log.e("TimeScrollViewManager", "setData transparent:" + transparent);
    }

    @ReactProp(name = "json")
    public void setJson(TimeScrollView view, String json) {
        // For example, {"data":[0,30,90],"minutes":120} gives the list [0, 30, 90] and 120. Both
        // keys must be present, because toString on a missing value throws.
        JSONObject obj = JSON.parseObject(json);
        view.setData(JSON.parseArray(obj.get("data").toString(), Integer.class),
                JSON.parseObject(obj.get("minutes").toString(), Integer.class).intValue());
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // A direct event: it reaches only the JavaScript onBeginScroll handler of the view that
        // sent it and does not bubble.
        return MapBuilder.builder().put("onBeginScroll", MapBuilder.of("registrationName", "onBeginScroll")).build();
    }
}
