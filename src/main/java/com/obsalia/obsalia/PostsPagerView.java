/*
 * Full-screen pager over a fixed list of posts that keeps live web views only around the visible
 * page. The constructor builds the pages with PostPagerViewsFactory, hands them to a
 * SunSimplePagerAdapter inside a ViewPager, and jumps to the dataset's start index without
 * animation. Each page selection reaches onViewSelected. For a one-step move it turns the page
 * leaving the window into a placeholder and builds a web view for the newly adjacent page; for
 * longer jumps it rebuilds every page. It then tells the Observer. currentPostIndex is the state
 * these steps share.
 */
package com.obsalia.obsalia;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.obsalia.obsalia.data.NewsItemData;
import com.obsalia.obsalia.gui.SunSimplePagerAdapter;
import com.obsalia.obsalia.gui.SunWebView;
import com.obsalia.obsalia.util.AppUtil;
import com.obsalia.obsalia.util.LayoutParamsFactory;

import java.util.ArrayList;

@UiThread
public final class PostsPagerView extends FrameLayout {

    public interface Observer {
        void onPostShown();
    }

    @NonNull private final Observer observer;
    @NonNull private final Dataset data;
    @NonNull final PostPagerViewsFactory factory;
    @NonNull private final SunSimplePagerAdapter adapter;
    private int currentPostIndex;

    public static class Dataset {
        @NonNull
        public final ArrayList<NewsItemData> posts;
        public final int startPostIndex;
        public Dataset(@NonNull ArrayList<NewsItemData> posts, int startPostIndex) {
            this.posts = posts;
            this.startPostIndex = startPostIndex;
        }
    }

    /**
     * Always throws, so the view can only be created with a dataset and an observer.
     */
    public PostsPagerView(@NonNull Context context) {
        super(context);

        // Not allowed to call this constructor
        throw new RuntimeException("Unexpected PostPagerView constructor call");
    }

    public PostsPagerView(@NonNull Context context, @NonNull Dataset dataset, @NonNull Observer observer) {
        super(context);
        this.observer = observer;

        this.factory = new PostPagerViewsFactory(context, createParamsForPostPagerViewFactory());

        data = dataset;
        currentPostIndex = dataset.startPostIndex;

        adapter = new SunSimplePagerAdapter(AppUtil.isTablet(context));
        // Pages are built around startPostIndex before the pager exists, so the first page shown
        // already has its web view.
        adapter.setViews(factory.createViewsForPagerToDisplay(data.posts, data.startPostIndex));

        final ViewPager pager = new ViewPager(context);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                onViewSelected(position);
            }
        });
        // currentPostIndex already equals the start index, so any page-selected callback this jump
        // triggers returns early in onViewSelected.
        pager.setCurrentItem(currentPostIndex, false);
        addView(pager, LayoutParamsFactory.createMatchParent());
    }

    /**
     * Reads the post at currentPostIndex; with an empty post list this get throws
     * IndexOutOfBoundsException.
     */
    public NewsItemData getDisplayingNewsData() {
        return data.posts.get(currentPostIndex);
    }

    /**
     * Keeps a window of web views at currentPostIndex-1..+1. Example: moving from 5 to 4 purges
     * index 6 and installs 3; moving from 5 to 6 purges 4 and installs 7. The helpers ignore
     * indices outside the list, and any jump of two or more rebuilds all pages.
     */
    void onViewSelected(int position) {
        if ( position == currentPostIndex ) {
            return;
        } // if

        if ( position == currentPostIndex - 1 ) {
            // The index is updated first because the purge and install offsets below are relative
            // to the new position.
            currentPostIndex  = position;
            ArrayList<View> views = adapter.getViews();
            purgeWebViewAtIndex(views, currentPostIndex + 2);
            installWebViewAtIndex(views, currentPostIndex - 1);
            adapter.setViews(views);
            adapter.notifyDataSetChanged();
        } else if ( position == currentPostIndex + 1 ) {
            currentPostIndex  = position;
            ArrayList<View> views = adapter.getViews();
            purgeWebViewAtIndex(views, currentPostIndex - 2);
            installWebViewAtIndex(views, currentPostIndex + 1);
            adapter.setViews(views);
            adapter.notifyDataSetChanged();
        } else {
            currentPostIndex = position;
            ArrayList<View> views = factory.createViewsForPagerToDisplay(data.posts, currentPostIndex);
            adapter.setViews(views);
            adapter.notifyDataSetChanged();
        } // else

        observer.onPostShown();

    }

    /**
     * Stops the web view at index from loading and replaces it with a placeholder. If a
     * placeholder is already there the cast fails, and that exception is caught and logged.
     */
    private void purgeWebViewAtIndex(@NonNull ArrayList<View> views, int index) {
        if ( 0 <= index && index < views.size() ) {
            try {
                ((SunWebView) views.get(index)).stopLoading();
            } catch (Exception e) {
                Log.e("sun", e.getMessage());
            }
            views.set(index, factory.createDummyView());
        }
    }

    private void installWebViewAtIndex(@NonNull ArrayList<View> views, int index) {
        // Checked against both the post list and the page list, so neither get can go out of
        // range.
        if ( 0 <= index && index < data.posts.size() && index < views.size() ) {
            NewsItemData post = data.posts.get(index);
            views.set(index, factory.createViewForPagerForPost(post));
        } // if
    }

    /**
     * All four paddings are zero, so web views in this pager get no padding.
     */
    @NonNull
    private static PostPagerViewsFactory.Params createParamsForPostPagerViewFactory() {
        PostPagerViewsFactory.Params params = new PostPagerViewsFactory.Params();
        params.paperPaddingL = 0;
        params.paperPaddingR = 0;
        params.paperPaddingB = 0;
        params.paperPaddingT = 0;
        return params;
    }
}
