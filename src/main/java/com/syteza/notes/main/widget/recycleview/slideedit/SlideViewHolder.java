/*
 * Shows or hides an item's check box container by animating its left margin between minus the
 * container's width (pushed off to the left) and zero. The constructor reads the container and its
 * width once. slideOpen and slideClose hand a lazily created update listener to a
 * SlideAnimationHelper, and each frame turns the animated fraction into a margin. bind re-applies
 * the margin for the helper's settled state, which a recycled holder needs when shown again.
 */
package com.syteza.notes.main.widget.recycleview.slideedit;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syteza.notes.main.R;

/**
 * View holder whose check box container slides in and out by changing its left margin.
 */
public class SlideViewHolder extends RecyclerView.ViewHolder implements ISlide {

    private final static int DURATION_OPEN = 200;
    private final static int DURATION_CLOSE = 200;

    private View mCheckContainer;

    /**
     * Container width from its layout params; the closed margin is its negative, so a width of 120
     * hides it 120 pixels past the left edge.
     */
    private int mOffset;

    private SlideAnimationHelper mSlideAnimationHelper;
    private CloseUpdateListener mCloseUpdateListener;
    private OpenUpdateListener mOpenUpdateListener;

    private LinearLayout.LayoutParams mCheckContainerParams;

    /**
     * With hasSlide false no container, params or helper are set up, so the slide methods and bind
     * expect a holder built with hasSlide true. The cast requires the container to sit in a
     * LinearLayout.
     */
    public SlideViewHolder(View itemView, boolean hasSlide) {
        super(itemView);
        if(!hasSlide){
            return;
        }
        mCheckContainer = itemView.findViewById(R.id.swipe_checkbox_conainer);
        if(mCheckContainer != null){
            ViewGroup.LayoutParams layoutParams = mCheckContainer.getLayoutParams();
            if(layoutParams != null){
                mCheckContainerParams = (LinearLayout.LayoutParams) layoutParams;
                mOffset = mCheckContainerParams.width;
            }
        }
        mSlideAnimationHelper = new SlideAnimationHelper();
    }

    @Override
    public void slideOpen() {
        if (mOpenUpdateListener == null) {
            mOpenUpdateListener = new OpenUpdateListener();
        }
        mSlideAnimationHelper.openAnimation(DURATION_OPEN, mOpenUpdateListener);
    }

    @Override
    public void slideClose() {
        if (mCloseUpdateListener == null) {
            mCloseUpdateListener = new CloseUpdateListener();
        }
        mSlideAnimationHelper.closeAnimation(DURATION_CLOSE, mCloseUpdateListener);
    }

    /**
     * Only the closed and open states set a margin; any other helper state leaves it unchanged.
     */
    public void bind(){
        switch (mSlideAnimationHelper.getState()){
            case SlideAnimationHelper.STATE_CLOSE:
                setEditViewMargin(-mOffset);
                break;
            case SlideAnimationHelper.STATE_OPEN:
                setEditViewMargin(0);
                break;
        }
    }

    private void setEditViewMargin(int margin){
        mCheckContainerParams.setMargins(margin, 0, 0, 0);
        mCheckContainer.setLayoutParams(mCheckContainerParams);
    }

    private class CloseUpdateListener implements ValueAnimator.AnimatorUpdateListener{

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float animatedFraction = animation.getAnimatedFraction();
            // For a width of 120, fraction 0.5 gives -60 and fraction 1 gives -120.
            final int margin = (int) (-mOffset * animatedFraction);
            setEditViewMargin(margin);
        }
    }

    private class OpenUpdateListener implements ValueAnimator.AnimatorUpdateListener{

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Reversing the fraction runs the margin from -mOffset back to 0: for a width of 120,
            // fraction 0 gives -120 and fraction 1 gives 0.
            float animatedFraction = 1 - animation.getAnimatedFraction();
            final int margin = (int) (-mOffset * animatedFraction);
            setEditViewMargin(margin);
        }
    }
}
