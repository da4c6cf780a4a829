/*
 * Creates each custom view through its registered view manager, sets props the way React Native's
 * UI manager would, and checks what the view draws and which events reach JS. Views are placed in
 * a visible Activity by show(), which idles the main looper so layout runs. drag() sends a slow
 * touch drag and then idles long enough for scrolling to settle and scroll-end events to go out.
 * Events are read back by name from JsSide.events. The timeline tests find hour labels by
 * comparing window x positions with the tick lines.
 */
package com.cmcc.hmjz.bridge.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cmcc.hmjz.JsSide;
import com.cmcc.hmjz.bridge.view.custommanager.MyGifViewManager;
import com.cmcc.hmjz.bridge.view.custommanager.MyRecyclerViewManager;
import com.cmcc.hmjz.bridge.view.custommanager.TimeScrollViewManager;
import com.cmcc.hmjz.bridge.view.customview.MyRecyclerView;
import com.cmcc.hmjz.bridge.view.customview.timescroll.DimenHelper;
import com.cmcc.hmjz.bridge.view.customview.timescroll.TimeScrollView;
import com.cmcc.hmjz.bridge.view.customview.timescroll.TimeScrollViewAdapter;
import com.cmcc.hmjz.bridge.view.customview.timescroll.ViewBean;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.soltanex.hmzj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The custom views as React Native's UI manager makes them: the manager creates the view and sets
 * its props; what the view sends reaches JS.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    private Activity page;
    /**
     * The JS-side react context paired with the page; every manager's createView takes it.
     */
    private ThemedReactContext themed;

    @Before
    public void startPage() {
        // visible() attaches the window, so views given to setContentView are measured and laid
        // out.
        page = Robolectric.buildActivity(Activity.class).setup().visible().get();
        themed = new ThemedReactContext((ReactApplicationContext) JsSide.reactContext(), page);
    }

    @SuppressWarnings("unchecked")
    private <T> T manager(String name) {
        // Looks up a manager by its JS name; the cast is unchecked, so a wrong T fails with
        // ClassCastException where the result is assigned.
        return (T) JsSide.reactContext().getCatalystInstance().getViewManager(name);
    }

    private void show(View view) {
        page.setContentView(view);
        // Runs 100 ms of main-looper time so posted layout and setup work is done before the test
        // inspects the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A finger drag from (x, y) by (dx, dy), slow enough not to fling. */
    private static void drag(View view, float x, float y, float dx, float dy) {
        // Every event shares downTime t. Ten moves 100 ms apart each cover a tenth of the offset
        // (dy = -100 moves 10 px per step). The up at t + 2000 comes a full second after the last
        // move with no further motion, which keeps the release velocity too low to fling.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Two seconds of looper time let the scroll settle and its end callbacks fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The text that ends at the tick of this hour: the label read before its ":00". */
    private static String hourLabelAt(RecyclerView timeline, int hour) {
        int[] at = new int[2];
        // The row for an hour sits at adapter position hour + 1; its tick line's x position is the
        // target.
        timeline.findViewHolderForAdapterPosition(hour + 1).itemView.findViewById(R.id.line).getLocationInWindow(at);
        int tick = at[0];
        // Only rows currently laid out are searched; a label matches when its right edge lands
        // exactly on the tick, and the method returns null if none does.
        for (int i = 0; i < timeline.getChildCount(); i++) {
            TextView label = timeline.getChildAt(i).findViewById(R.id.tv_right);
            label.getLocationInWindow(at);
            if (at[0] + label.getWidth() == tick) {
                return label.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void myGifShowsTheLoadingGif() {
        MyGifViewManager manager = manager("MyGif");
        GifImageView view = manager.createView(themed);
        WritableMap data = Arguments.createMap();
        data.putString("id", "loading");
        manager.setData(view, data);
        GifDrawable gif = (GifDrawable) view.getDrawable();
        // The "loading" id must resolve to a two-frame GIF 16 px wide.
        assertEquals(2, gif.getNumberOfFrames());
        assertEquals(16, gif.getIntrinsicWidth());
    }

    @Test
    public void wheelPickerShowsTheStringsAndSendsTheSelection() {
        MyRecyclerViewManager manager = manager("MyRecyclerView");
        MyRecyclerView view = manager.createView(themed);
        view.setId(7);
        WritableArray data = Arguments.createArray();
        for (String item : Arrays.asList("10", "20", "30", "40", "50")) {
            data.pushString(item);
        }
        manager.setData(view, data);
        WritableMap indicator = Arguments.createMap();
        indicator.putString("indicatorText", "分");
        manager.setIndicatorText(view, indicator);
        WritableMap need = Arguments.createMap();
        need.putBoolean("needIndicator", true);
        // The setter's name is used as it stands.
        manager.setNeedIdicator(view, need);
        show(view);

        View picker = view.findViewById(R.id.picker_layout);
        final Set<String> drawn = new HashSet<>();
        // The Canvas override records the string of every drawText call into the set, ignoring
        // positions and duplicates; the bitmap only sizes the canvas.
        picker.draw(new Canvas(Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        // All five items and the indicator text are drawn, so every row fits in the picker's
        // height.
        assertEquals(new HashSet<>(Arrays.asList("10", "20", "30", "40", "50", "分")), drawn);

        // two rows up: the third item is in the middle
        drag(picker, picker.getWidth() / 2f, picker.getHeight() / 2f, 0, -2 * picker.getHeight() / 5f);
        // A drag of two fifths of the height moves two rows. The first scrollend event's "index"
        // carries the item's value, 30, not its position.
        ReadableMap selected = (ReadableMap) JsSide.events("scrollend").get(0);
        assertEquals(30, selected.getInt("index"));

        WritableMap index = Arguments.createMap();
        index.putInt("index", 4);
        // Selecting position 4 from the manager also sends scrollend, carrying the fifth item's
        // 50.
        manager.setSelectIndex(view, index);
        assertEquals(50, ((ReadableMap) JsSide.events("scrollend").get(1)).getInt("index"));
    }

    @Test
    public void timelineTakesTheDayAndSendsTheTimeAScrollEndsOn() {
        TimeScrollViewManager manager = manager("MyTimeScrollView");
        TimeScrollView view = manager.createView(themed);
        show(view);
        // One entry per minute of the day, with minutes 60 to 119 set to 1; minutes 90 puts the
        // middle at 01:30.
        Integer[] day = new Integer[1440];
        Arrays.fill(day, 0);
        Arrays.fill(day, 60, 120, 1);
        manager.setJson(view, "{\"data\": " + Arrays.toString(day) + ", \"minutes\": 90}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView middle = view.findViewById(R.id.middle_txt);
        assertEquals("01:30", middle.getText().toString());

        RecyclerView timeline = view.findViewById(R.id.rv_recycle);
        // Before any scroll, the labels "01" and "02" end on the ticks of hours 1 and 2.
        assertEquals("01", hourLabelAt(timeline, 1));
        assertEquals("02", hourLabelAt(timeline, 2));
        // The drag starts at x = 200 at mid-height and moves 150 px left.
        drag(timeline, 200, timeline.getHeight() / 2f, -150, 0);
        assertEquals(true, ((ReadableMap) JsSide.events("onBeginScroll").get(0)).getBoolean("scroll"));
        // 142 px (the drag less the 8 px touch slop) at 128 px an hour: 66 minutes on from 01:30
        assertEquals(156, ((ReadableMap) JsSide.events("onTimeChange").get(0)).getInt("time"));
        // 156 minutes is 2 h 36 min, so the middle text follows the sent time.
        assertEquals("02:36", middle.getText().toString());
    }

    @Test
    public void timelineCellOfAnUnlabelledTickShowsNoHour() {
        // Two type-2 cells with no values, at minute 60 and minute 90.
        ViewBean hour = new ViewBean();
        hour.setIndex(60);
        hour.setType(2);
        hour.setValues(new ArrayList<>());
        ViewBean half = new ViewBean();
        half.setIndex(90);
        half.setType(2);
        half.setValues(new ArrayList<>());
        TimeScrollViewAdapter adapter = new TimeScrollViewAdapter(Arrays.asList(hour, half));
        adapter.setDimenHelper(new DimenHelper());
        // View type 2 is requested directly so both beans can be bound to one holder.
        TimeScrollViewAdapter.VH cell = adapter.onCreateViewHolder(new FrameLayout(page), 2);
        adapter.onBindViewHolder(cell, 0);
        // The cell bound to minute 60 shows "02" on its right label.
        assertEquals("02", ((TextView) cell.itemView.findViewById(R.id.tv_right)).getText().toString());
        // the same cell, recycled for the half hour
        adapter.onBindViewHolder(cell, 1);
        // Rebinding must clear the "02" left by the earlier bind, on both labels.
        assertEquals("", ((TextView) cell.itemView.findViewById(R.id.tv_right)).getText().toString());
        assertEquals("", ((TextView) cell.itemView.findViewById(R.id.tv_left)).getText().toString());
    }
}
