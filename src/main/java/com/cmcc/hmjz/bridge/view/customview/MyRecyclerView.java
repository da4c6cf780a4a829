/*
 * Wraps a FinalMyRecyclerView, inflated from a layout inside a LinearLayout, and bridges it to
 * React Native. Construction inflates the layout, looks up the picker and registers this view as
 * its selection listener. It then copies styled XML attributes onto the picker through the setters
 * below, which all forward to the picker. Each selection comes back through onSelected, is parsed
 * as an integer and is sent to JavaScript as a "scrollend" event on this view's id. Data, first
 * position and background changes are also passed through to the inner picker.
 */
package com.cmcc.hmjz.bridge.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChild;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.soltanex.hmzj.R;

import java.util.List;

public class MyRecyclerView extends LinearLayout  implements
        FinalMyRecyclerView.OnSelectedListener,
        NestedScrollingChild {
    private FinalMyRecyclerView mWheelPicker;

    public MyRecyclerView(Context context) {
        this(context, null);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating must come first because initChild looks the picker up by id inside the
        // inflated layout. initAttrs calls setters that dereference mWheelPicker, so running it
        // before initChild would throw a NullPointerException.
        LayoutInflater.from(context).inflate(R.layout.layout_time, this);
        this.initChild();
        this.initAttrs(context, attrs);
        // This runs last, so the inner picker ends up white even when the XML gives this layout
        // another background.
        mWheelPicker.setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Without attributes, as when the view is built from code, the picker keeps its own
        // defaults rather than the fallback values listed below.
        if (attrs == null) {
            return ;
        }

        // Each value falls back to a dimension or color resource, or to a literal, when the
        // attribute is missing. For example, cyclic scrolling defaults to on and two items are
        // visible on each side of the selection.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyRecyclerView);

        int itemTextSize = typedArray.getDimensionPixelSize(R.styleable.MyRecyclerView_itemTextSize
                , getResources().getDimensionPixelSize(R.dimen.WheelItemTextSize));
        int itemTextColor = typedArray.getColor(R.styleable.MyRecyclerView_itemTextColor, 0xFF000000);
        boolean textGradual = typedArray.getBoolean(R.styleable.MyRecyclerView_textGradual, true);

        boolean isCyclic = typedArray.getBoolean(R.styleable.MyRecyclerView_wheelCyclic, true);
        int halfVisibleItemCount = typedArray.getInteger(R.styleable.MyRecyclerView_halfVisibleItemCount, 2);

        int selectedItemTextColor = typedArray.getColor(R.styleable.MyRecyclerView_selectedTextColor
                ,getResources().getColor(R.color.com_ycuwq_datepicker_selectedTextColor));
        int selectedItemTextSize = typedArray.getDimensionPixelSize(R.styleable.MyRecyclerView_selectedTextSize
                ,getResources().getDimensionPixelSize(R.dimen.WheelSelectedItemTextSize));
        int itemWidthSpace = typedArray.getDimensionPixelSize(R.styleable.MyRecyclerView_itemWidthSpace
                ,getResources().getDimensionPixelOffset(R.dimen.WheelItemWidthSpace));
        int itemHeightSpace = typedArray.getDimensionPixelSize(R.styleable.MyRecyclerView_itemHeightSpace
                ,getResources().getDimensionPixelOffset(R.dimen.WheelItemHeightSpace));
        boolean zoomInSelectedItem = typedArray.getBoolean(R.styleable.MyRecyclerView_zoomInSelectedItem, true);
        boolean showCurtain = typedArray.getBoolean(R.styleable.MyRecyclerView_wheelCurtain, true);
        int curtainColor = typedArray.getColor(R.styleable.MyRecyclerView_wheelCurtainColor, 0xFFFFFFFF);
        boolean showCurtainBorder = typedArray.getBoolean(R.styleable.MyRecyclerView_wheelCurtainBorder, true);
        int curtainBorderColor = typedArray.getColor(R.styleable.MyRecyclerView_wheelCurtainBorderColor
                ,getResources().getColor(R.color.com_ycuwq_datepicker_divider));

        // The array is recycled once every value has been read into a local, before any setter
        // runs.
        typedArray.recycle();

        setTextSize(itemTextSize);
        setTextColor(itemTextColor);
        setTextGradual(textGradual);

        setCyclic(isCyclic);
        setHalfVisibleItemCount(halfVisibleItemCount);

        setSelectedItemTextColor(selectedItemTextColor);
        setSelectedItemTextSize(selectedItemTextSize);
        setItemWidthSpace(itemWidthSpace);
        setItemHeightSpace(itemHeightSpace);
        setZoomInSelectedItem(zoomInSelectedItem);

        setShowCurtain(showCurtain);
        setCurtainColor(curtainColor);
        setShowCurtainBorder(showCurtainBorder);
        setCurtainBorderColor(curtainBorderColor);
    }

    private void initChild() {
        // Assumes the layout holds a FinalMyRecyclerView under this id; any other view type there
        // fails the assignment with a ClassCastException.
        mWheelPicker = findViewById(R.id.picker_layout);
        mWheelPicker.setOnSelectedListener(this);
    }

    public  void setData(List<String> list){
        mWheelPicker.setDataList(list);
    }

    public int getDataSize(){
        // Returns 0 when the picker has no list yet, so callers need no null check.
        return mWheelPicker.getDataList() == null ? 0 : mWheelPicker.getDataList().size();
    }

    public void setFirstSelectIndex(int index){
        mWheelPicker.setCurrentPosition(index);
    }
    /**
     * The null checks matter because the View constructor can apply a background from attributes
     * before initChild has assigned mWheelPicker. At that point only this layout is changed.
     */
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (null != mWheelPicker) {
            mWheelPicker.setBackgroundColor(color);
        }
    }

    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        if (null != mWheelPicker) {
            mWheelPicker.setBackgroundResource(resid);
        }
    }

    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        if (null != mWheelPicker) {
            mWheelPicker.setBackgroundDrawable(background);
        }
    }
    public void setTextColor(int colorId) {
        mWheelPicker.setTextColor(colorId);
    }

    public void setTextSize(int textSize) {
        mWheelPicker.setTextSize(textSize);
    }

    public void setSelectedItemTextColor(int colorId) {
        mWheelPicker.setSelectedItemTextColor(colorId);
    }

    public void setSelectedItemTextSize(int textSize) {
        mWheelPicker.setSelectedItemTextSize(textSize);
    }

    public void setHalfVisibleItemCount(int halfVisibleItemCount) {
        mWheelPicker.setHalfVisibleItemCount(halfVisibleItemCount);
    }

    public void setItemWidthSpace(int itemWidthSpace) {
        mWheelPicker.setItemWidthSpace(itemWidthSpace);
    }

    public void setItemHeightSpace(int itemHeightSpace) {
        mWheelPicker.setItemHeightSpace(itemHeightSpace);
    }

    public void setZoomInSelectedItem(boolean isZoom) {
        mWheelPicker.setZoomInSelectedItem(isZoom);
    }

    public void setCyclic(boolean isCyclic) {
        mWheelPicker.setCyclic(isCyclic);
    }

    public void setTextGradual(boolean textGradual) {
        mWheelPicker.setTextGradual(textGradual);
    }

    public void setShowCurtain(boolean isShowCurtain) {
        mWheelPicker.setShowCurtain(isShowCurtain);
    }

    public void setCurtainColor(int curtainColor) {
        mWheelPicker.setCurtainColor(curtainColor);
    }

    public void setShowCurtainBorder(boolean isShowCurtainBorder) {
        mWheelPicker.setShowCurtainBorder(isShowCurtainBorder);
    }

    public void setCurtainBorderColor(int curtainBorderColor) {
        mWheelPicker.setCurtainBorderColor(curtainBorderColor);
    }

    public void setIndicatorText(String mIndicatorText) {
        mWheelPicker.setIndicatorText(mIndicatorText);
    }

    public void setNeedIndicatorText(boolean mNeedIndicatorText) {
        mWheelPicker.setNeedIndicatorText(mNeedIndicatorText);
    }

    public void setIndicatorTextColor(int indicatorTextColor) {
        mWheelPicker.setIndicatorTextColor(indicatorTextColor);
    }

    public void setIndicatorTextSize(int indicatorTextSize) {
        mWheelPicker.setTextSize(indicatorTextSize);
    }

    public interface OnTimeSelectedListener{
        void onTimeSelected(int year, int month);
    }
    private OnTimeSelectedListener mOnTimeSelectedListener;

    public void setOnTimeSelectedListener(OnTimeSelectedListener onTimeSelectedListener) {
        this.mOnTimeSelectedListener = onTimeSelectedListener;
    }

    @Override
    public void onSelected(String item) {
        // Every selection from the inner picker arrives here, because initChild registered this
        // view as its listener.
        onReceiveNativeEvent(item);
    }

    /**
     * Requires a ReactContext as the view's context, since the event is dispatched through its
     * RCTEventEmitter to the JS component whose tag is getId().
     */
    public void  onReceiveNativeEvent(String index){
        Log.i("devtag","onReceiveNativeEvent: index = "+index);
        WritableMap event = Arguments.createMap();
        try {
            // An item such as "3" yields index 3. If the text is not an integer, the exception is
            // logged and the event is still sent, just without an index key.
            event.putInt("index",Integer.parseInt(index));
        }catch (Exception e){
            Log.i("devtag", index + "== "+index+",data error");
            e.printStackTrace();
        }
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "scrollend",
                event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sent on every touch event so that an enclosing scroll container does not take over drags
        // meant for the wheel. It assumes the view has a parent.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
}
