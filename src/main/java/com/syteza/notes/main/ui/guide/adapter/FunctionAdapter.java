/*
 * Pages a fixed list of prebuilt views in a ViewPager. Each page key is the view itself: it is
 * added to the container when instantiated and removed when destroyed, so isViewFromObject can
 * compare by identity.
 */
package com.syteza.notes.main.ui.guide.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class FunctionAdapter extends PagerAdapter {
    private List<View> listView;

    public FunctionAdapter(List<View> listView){
        this.listView=listView;
    }

    @Override
    public int getCount() {
        return listView.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(listView.get(position),0);
        return listView.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(listView.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }
}
