/*
 * React Native view manager "MyGif" that creates GifImageView instances. The "data" prop names a
 * drawable resource by its "id" string and shows it as an animated GifDrawable. If the GifDrawable
 * cannot be built, the same resource is set as a plain image.
 */
package com.cmcc.hmjz.bridge.view.custommanager;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MyGifViewManager extends SimpleViewManager<GifImageView> {

    private static final String TAG = "MyGifViewManager";

    /**
     * Set in createViewInstance and used by setData to resolve resource names. React Native
     * creates a view before applying its props.
     */
    private Context mContext;

    @Override
    protected GifImageView createViewInstance(ThemedReactContext reactContext) {
        mContext = reactContext.getApplicationContext();
        Log.i(TAG, "createViewInstance: ");
        return new GifImageView(reactContext);
    }

    @Override
    public String getName() {
        return "MyGif";
    }

    @ReactProp(name = "data")
    public void setData(GifImageView view, ReadableMap readableMap) {
        String id = readableMap.getString("id");
        // getIdentifier returns 0 when no drawable has that name, and the view is left as it was.
        // For example, {id: "loading"} resolves to the drawable named loading.
        int resId = mContext.getResources().getIdentifier(id, "drawable", mContext.getPackageName());
        if (resId == 0) {
            Log.e(TAG, "id = " + id + "get resId == 0 return ");
            return;
        }
        try {
            GifDrawable gifDrawable = new GifDrawable(mContext.getResources(), resId);
            view.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            // Reached when GifDrawable throws IOException, for example when the resource is not a
            // GIF. The resource is then shown as a static image.
            view.setImageResource(resId);
        }
    }
}
