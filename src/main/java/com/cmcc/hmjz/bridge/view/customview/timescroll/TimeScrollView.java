/*
 * A horizontal day timeline for React Native that groups 1440 per-minute flags into 24 hour items
 * of a RecyclerView, between a head item and a tail item, under a fixed middle line and time
 * label. When a drag starts, the view sends "onBeginScroll" to its own JS component. When
 * scrolling settles, it turns the scroll offset into minutes, shows them as HH:MM and emits a
 * global "onTimeChange" event. setData replaces the flags and rebuilds the items; setMinutes
 * scrolls to a time and itself emits nothing. The minutes field is shared by these paths and read
 * by getMinutes.
 */
package com.cmcc.hmjz.bridge.view.customview.timescroll;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cmcc.hmjz.bridge.view.custommanager.TimeScrollViewManager;
import com.cmcc.hmjz.utils.Logger;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.soltanex.hmzj.R;

import java.util.ArrayList;
import java.util.List;

public class TimeScrollView extends FrameLayout {
    private RecyclerView rv_recycle;
    private View middle_line;
    private TextView middle_txt;

    private TimeScrollViewAdapter adapter;
    private static final String TAG = TimeScrollView.class.getSimpleName();
    private TimeScrollViewManager.IScrollViewEventListener listener;

    protected RCTEventEmitter mEventEmitter;

    public TimeScrollView(ThemedReactContext context) {
        super(context);
        init();
    }

    public TimeScrollView(@NonNull ThemedReactContext context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeScrollView(@NonNull ThemedReactContext context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setListener(TimeScrollViewManager.IScrollViewEventListener listener) {
        this.listener = listener;
    }

    private int minutes = 0;

    private void init() {
        Logger.d("init");
        Context context = getContext();
        // The cast relies on the ThemedReactContext that every constructor takes. The emitter is
        // fetched before initListener, so the begin-scroll callback finds it set.
        mEventEmitter = ((ThemedReactContext) context).getJSModule(RCTEventEmitter.class);
        initListener();
        // The day starts with all 1440 minutes unflagged, and setData1 relies on this size to pad
        // or truncate incoming lists.
        for (int a = 0; a < 24 * 60; a++) {
            data.add(false);
        }
        dimenHelper = new DimenHelper();
        dimenHelper.init(context);
        inflate(context, R.layout.view_time_scroll, this);
        rv_recycle = findViewById(R.id.rv_recycle);
        middle_txt = findViewById(R.id.middle_txt);
        middle_line = findViewById(R.id.middle_line);
        Logger.d("TimeScrollViewAdapter");
        int middle_line_width = 115;
        TimeScrollViewAdapter.setWidthHeight(middle_line, -1, middle_line_width, dimenHelper);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        rv_recycle.setLayoutManager(layoutManager);
        initListener(rv_recycle);
        reshowData();
    }

    private void initListener() {
        setListener(new TimeScrollViewManager.IScrollViewEventListener() {
            @Override
            public void onScrollBegin(boolean scroll) {
                WritableMap event = Arguments.createMap();
                event.putBoolean("scroll", scroll);
                mEventEmitter.receiveEvent(
                        getId(),
                        "onBeginScroll",
                        event);
            }
        });
    }

    private List<Boolean> data = new ArrayList<>();
    DimenHelper dimenHelper;
    int createIndex = 0;

    private void reshowData() {
        // createIndex goes into every hour item's tag, so each rebuild tags its items apart from
        // the previous build; hour 1 of the second build, for example, becomes "2-60".
        createIndex++;
        List<ViewBean> list = new ArrayList<>();
        ViewBean viewBean0 = new ViewBean();
        viewBean0.setType(11);
        viewBean0.setIndex(-11);
        list.add(viewBean0);
        int size = data.size();
        List<Boolean> values = null;
        for (int i = 0; i < size; i++) {
            // Every 60th minute opens a new hour item, whose values list the following iterations
            // fill. With 1440 flags this makes 24 items of 60 values each, between the head (type
            // 11) and tail (type 12) items.
            if (i % 60 == 0) {
                values = new ArrayList<>();

                ViewBean viewBean = new ViewBean();
                viewBean.setIndex(i);
                viewBean.setType(2);
                viewBean.setValues(values);
                viewBean.setTag(createIndex + "-" + i);
                list.add(viewBean);
            }
            values.add(data.get(i));
        }
        ViewBean viewBean2 = new ViewBean();
        viewBean2.setIndex(-12);
        viewBean2.setType(12);
        list.add(viewBean2);
        if (adapter == null) {
            adapter = new TimeScrollViewAdapter(list);
            adapter.setDimenHelper(dimenHelper);
            rv_recycle.setAdapter(adapter);
        } else {
            adapter.setList(list);
            rv_recycle.scrollBy(0, 0);
        }
        // Posted so that it runs after layout, when getWidth returns the real width rather than 0.
        post(new Runnable() {
            @Override
            public void run() {
                adapter.setHalfWidth(getWidth() / 2);
                adapter.notifyDataSetChanged();
            }
        });

    }

    private void initListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.d("onScrolled state newState=" + newState);
                // A drag start notifies the listener, which init sets to emit "onBeginScroll" and
                // which setListener can replace.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (listener != null) {
                        listener.onScrollBegin(true);
                    }
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onScrollEnd();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }

