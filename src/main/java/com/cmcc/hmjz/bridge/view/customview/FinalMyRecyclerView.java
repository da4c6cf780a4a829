/*
 * A string wheel picker that starts with the five items "0" to "4" and sizes its item width
 * against the text "00". Each wheel selection becomes a call on one optional OnSelectedListener,
 * which receives only the item text.
 */
package com.cmcc.hmjz.bridge.view.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class FinalMyRecyclerView extends WheelPicker<String> {
    public FinalMyRecyclerView(Context context) {
        this(context, null);
    }

    /**
     * Only this constructor sets a white background, after the three-argument chain returns. The
     * one-argument constructor gets the white background too, because it delegates here.
     */
    public FinalMyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setBackgroundColor(Color.WHITE);
    }

    public FinalMyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setItemMaximumWidthText("00");
        updateFirst();
        setOnWheelChangeListener(new OnWheelChangeListener<String>() {
            @Override
            public void onWheelSelected(String item, int position) {
                // Until setOnSelectedListener has been called, selections are dropped.
                if (mOnSelectedListener!=null)
                    mOnSelectedListener.onSelected(item);

            }
        });
    }
    private void updateFirst() {
        List<String> data = new ArrayList<>();
        for (int j=0; j<5;j++){
            data.add("" + j);
        }
        setDataList(data);
    }

    public interface OnSelectedListener{
        void  onSelected(String item);
    }

    private OnSelectedListener mOnSelectedListener;

    public void setOnSelectedListener(OnSelectedListener mOnSelectedListener) {
        this.mOnSelectedListener = mOnSelectedListener;
    }
}
