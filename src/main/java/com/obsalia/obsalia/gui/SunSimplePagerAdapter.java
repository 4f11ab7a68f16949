package com.obsalia.obsalia.gui;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over a list of ready views, one page each. After setViews and notifyDataSetChanged
 * a page whose view was replaced is dropped and built again from the new view.
 */
@UiThread
public final class SunSimplePagerAdapter extends PagerAdapter {

    @NonNull
    private ArrayList<View> views = new ArrayList<>();

    /**
     * Pages fill the pager alike on phones and tablets, so the flag changes nothing yet.
     */
    public SunSimplePagerAdapter(final boolean isTablet) {
    }

    public void setViews(@NonNull final ArrayList<View> views) {
        this.views = views;
    }

    /**
     * A copy, so the caller can change it and hand it back through setViews.
     */
    @NonNull
    public ArrayList<View> getViews() {
        return new ArrayList<>(views);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull final View view, @NonNull final Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        final View view = views.get(position);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull final Object object) {
        final int index = views.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }
}
