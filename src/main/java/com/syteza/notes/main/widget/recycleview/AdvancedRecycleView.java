/*
 * Extends RecyclerView with swipe-menu rows, an edit mode and bounce over-scroll.
 * onInterceptTouchEvent remembers the SwipeMenuLayout under each ACTION_DOWN and closes a
 * previously open one when another row is touched. It uses handleUnDown to leave horizontal drags
 * and taps to the rows. onTouchEvent closes the open menu once the list itself scrolls.
 * setEditMode stores the edit state in the static AdvancedRecycleViewManager and drives the
 * adapter's slide open or close.
 */
package com.syteza.notes.main.widget.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.syteza.notes.main.widget.recycleview.overscroll.IOverScrollDecor;
import com.syteza.notes.main.widget.recycleview.overscroll.RecyclerViewOverScrollDecorAdapter;
import com.syteza.notes.main.widget.recycleview.overscroll.VerticalOverScrollBounceEffectDecorator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class AdvancedRecycleView extends RecyclerView {

    @Retention(RetentionPolicy.SOURCE)
    public @interface DirectionMode {

    }

    private static final int INVALID_POSITION = -1;
    public static final int LEFT_DIRECTION = 1;
    public static final int RIGHT_DIRECTION = -1;
    private SwipeMenuCreator mSwipeMenuCreator;
    private OnSwipeMenuItemClickListener mSwipeMenuItemClickListener;

    /**
     * Adapter position and SwipeMenuLayout of the row touched by the last ACTION_DOWN; both are
     * reset to INVALID_POSITION and null when a down closes that row's open menu.
     */
    protected int mOldTouchedPosition = INVALID_POSITION;
    protected SwipeMenuLayout mOldSwipedLayout;
    private final IOverScrollDecor mVertOverScrollEffect;

    protected ViewConfiguration mViewConfig;

    public AdvancedRecycleView(Context context) {
        this(context, null);
    }

    public AdvancedRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvancedRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewConfig = ViewConfiguration.get(getContext());

        mVertOverScrollEffect = new VerticalOverScrollBounceEffectDecorator(new RecyclerViewOverScrollDecorAdapter(this));
    }

    /**
     * The listener and the menu creator are only passed to the adapter inside setAdapter, so both
     * must be set before setAdapter; later calls do not reach an adapter already attached.
     */
    public void setSwipeMenuItemClickListener(OnSwipeMenuItemClickListener itemClickListener) {
        this.mSwipeMenuItemClickListener = itemClickListener;
    }

    public void setSwipeMenuCreator(SwipeMenuCreator swipeMenuCreator) {
        this.mSwipeMenuCreator = swipeMenuCreator;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof SwipeMenuAdapter) {
            ((SwipeMenuAdapter) adapter).setSwipeMenuCreator(mSwipeMenuCreator);
            ((SwipeMenuAdapter) adapter).setSwipeMenuItemClickListener(mSwipeMenuItemClickListener);
        }
        super.setAdapter(adapter);
    }

    private int mDownX;
    private int mDownY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean isConsumed = super.onInterceptTouchEvent(e);
        int pointerCount = e.getPointerCount();
        // Any gesture with two or more pointers is intercepted outright, before the down
        // coordinates or the remembered row are updated.
        if (pointerCount > 1) {
            return true;
        }
        int x = (int) e.getX();
        int y = (int) e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                isConsumed = false;
                View child = findChildViewUnder(x, y);
                int touchingPosition = child == null ? INVALID_POSITION : getChildAdapterPosition(child);

                // 点击的不是之前打开的条目，则关闭之前打开的
                if (touchingPosition != mOldTouchedPosition && mOldSwipedLayout != null && mOldSwipedLayout.isMenuOpen()) {
                    mOldSwipedLayout.smoothCloseMenu();
                    isConsumed = true;
                }
                // Claiming the down keeps the touched row from seeing this gesture, so the first
                // touch elsewhere only closes the open menu, and the memory is cleared so the next
                // down starts fresh.
                if (isConsumed) {
                    mOldSwipedLayout = null;
                    mOldTouchedPosition = INVALID_POSITION;
                    return true;
                }
                ViewHolder vh = findViewHolderForAdapterPosition(touchingPosition);
                if (vh != null) {
                    View oldView = getSwipeMenuView(vh.itemView);
                    if (oldView instanceof SwipeMenuLayout) {
                        mOldSwipedLayout = (SwipeMenuLayout) oldView;
                        mOldTouchedPosition = touchingPosition;
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isConsumed = handleUnDown(x, y, isConsumed);
                break;
            case MotionEvent.ACTION_MOVE:
                isConsumed = handleUnDown(x, y, isConsumed);
                // While this list is not intercepting, the parent is told not to intercept either,
                // so an enclosing scroller cannot take a row's swipe; once the list intercepts,
                // the parent may take over.
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(!isConsumed);
                }
                break;
        }
        return isConsumed;
    }

    /**
     * Breadth-first search of the item view tree for the first SwipeMenuLayout, skipping leaf
     * views; if none is found the original view comes back, and the caller's instanceof check then
     * leaves the memory unchanged.
     */
    private View getSwipeMenuView(View view) {
        if (view instanceof SwipeMenuLayout) {
            return view;
        }
        List<View> unCheckedViews = new ArrayList<>();
        unCheckedViews.add(view);
        while (!unCheckedViews.isEmpty()) {
            View checkingView = unCheckedViews.remove(0);
            if (!(checkingView instanceof ViewGroup)) {
                continue;
            }
            if (checkingView instanceof SwipeMenuLayout) {
                return checkingView;
            }
            ViewGroup group = (ViewGroup) checkingView;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                unCheckedViews.add(group.getChildAt(i));
            }
        }
        return view;
    }

    /**
     * Adjusts super's intercept result on move, up and cancel. With a touch slop of 8, a down at
     * (100,100) and a move to (130,105) give deltaX -30 and deltaY -5, a horizontal drag past
     * slop, so an intercept becomes false and the row keeps the swipe. A move to (103,102) stays
     * within slop on both axes and also yields false, so taps reach the row.
     */
    private boolean handleUnDown(int x, int y, boolean isConsumed) {
        int deltaX = mDownX - x;
        int deltaY = mDownY - y;
        if (Math.abs(deltaX) > mViewConfig.getScaledTouchSlop() && Math.abs(deltaX) > Math.abs(deltaY)) {
            if (isConsumed) {
                return false;
            }
        }
        if (Math.abs(deltaY) < mViewConfig.getScaledTouchSlop() && Math.abs(deltaX) < mViewConfig.getScaledTouchSlop()) {
            return false;
        }
        return isConsumed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // 在滑动时，关闭已打开的SwipeMenuLayout；停止滑动时，不关闭
            if (mOldSwipedLayout != null && mOldSwipedLayout.isMenuOpen()) {
                mOldSwipedLayout.smoothCloseMenu();
            }
        }
        return super.onTouchEvent(e);
    }

    public void setOverScrollEnabled(boolean enabled) {
        if (mVertOverScrollEffect != null) {
            if (enabled) {
                mVertOverScrollEffect.attach();
            } else {
                mVertOverScrollEffect.detach();
            }
        }
    }

    /**
     * Reads the state shared by all instances in AdvancedRecycleViewManager; it is false until
     * some instance sets EDITOPEN, since the stored state starts as null.
     */
    public boolean getEditMode() {
        return AdvancedRecycleViewManager.getCurrentStat() == AdvancedRecycleViewManager.AdvanceRecycleViewState.EDITOPEN;
    }

    public void setEditMode(boolean mChecked) {
        if (mOldSwipedLayout != null) {
            mOldSwipedLayout.smoothCloseMenu();
        }
        // With an adapter other than SwipeMenuAdapter, only the remembered menu is closed, and
        // over-scroll and the shared state stay unchanged.
        if (getAdapter() instanceof SwipeMenuAdapter) {
            SwipeMenuAdapter adapter = (SwipeMenuAdapter) getAdapter();
            setOverScrollEnabled(!mChecked);
            if (mChecked) {
                AdvancedRecycleViewManager.setCurrentState(AdvancedRecycleViewManager.AdvanceRecycleViewState.EDITOPEN);
                adapter.slideOpen();
            } else {
                AdvancedRecycleViewManager.setCurrentState(AdvancedRecycleViewManager.AdvanceRecycleViewState.EDITCLOSE);
                // Each checked index is mapped through getPosWithHeader to an adapter position,
                // and the matching on-screen row is unchecked before the slide closes; rows
                // scrolled off have no holder and are skipped here.
                ArrayList<Integer> posArr = adapter.getCheckItem();
                for (int i = 0; i < posArr.size(); i++) {
                    ViewHolder holder = findViewHolderForAdapterPosition(adapter.getPosWithHeader(posArr.get(i)));
                    if (holder != null && holder.itemView instanceof SwipeMenuLayout) {
                        ((SwipeMenuLayout) holder.itemView).setChecked(false);
                    }
                }
                adapter.slideClose();
            }
        }
    }

    public void selectItemAll() {
    }

}
