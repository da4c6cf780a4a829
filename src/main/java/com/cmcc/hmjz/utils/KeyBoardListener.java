/*
 * Watches the activity window's layout and reports keyboard shows and hides to JS through
 * UtilsModule.sendEvent. addListener installs a global-layout listener and returns it, and the
 * caller keeps it to pass to removeListener.
 */
package com.cmcc.hmjz.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cmcc.hmjz.bridge.common.UtilsModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * 软键盘监听：页面可见区域被遮住超过四分之一时认为键盘弹出，显示和隐藏时通过 keyBoardChange 事件告诉 JS
 */
public class KeyBoardListener {
    private final Activity activity;
    /**
     * The last state sent, so repeated layouts with no change send no event.
     */
    private boolean isShow = false;

    public KeyBoardListener(Activity activity) {
        this.activity = activity;
    }

    public ViewTreeObserver.OnGlobalLayoutListener addListener() {
        final View decorView = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = decorView.getRootView().getHeight();
                // Height hidden below the visible frame: a 2000 px root with the frame ending at
                // 1200 gives 800, which is above 500, so the keyboard counts as shown.
                int keyboardHeight = screenHeight - rect.bottom;
                boolean show = keyboardHeight > screenHeight / 4;
                if (show == isShow) {
                    return;
                }
                isShow = show;
                WritableMap map = Arguments.createMap();
                map.putBoolean("isShow", show);
                // On hide the height is sent as 0, however much is still covered.
                map.putInt("height", show ? keyboardHeight : 0);
                UtilsModule.sendEvent("keyBoardChange", map);
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        return listener;
    }

    public void removeListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
