package com.dratelin.parking.component.view.common.wheelview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件
 * Shows five rows with the selected item in the middle between two lines. A drag moves the list,
 * a fling throws it further, and on release it snaps to the nearest item. The listener gets that
 * index at once on release; the snap itself is then animated.
 */
public class LoopView extends View {

    /**
     * The wanted height is 5 rows, e.g. 5 * 40dp = 200dp.
     */
    private static final int VISIBLE_ITEMS = 5;
    // Fling distance in px per px/s of release speed, e.g. 2000 px/s throws 400 px, about 5 rows.
    private static final float FLING_FACTOR = 0.2f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    /**
     * 40dp per row, e.g. 80 px at density 2.
     */
    private final float mItemHeight;
    private final float mTextSize;
    private final float mSelectedTextSize;
    private List<String> mItems = new ArrayList<>();
    private boolean mLoop = true;
    // Scroll position in px; item n sits in the middle when mOffset is n * mItemHeight.
    private float mOffset;
    /**
     * Set by onFling so the release does not settle a second time.
     */
    private boolean mFlung;
    private ValueAnimator mAnimator;
    private OnItemSelectedListener mListener;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mItemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, dm);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm);
        mSelectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, dm);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true keeps the detector receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, so the offset grows and later
                // items move to the middle.
                mOffset = clamp(mOffset + distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mFlung = true;
                // Flinging up gives a negative velocityY, so the target moves forward, e.g. -2000
                // px/s adds 400 px.
                settle(mOffset - velocityY * FLING_FACTOR);
                return true;
            }
        });
        // Otherwise holding still before a drag would swallow the drag as a long press.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    public void setItems(List<String> items) {
        mItems = items;
        invalidate();
    }

    /**
     * A running snap is cancelled first, otherwise its next frame would move the list back.
     */
    public void setInitPosition(int position) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mOffset = position * mItemHeight;
        invalidate();
    }

    /**
     * 设置不循环滚动: the list stops at its first and last item.
     */
    public void setNotLoop() {
        mLoop = false;
        // The current offset is pulled back into 0 .. last item.
        mOffset = clamp(mOffset);
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent; the height is 5 rows unless the parent fixes it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mItemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty list takes no touches, so indexOf never runs a modulo by zero.
        if (mItems.isEmpty()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new touch stops a running snap, so the finger picks the list up where it is.
            mFlung = false;
            if (mAnimator != null) {
                mAnimator.cancel();
            }
        }
        mGestureDetector.onTouchEvent(event);
        // A release without a fling (or a cancel) settles where the finger left the list.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !mFlung) {
            settle(mOffset);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Also keeps indexOf away from a modulo by zero.
        if (mItems.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        // e.g. mOffset 100 with 80 px rows rounds to item 1.
        int selected = Math.round(mOffset / mItemHeight);
        // half is 3: seven rows are drawn, one beyond each visible edge, so partly scrolled rows
        // at the edges still show.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int pos = selected - half; pos <= selected + half; pos++) {
            if (!mLoop && (pos < 0 || pos >= mItems.size())) {
                continue;
            }
            mPaint.setTextSize(pos == selected ? mSelectedTextSize : mTextSize);
            mPaint.setColor(pos == selected ? 0xFF333333 : 0xFFAAAAAA);
            // ascent is negative, so subtracting half of descent + ascent centres the text on the
            // row's middle.
            float y = centerY + pos * mItemHeight - mOffset - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(mItems.get(indexOf(pos)), getWidth() / 2f, y, mPaint);
        }
        mPaint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mPaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mPaint);
    }

    /**
     * Snaps to the item nearest to target, reports its index and animates the list there.
     */
    private void settle(float target) {
        // Clamped before rounding, so without looping it stops at the ends, e.g. target 130 with
        // 80 px rows gives position 2 and offset 160.
        int position = Math.round(clamp(target) / mItemHeight);
        mAnimator = ValueAnimator.ofFloat(mOffset, position * mItemHeight);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(animation -> {
            mOffset = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
        if (mListener != null) {
            // In loop mode position can be negative or past the end; indexOf wraps it into the
            // list.
            mListener.onItemSelected(indexOf(position));
        }
    }

    private float clamp(float offset) {
        if (mLoop) {
            return offset;
        }
        // Range 0 .. (size - 1) * mItemHeight; an empty list makes the upper bound negative, and
        // max turns that into 0.
        return Math.max(0, Math.min(offset, (mItems.size() - 1) * mItemHeight));
    }

    // In loop mode positions run past both ends and wrap around, e.g. -1 is the last item.
    private int indexOf(int position) {
        int size = mItems.size();
        // e.g. with 5 items, -1 gives (-1 + 5) % 5 = 4 and 7 gives 2.
        return (position % size + size) % size;
    }
}
