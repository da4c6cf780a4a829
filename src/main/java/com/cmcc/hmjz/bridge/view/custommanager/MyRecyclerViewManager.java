/*
 * Exposes MyRecyclerView to React Native as "MyRecyclerView". A "data" string array replaces the
 * view's list. Three map props set the first selected index, the indicator text and whether the
 * indicator shows. The manager also registers a bubbling "scrollend" event that JavaScript
 * receives as onScrollEnd. Sending that event is left to the view.
 */
package com.cmcc.hmjz.bridge.view.custommanager;

import android.util.Log;

import com.cmcc.hmjz.bridge.view.customview.MyRecyclerView;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class MyRecyclerViewManager extends SimpleViewManager<MyRecyclerView> {
    @Override
    public String getName() {
        return "MyRecyclerView";
    }

    @Override
    protected MyRecyclerView createViewInstance(ThemedReactContext reactContext) {
        return new MyRecyclerView(reactContext);
    }

    @ReactProp(name = "data")
    public void setData(MyRecyclerView view, ReadableArray readableArray) {
        // Builds a new list on each update, so the view gets the full array each time rather than
        // a change.
        List<String> data = new ArrayList<>();
        for (int i = 0; i < readableArray.size(); i++) {
            data.add(readableArray.getString(i));
            Log.i("ViewManager", readableArray.getString(i));
        }
        view.setData(data);
    }

    @ReactProp(name = "selectIndex")
    public void setSelectIndex(MyRecyclerView view, ReadableMap readableMap) {
        // The value sits under the key "index", not the prop name, for example {index: 3}.
        int index = readableMap.getInt("index");
        Log.i("devtag", "setSelectIndex: " + index);
        view.setFirstSelectIndex(index);
    }

    @ReactProp(name = "indicatorText")
    public void setIndicatorText(MyRecyclerView view, ReadableMap readableMap) {
        // The value is read from the "indicatorText" key inside the prop object.
        String indicatorText = readableMap.getString("indicatorText");
        Log.i("devtag", "indicatorText: " + indicatorText);
        view.setIndicatorText(indicatorText);
    }

    @ReactProp(name = "needIndicator")
    public void setNeedIdicator(MyRecyclerView view, ReadableMap readableMap) {
        // The prop is an object such as {needIndicator: true}, not a bare boolean.
        boolean needIndicator = readableMap.getBoolean("needIndicator");
        Log.i("devtag", "needIndicator: " + needIndicator);
        view.setNeedIndicatorText(needIndicator);
    }

    @Nullable
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Maps the native event name "scrollend" to the bubbled JavaScript handler onScrollEnd.
        // The native side has to dispatch under exactly that name.
        return MapBuilder.builder()
                .put("scrollend", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onScrollEnd")))
                .build();
    }
}
