/*
 * Shows long toasts built on a custom TextView. One static Toast is kept, so each call cancels the
 * previous toast before showing a new one.
 */
package com.cmcc.hmjz.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import com.soltanex.hmzj.R;

public class ToastUtil {


    /**
     * Shared by show and show2, so either method cancels a toast shown by the other.
     */
    private static Toast toast;

    public static void show(Context context, String text) {
        if (toast != null) {
            try {
                toast.cancel();
            } catch (Exception e) {
            }
        }
        // This check comes after the cancel, so a null context still dismisses the current toast
        // but shows nothing.
        if (context == null) return;
        toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        TextView tview = new TextView(context);
        tview.setText(text);
        tview.setTextColor(Color.WHITE);
        tview.setTextSize(14);
        // Styled as white 14sp text on the toast_bg drawable.
        tview.setBackgroundResource(R.drawable.toast_bg);
        toast.setView(tview);
        toast.show();
    }

    public static void show2(Context context, String text) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        // toast is always null after the block above, so a new toast is built on every call.
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            TextView tview = new TextView(context);
            tview.setText(text);
            toast.setView(tview);
        }
        toast.show();
    }
}
