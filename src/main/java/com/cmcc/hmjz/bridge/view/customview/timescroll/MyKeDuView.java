/*
 * Draws one hour of the time scale from a ViewBean that supplies a list of per-minute flags. Each
 * flag gets an equal horizontal slice of the view's width, flagged minutes are filled, and a
 * one-pixel tick marks the start of every fifth minute. The transition attribute switches to a
 * second pair of colors. Data must arrive through setData before drawing; with no bean or no
 * values, nothing is painted.
 */
package com.cmcc.hmjz.bridge.view.customview.timescroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.soltanex.hmzj.R;

import java.util.List;

public class MyKeDuView extends View {
    public static final int WIDTH_LINE = 1;
    public static final int WIDTH_KE_DU = 300;
    public int width = 0;//画布的宽度
    /**
     * Read only in the two-argument constructor, so a view built from code or through the
     * three-argument constructor keeps false.
     */
    boolean transition = false;//true 过渡  false可调
    private Paint mPaint;
    private String TAG = "TimeScrollView_" + MyKeDuView.class.getSimpleName();
    public static final int EACH_KE_DU_MINUTES = 60;
    public static final int EACH_LINE_MINUTES = 5;
    ViewBean bean = null;
    /**
     * Bottom edge of every rectangle; it stays 100 until setData supplies the real height.
     */
    int height = 100;
    public MyKeDuView(Context context) {
        super(context);
    }

    public MyKeDuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyKeDuView);
        transition = typedArray.getBoolean(R.styleable.MyKeDuView_transition, false);
    }

    public MyKeDuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(ViewBean bean, int height) {
        this.bean = bean;
        this.height = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMinutes(canvas);
    }

    private void drawMinutes(Canvas canvas) {
        int width = getWidth();
        if (width > 0) {
            this.width = width;
        }
        mPaint = new Paint();
        int light_blue = Color.parseColor("#c1dced");
        int white = Color.parseColor("#888888");
        if (transition) {
            light_blue = getContext().getResources().getColor(R.color.light_blue_timer);
            white = Color.parseColor("#FFFFFF");
        }
        if (bean != null)
            if (bean.getValues() != null) {
                List<Boolean> values = bean.getValues();
                int size = values.size();
                int start = 0;
                int end = 0;
                for (int i = 0; i < size; i++) {
                    // Slice bounds use integer math on the cumulative index, so rounding leaves no
                    // gaps between slices. With width 432 and 60 values, minute 5 spans 36 to 43.
                    end = width * (i + 1) / size;
                    if (values.get(i)) {
                        mPaint.setColor(light_blue);
                        canvas.drawRect(new Rect(start, 0, end, height), mPaint);
                    }
                    // tick line every 5 minutes, except on the hour
                    if ((i % EACH_LINE_MINUTES == 0 && i % EACH_KE_DU_MINUTES != 0)) {
                        mPaint.setColor(white);
                        canvas.drawRect(new Rect(start, 0, start + 1, height), mPaint);
                    }
                    start = end;
                }
            }
    }
}
