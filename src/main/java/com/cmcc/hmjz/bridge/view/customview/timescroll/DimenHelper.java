/*
 * Scales design sizes drawn against a 750-pixel-wide reference to the device's shorter screen
 * side. Until init reads the real display metrics, it uses a 1080 by 2068 default.
 */
package com.cmcc.hmjz.bridge.view.customview.timescroll;

import android.content.Context;
import android.util.DisplayMetrics;

import com.cmcc.hmjz.utils.Logger;

public class DimenHelper {
    private int width = 1080;
    private int height = 2068;
    public void init(Context context){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        Logger.d("获取的屏幕宽高 width:" + width + " height:" + height);
    }

    public int getDp(int px){
        int min = Math.min(width, height);
        // With a 1080 shorter side, 300 becomes round(1.44 × 300) = 432. A positive size that
        // would round to 0 is raised to 1.
        int dp = (int) Math.round(min / 750.0 * px);
        if(px>0 && dp==0){
            dp = 1;
        }
        return dp;
    }
    public int getWidth(){
        return Math.min(width,height);
    }
    public int getHeight(){
        return Math.max(width,height);
    }
}