    /**
     * 拖拽结束
     */
    private void onScrollEnd() {
        // With no laid-out children there is no reference position, so nothing is shown or sent.
        if (rv_recycle.getChildCount() == 0) {
            return;
        }
        View child = rv_recycle.getChildAt(0);
        int position = rv_recycle.getChildLayoutPosition(child);
        int[] location = new int[2];
        int[] location_p = new int[2];
        child.getLocationInWindow(location);
        getLocationInWindow(location_p);
        Logger.e(TAG, "position=" + position + "  x=" + location[0] + "  xP=" + location_p[0]);
        int width_0 = dimenHelper.getDp(MyKeDuView.WIDTH_KE_DU);
        int moveX = location[0] - location_p[0];
        int scrolled_0_ke_du = width_0 * position;//前面的刻度滑出屏幕的距离
        int moveX_1 = scrolled_0_ke_du;
        int halfWidth = getWidth() / 2;
        Logger.d("getHalfWidth=" + halfWidth);
        if (position > 0) {
            moveX_1 += halfWidth - width_0;
        }
        moveX -= moveX_1;
        Logger.e(TAG, "moveX=" + moveX + "   getHalfWidth");
        Logger.e(TAG, "MyKeDuView.width0=" + width_0);
        // Take width_0 432, halfWidth 540, and a first visible position 3 sitting 100 px left of
        // this view. Then moveX_1 = 1296 + 540 − 432 = 1404 and moveX = −100 − 1404 = −1504, and
        // 1504 / 432 × 60 truncates to 208 minutes, shown as 03:28. The subtraction treats item 0
        // as halfWidth wide and each earlier hour item as width_0 wide.
        int minutes = (int) (moveX * 1.0 / width_0 * 60);
        minutes = Math.abs(minutes);
        showMinutes(minutes);
        this.minutes = minutes;
        onReceiveNativeEvent();
    }

    private void showMinutes(int minutes) {
        // The integer division already drops the remainder, so 208 gives hour 3 and minute 28.
        // Values of 1440 and above give an hour of 24 or more.
        int hour = (int) Math.floor(minutes / 60);
        int finalMinute = minutes % 60;
        String time = String.format("%02d:%02d", hour, finalMinute);
        middle_txt.setText(time);
    }

    public int getMinutes() {
        return minutes;
    }

    /**
     * @param ints 长度为24*60
     */
    public void setData(List<Integer> ints) {
        // Each non-zero entry becomes a flagged minute. A null list becomes an empty one, which
        // setData1 pads to a fully unflagged day.
        List<Boolean> booleans = new ArrayList<>();
        if (ints != null) {
            for (Integer anInt : ints) {
                booleans.add(anInt != 0);
            }
        }
        setData1(booleans);
    }

    public void setData1(List<Boolean> booleans) {
        int size = data.size();
        // Padding adds to the caller's list in place, and longer lists are cut to their first 1440
        // entries through a subList view. A null list leaves the current data untouched.
        if (booleans != null) {
            while (booleans.size() < size) {
                booleans.add(false);
            }
            if (booleans.size() > size) {
                booleans = booleans.subList(0, size);
            }
        }
        if (booleans != null && booleans.size() == data.size()) {
            data.clear();
            data.addAll(booleans);
            reshowData();
        }
    }

    public void setData(List<Integer> ints, int minutes) {
        setData(ints);
        setMinutes(minutes);
    }

    /**
     * @param minutes 0-1440
     */
    public void setMinutes(final int minutes) {
        // Stored at once so that getMinutes reflects the request even before the posted scroll
        // runs; no onTimeChange event is sent here.
        this.minutes = minutes;
        post(new Runnable() {
            @Override
            public void run() {
                showMinutes(minutes);
                int childCount = rv_recycle.getChildCount();
                View child = null;
                // The loop stops at the first child that is neither the head nor the tail item,
                // and that child's width is taken as one hour.
                for (int i = 0; i < childCount; i++) {
                    child = rv_recycle.getChildAt(i);
                    int position = rv_recycle.getChildLayoutPosition(child);
                    if (position == 0 || position == rv_recycle.getAdapter().getItemCount() - 1) {
                        continue;
                    } else {
                        break;
                    }
                }
                if (child == null) {
                    return;
                }
                // Scrolling far to the left first resets to the start. Then, for 208 minutes and a
                // 432 px hour, the view moves 208 × 432 / 60 = 1497 px.
                int start = minutes * child.getWidth() / 60;
                rv_recycle.scrollBy(-99999999, 0);
                rv_recycle.scrollBy(start, 0);
            }
        });
    }

    /**
     * 给RN发送事件
     */
    public void onReceiveNativeEvent() {
        // Unlike the begin-scroll event, this goes to the global device event emitter rather than
        // to this view's component, and it carries the current minutes field as "time".
        ReactContext reactContext = (ReactContext) getContext();
        WritableMap event = Arguments.createMap();
        event.putInt("time", minutes);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onTimeChange", event);
    }

    public void setTransparent(boolean isTransparent) {
        if (null != adapter) {
            adapter.setTransparent(isTransparent);
            adapter.notifyDataSetChanged();
        }
        Logger.d("setTransparent");
        // Only true changes the background and label color; false updates the adapter but leaves
        // both as they are.
        if (isTransparent) {
            setBackgroundColor(Color.TRANSPARENT);
            middle_txt.setTextColor(Color.WHITE);
        }
    }
}
