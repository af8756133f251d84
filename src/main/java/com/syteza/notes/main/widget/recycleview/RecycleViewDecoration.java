/*
 * Draws a divider under each attached row except the last attached one, inset on the left by the
 * list padding plus item_line_margin_left. It also reserves the divider's intrinsic height below
 * every row.
 */
package com.syteza.notes.main.widget.recycleview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.notes.main.R;

/**
 * @describe 按照指定的规格画出分割线
 */
public class RecycleViewDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDrawable;
    private int mLeftMargin;

    public RecycleViewDecoration(Context context) {
        Resources resources = context.getResources();
        mDrawable = resources.getDrawable(R.drawable.divider_recycler, null);
        mLeftMargin = (int) resources.getDimension(R.dimen.item_line_margin_left);
    }


    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Painted in onDrawOver, so the line goes on top of the rows. For a child with bottom 200,
        // bottomMargin 0 and a 2 px drawable, the bounds are top 200 and bottom 202, inside the 2
        // px gap from getItemOffsets.
        int left = parent.getPaddingLeft() + mLeftMargin;
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // 最后一项不画分割线
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            if (child != null) {
                //获得child的布局信息
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDrawable.getIntrinsicHeight();
                mDrawable.setBounds(left, top, right, bottom);
                mDrawable.draw(c);
            }
        }
    }

    /**
     * The gap is reserved under the last row as well, which gets no line, so the list ends with
     * blank space the height of the divider.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, mDrawable.getIntrinsicHeight());
    }
}
