/*
 * Draws a vertical picker wheel over a list of items and turns drags and flings into a selected
 * position. One int, mScrollOffsetY, is the shared state. Touch handling moves it,
 * mScrollerRunnable animates it on the main thread, onDraw places every row from it, and
 * onScrollFinished snaps it to a row and reports the position through select. onMeasure sizes the
 * view from the widest text and the row count; onSizeChanged derives mItemHeight, which drawing
 * and touch handling need to be non-zero. A cyclic wheel repeats the list by taking row indexes
 * modulo its size.
 */
package com.cmcc.hmjz.bridge.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.soltanex.hmzj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of items: 2 * halfVisibleItemCount + 1 rows, the middle one selected. A drag or
 * fling ends on a whole row, and a new selection goes to the OnWheelChangeListener.
 */
public class WheelPicker<T> extends View {
    private List<T> mDataList = new ArrayList<>();
    private String mItemMaximumWidthText;
    private int mTextColor = 0xFF666666;
    private int mTextSize;
    private int mSelectedItemTextColor;
    private int mSelectedItemTextSize;
    private int mHalfVisibleItemCount = 2;
    private int mItemWidthSpace;
    private int mItemHeightSpace;
    private boolean mIsZoomInSelectedItem = true;
    private boolean mIsCyclic = true;
    private boolean mIsTextGradual = true;
    private boolean mIsShowCurtain = true;
    private int mCurtainColor = 0x303d3d3d;
    private boolean mIsShowCurtainBorder = true;
    private int mCurtainBorderColor;
    private String mIndicatorText;
    private boolean mNeedIndicatorText;
    private int mIndicatorTextColor;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VelocityTracker mTracker;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private int mTextMaxWidth;
    private int mTextMaxHeight;
    private int mItemHeight;
    private int mCenterX;
    private int mCenterY;
    private final Rect mSelectedItemRect = new Rect();
    /** 0 with the first item in the middle, -n * mItemHeight with the n-th. */
    private int mScrollOffsetY;
    private float mLastY;
    private int mCurrentPosition;
    private OnWheelChangeListener<T> mOnWheelChangeListener;

