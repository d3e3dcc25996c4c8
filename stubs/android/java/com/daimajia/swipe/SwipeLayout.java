// Stand-in for daimajia's SwipeLayout (AndroidSwipeLayout), for running and testing here, where
// that library can't be had. A working but simple swipe layout: the first child is the bottom view,
// pinned to the right edge; the last child is the surface. Dragging the surface to the left by up
// to the bottom view's width reveals the bottom view, and on release it settles open or closed,
// whichever is nearer. A tap on a closed surface that no child takes is passed on as the row's
// click (and a long press as its long click) when the layout sits in an AdapterView; a tap on an
// open surface closes it. While closed, the bottom view is INVISIBLE so that it takes no touches.
// Not here: drag edges other than the right, show modes, listeners, or any other member of the
// library.
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    private static final int SETTLE_DURATION_MS = 200;

    private final int mTouchSlop;
    private boolean mSwipeEnabled = true;
    /** Whether the layout is open, or is settling open. */
    private boolean mOpen;
    /** The surface's shift from where FrameLayout lays it out: 0 closed, minus the bottom view's width open. */
    private int mOffset;
    private ValueAnimator mAnimator;

    private float mDownX;
    private float mDownY;
    private boolean mMoved;
    private boolean mDragging;
    private float mDragStartX;
    private int mDragStartOffset;
    private boolean mLongPressed;

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            mLongPressed = performRowLongClick();
        }
    };

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
        if (!enabled) {
            // A disabled layout shows its surface, also when a recycled row was left open.
            removeCallbacks(mLongPress);
            mDragging = false;
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            mOpen = false;
            setSurfaceOffset(0);
        }
    }

    public boolean isSwipeEnabled() {
        return mSwipeEnabled;
    }

    /** Slides the surface away to show the whole bottom view. */
    public void open() {
        mOpen = true;
        animateTo(-getDragDistance());
    }

    /** Slides the surface back over the bottom view. */
    public void close() {
        mOpen = false;
        animateTo(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) {
            return;
        }
        View bottomView = getChildAt(0);
        int edge = getWidth() - getPaddingRight();
        // The bottom view stays pinned at the right edge while the surface moves over it, as in
        // the library's LayDown mode; the library's default, PullOut, slides the bottom view in
        // beside the surface instead.
        bottomView.layout(edge - bottomView.getMeasuredWidth(), bottomView.getTop(), edge, bottomView.getBottom());
        boolean moving = mDragging || (mAnimator != null && mAnimator.isRunning());
        if (!moving) {
            mOffset = mOpen ? -getDragDistance() : 0;
        }
        mOffset = Math.max(-getDragDistance(), Math.min(0, mOffset));
        getSurfaceView().offsetLeftAndRight(mOffset);
        updateBottomVisibility();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    checkStartDrag(ev);
                }
                return mDragging;
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Taken so that the moves come here; the tap is passed on at ACTION_UP.
                startGesture(ev);
                postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    checkStartDrag(ev);
                }
                if (mDragging) {
                    setSurfaceOffset(mDragStartOffset + Math.round(ev.getX() - mDragStartX));
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mLongPress);
                if (mDragging) {
                    settle();
                } else if (!mMoved && !mLongPressed) {
                    if (mOpen) {
                        close();
                    } else {
                        performRowClick();
                    }
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                if (mDragging) {
                    settle();
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    private boolean canSwipe() {
        return mSwipeEnabled && getChildCount() >= 2;
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private int getDragDistance() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getMeasuredWidth();
    }

    private void startGesture(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mMoved = false;
        mDragging = false;
        mLongPressed = false;
    }

    /** Starts a drag once the finger has moved past the touch slop, more sideways than up or down. */
    private void checkStartDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
            mMoved = true;
            removeCallbacks(mLongPress);
        }
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            mDragStartX = ev.getX();
            mDragStartOffset = mOffset;
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            ViewParent parent = getParent();
            if (parent != null) {
                // Keeps a list from taking the gesture as a scroll.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void settle() {
        int distance = getDragDistance();
        // Open or closed is chosen by position alone, past half the bottom view's width: with a
        // 120 px bottom view, an offset of -61 opens and -60 closes; the library also weighs how
        // fast the finger was moving on release.
        mOpen = distance > 0 && mOffset < -distance / 2;
        animateTo(mOpen ? -distance : 0);
    }

    private void animateTo(int target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(SETTLE_DURATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSurfaceOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setSurfaceOffset(int offset) {
        if (getChildCount() < 2) {
            return;
        }
        offset = Math.max(-getDragDistance(), Math.min(0, offset));
        if (offset != mOffset) {
            getSurfaceView().offsetLeftAndRight(offset - mOffset);
            mOffset = offset;
            invalidate();
        }
        updateBottomVisibility();
    }

    private void updateBottomVisibility() {
        int visibility = mOffset == 0 ? INVISIBLE : VISIBLE;
        View bottomView = getChildAt(0);
        if (bottomView.getVisibility() != visibility) {
            bottomView.setVisibility(visibility);
        }
    }

    /** The row this layout is in, when it is in an AdapterView; otherwise this layout itself. */
    private View getRow() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        return row;
    }

    private boolean performRowClick() {
        View row = getRow();
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            return position != AdapterView.INVALID_POSITION
                    && list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        return performClick();
    }

    private boolean performRowLongClick() {
        View row = getRow();
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
            int position = list.getPositionForView(row);
            return listener != null && position != AdapterView.INVALID_POSITION
                    && listener.onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        }
        return performLongClick();
    }
}