    /**
     * Polls the Scroller about every 16 ms, copying its current y into the offset and redrawing.
     * Once the Scroller reports it is done, the wheel snaps to a row and reports the selection.
     */
    private final Runnable mScrollerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                mScrollOffsetY = mScroller.getCurrY();
                invalidate();
                mHandler.postDelayed(this, 16);
            } else {
                onScrollFinished();
            }
        }
    };

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextSize = getResources().getDimensionPixelSize(R.dimen.WheelItemTextSize);
        mSelectedItemTextSize = getResources().getDimensionPixelSize(R.dimen.WheelSelectedItemTextSize);
        mItemWidthSpace = getResources().getDimensionPixelOffset(R.dimen.WheelItemWidthSpace);
        mItemHeightSpace = getResources().getDimensionPixelOffset(R.dimen.WheelItemHeightSpace);
        mSelectedItemTextColor = getResources().getColor(R.color.com_ycuwq_datepicker_selectedTextColor);
        mCurtainBorderColor = getResources().getColor(R.color.com_ycuwq_datepicker_divider);
        mIndicatorTextColor = mSelectedItemTextColor;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private void computeTextSize() {
        mPaint.setTextSize(Math.max(mTextSize, mSelectedItemTextSize));
        mTextMaxWidth = 0;
        if (mItemMaximumWidthText != null) {
            // The optional sample text lets a caller reserve width for items not yet in the list;
            // the wider of it and the widest item wins.
            mTextMaxWidth = (int) mPaint.measureText(mItemMaximumWidthText);
        }
        for (T item : mDataList) {
            mTextMaxWidth = Math.max(mTextMaxWidth, (int) mPaint.measureText(String.valueOf(item)));
        }
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        mTextMaxHeight = (int) (metrics.descent - metrics.ascent);
    }

    private int indicatorWidth() {
        if (!mNeedIndicatorText || mIndicatorText == null) {
            return 0;
        }
        mPaint.setTextSize(mTextSize);
        return (int) mPaint.measureText(mIndicatorText) + mItemWidthSpace;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        computeTextSize();
        // The indicator width is added twice so that the space to the right of the centred text is
        // mirrored on the left, keeping the text in the middle of the view.
        int width = mTextMaxWidth + mItemWidthSpace + 2 * indicatorWidth() + getPaddingLeft() + getPaddingRight();
        // One row is text height plus spacing, times the visible rows: with 40 px text, 20 px
        // spacing and a half count of 2, that is 60 × 5 = 300 px plus padding.
        int height = (mTextMaxHeight + mItemHeightSpace) * (2 * mHalfVisibleItemCount + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Row height comes from the real height, not the measured wish: 300 px without padding
        // over 5 rows gives 60, centre y 150, and a selected band from 120 to 180.
        mItemHeight = (h - getPaddingTop() - getPaddingBottom()) / (2 * mHalfVisibleItemCount + 1);
        mCenterX = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2;
        mCenterY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2;
        mSelectedItemRect.set(getPaddingLeft(), mCenterY - mItemHeight / 2, w - getPaddingRight(), mCenterY + mItemHeight / 2);
        // Re-derived from the position so that a size change keeps the same item in the middle.
        mScrollOffsetY = -mItemHeight * mCurrentPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = mDataList.size();
        // Nothing is drawn before the first layout or with an empty list; an mItemHeight of 0
        // would also divide by zero below.
        if (size == 0 || mItemHeight == 0) {
            return;
        }
        if (mIsShowCurtain) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mCurtainColor);
            canvas.drawRect(mSelectedItemRect, mPaint);
        }
        if (mIsShowCurtainBorder) {
            mPaint.setColor(mCurtainBorderColor);
            canvas.drawLine(mSelectedItemRect.left, mSelectedItemRect.top, mSelectedItemRect.right, mSelectedItemRect.top, mPaint);
            canvas.drawLine(mSelectedItemRect.left, mSelectedItemRect.bottom, mSelectedItemRect.right, mSelectedItemRect.bottom, mPaint);
        }
        // Index of the row nearest the centre: an offset of −130 with 60 px rows gives round(2.17)
        // = 2.
        int middle = Math.round(-mScrollOffsetY / (float) mItemHeight);
        // One extra row on each side covers the partly visible rows at the edges while the wheel
        // is between stops.
        for (int k = middle - mHalfVisibleItemCount - 1; k <= middle + mHalfVisibleItemCount + 1; k++) {
            if (!mIsCyclic && (k < 0 || k >= size)) {
                continue;
            }
            // Row 2 at offset −130 sits at 150 + 120 − 130 = 140, which is 10 px from the centre
            // and inside the 30 px half-row, so it is drawn as selected.
            int y = mCenterY + k * mItemHeight + mScrollOffsetY;
            int distance = Math.abs(y - mCenterY);
            // The fade grows with distance up to half count plus one rows: row 3 in that example
            // is 50 px away, so share is 50 / 180 ≈ 0.28 and alpha is about 184.
            float share = Math.min(1f, distance / (float) (mItemHeight * (mHalfVisibleItemCount + 1)));
            if (distance < mItemHeight / 2) {
                // setColor also sets the alpha from the colour, so a fade applied to the previous
                // row does not carry over.
                mPaint.setColor(mSelectedItemTextColor);
                mPaint.setTextSize(mIsZoomInSelectedItem ? mSelectedItemTextSize : mTextSize);
            } else {
                mPaint.setColor(mTextColor);
                mPaint.setTextSize(mTextSize);
                if (mIsTextGradual) {
                    mPaint.setAlpha((int) (255 * (1 - share)));
                }
            }
            Paint.FontMetrics metrics = mPaint.getFontMetrics();
            // Shifting by half of ascent plus descent centres the glyphs vertically on y instead
            // of sitting them on it.
            float baseline = y - (metrics.ascent + metrics.descent) / 2;
            // floorMod keeps cyclic indexes in range even below zero: k = −1 with 5 items draws
            // item 4.
            canvas.drawText(String.valueOf(mDataList.get(Math.floorMod(k, size))), mCenterX, baseline, mPaint);
        }
        if (mNeedIndicatorText && mIndicatorText != null) {
            mPaint.setColor(mIndicatorTextColor);
            mPaint.setTextSize(mTextSize);
            mPaint.setTextAlign(Paint.Align.LEFT);
            Paint.FontMetrics metrics = mPaint.getFontMetrics();
            canvas.drawText(mIndicatorText, mCenterX + mTextMaxWidth / 2f + mItemWidthSpace / 2f,
                    mCenterY - (metrics.ascent + metrics.descent) / 2, mPaint);
            mPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList.isEmpty() || mItemHeight == 0) {
            return super.onTouchEvent(event);
        }
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any running fling and its polling at once, so the finger takes
                // over from the current offset.
                mScroller.abortAnimation();
                mHandler.removeCallbacks(mScrollerRunnable);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Follows the finger by the change since the last event; limit keeps a non-cyclic
                // wheel between the first and last item.
                mScrollOffsetY = limit(mScrollOffsetY + Math.round(event.getY() - mLastY));
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocity = (int) mTracker.getYVelocity();
                // Only a real lift that is fast enough starts a fling; a CANCEL or a slow lift
                // just settles on the nearest row.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > mMinimumVelocity) {
                    mScroller.fling(0, mScrollOffsetY, 0, velocity, 0, 0, minOffset(), maxOffset());
                    // The fling's natural end is moved to a whole row, so the animation itself
                    // finishes aligned.
                    mScroller.setFinalY(limit(snap(mScroller.getFinalY())));
                } else {
                    mScroller.startScroll(0, mScrollOffsetY, 0, limit(snap(mScrollOffsetY)) - mScrollOffsetY);
                }
                mTracker.recycle();
                mTracker = null;
                // Starting the polling runs either animation and, at its end, the snap and the
                // selection.
                mHandler.post(mScrollerRunnable);
                break;
            default:
                break;
        }
        return true;
    }

    private int snap(int offset) {
        // Rounds to the nearest row boundary: −130 with 60 px rows becomes round(−2.17) × 60 =
        // −120.
        return Math.round(offset / (float) mItemHeight) * mItemHeight;
    }

    private int minOffset() {
        // Cyclic bounds are half the int range so that adding a drag or fling distance cannot
        // overflow. Otherwise the floor is the last item in the middle: −4 × 60 = −240 for 5
        // items.
        return mIsCyclic ? Integer.MIN_VALUE / 2 : -(mDataList.size() - 1) * mItemHeight;
    }

    private int maxOffset() {
        return mIsCyclic ? Integer.MAX_VALUE / 2 : 0;
    }

    private int limit(int offset) {
        return Math.max(minOffset(), Math.min(maxOffset(), offset));
    }

    private void onScrollFinished() {
        int size = mDataList.size();
        if (size == 0 || mItemHeight == 0) {
            return;
        }
        // Maps any offset back to a list index: −420 with 60 px rows and 5 items gives round(7) =
        // 7, floorMod 2; a positive +60 gives −1, which becomes item 4.
        int position = Math.floorMod(Math.round(-mScrollOffsetY / (float) mItemHeight), size);
        // a cyclic wheel looks the same one turn on, so the offset goes back within the first turn
        mScrollOffsetY = -position * mItemHeight;
        invalidate();
        select(position);
    }

    private void select(int position) {
        // The listener hears only of changes; settling back on the same item reports nothing.
        if (position == mCurrentPosition) {
            return;
        }
        mCurrentPosition = position;
        if (mOnWheelChangeListener != null) {
            mOnWheelChangeListener.onWheelSelected(mDataList.get(position), position);
        }
    }

    public void setDataList(List<T> dataList) {
        // The list is kept as given rather than copied; null becomes an empty list.
        mDataList = dataList == null ? new ArrayList<T>() : dataList;
        // A position past the new end moves to the last item, or to 0 for an empty list, without
        // calling the listener.
        if (mCurrentPosition >= mDataList.size()) {
            mCurrentPosition = Math.max(0, mDataList.size() - 1);
        }
        mScrollOffsetY = -mItemHeight * mCurrentPosition;
        requestLayout();
        invalidate();
    }

    public List<T> getDataList() {
        return mDataList;
    }

    /** Shows the item at once; a new position is told to the listener. Out of range is clamped. */
    public void setCurrentPosition(int currentPosition) {
        if (mDataList.isEmpty()) {
            return;
        }
        int position = Math.max(0, Math.min(mDataList.size() - 1, currentPosition));
        // The running animation is stopped first; otherwise its next step would overwrite the new
        // offset.
        mScroller.abortAnimation();
        mHandler.removeCallbacks(mScrollerRunnable);
        mScrollOffsetY = -mItemHeight * position;
        invalidate();
        select(position);
    }

    public void setItemMaximumWidthText(String itemMaximumWidthText) {
        mItemMaximumWidthText = itemMaximumWidthText;
        requestLayout();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        invalidate();
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
        // Text sizes, spacing, row count and indicator all change the measured size, so these
        // setters ask for a new layout rather than just a redraw.
        requestLayout();
    }

    public void setSelectedItemTextColor(int selectedItemTextColor) {
        mSelectedItemTextColor = selectedItemTextColor;
        invalidate();
    }

    public void setSelectedItemTextSize(int selectedItemTextSize) {
        mSelectedItemTextSize = selectedItemTextSize;
        requestLayout();
    }

    public void setHalfVisibleItemCount(int halfVisibleItemCount) {
        mHalfVisibleItemCount = halfVisibleItemCount;
        requestLayout();
    }

    public void setItemWidthSpace(int itemWidthSpace) {
        mItemWidthSpace = itemWidthSpace;
        requestLayout();
    }

    public void setItemHeightSpace(int itemHeightSpace) {
        mItemHeightSpace = itemHeightSpace;
        requestLayout();
    }

    public void setZoomInSelectedItem(boolean zoomInSelectedItem) {
        mIsZoomInSelectedItem = zoomInSelectedItem;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mIsCyclic = cyclic;
        invalidate();
    }

    public void setTextGradual(boolean textGradual) {
        mIsTextGradual = textGradual;
        invalidate();
    }

    public void setShowCurtain(boolean showCurtain) {
        mIsShowCurtain = showCurtain;
        invalidate();
    }

    public void setCurtainColor(int curtainColor) {
        mCurtainColor = curtainColor;
        invalidate();
    }

    public void setShowCurtainBorder(boolean showCurtainBorder) {
        mIsShowCurtainBorder = showCurtainBorder;
        invalidate();
    }

    public void setCurtainBorderColor(int curtainBorderColor) {
        mCurtainBorderColor = curtainBorderColor;
        invalidate();
    }

    public void setIndicatorText(String indicatorText) {
        mIndicatorText = indicatorText;
        requestLayout();
    }

    public void setNeedIndicatorText(boolean needIndicatorText) {
        mNeedIndicatorText = needIndicatorText;
        requestLayout();
    }

    public void setIndicatorTextColor(int indicatorTextColor) {
        mIndicatorTextColor = indicatorTextColor;
        invalidate();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener<T> onWheelChangeListener) {
        mOnWheelChangeListener = onWheelChangeListener;
    }

    public interface OnWheelChangeListener<T> {
        void onWheelSelected(T item, int position);
    }
}
