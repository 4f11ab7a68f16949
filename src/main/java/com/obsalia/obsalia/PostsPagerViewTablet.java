/*
 * Tablet screen with a news list panel beside a post pager, kept in step with each other. setNews
 * copies the posts, rebuilds the pager pages through PostPagerViewsFactory and reloads the list
 * adapter. A list tap goes to onNewsSelectedFromLists and a page swipe to onViewSelectedFromPager.
 * Both shift the window of web views with preparePagerOnViewSelected, mark the list selection,
 * update currentPosition and notify the Observer. isSelectEventBlocked is raised around
 * programmatic pager moves so the listeners ignore their echo. showMode, switched by the list
 * toggle button, decides the web views' horizontal padding.
 */
package com.obsalia.obsalia;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obsalia.obsalia.data.NewsItemData;
import com.obsalia.obsalia.gui.SunSimplePagerAdapter;
import com.obsalia.obsalia.gui.SunSwipeRefreshListView;
import com.obsalia.obsalia.gui.SunWebView;
import com.obsalia.obsalia.kernel.DeviceInfo;
import com.obsalia.obsalia.util.AppUtil;

import java.util.ArrayList;

@UiThread
public final class PostsPagerViewTablet extends FrameLayout implements INewsPresenterView {

    public interface Observer {
        void onRefresh();
        void onPostShown();
    }

    /**
     * Receives refresh requests from both the swipe gesture and the load button, plus a notice
     * each time a post is shown.
     */
    @NonNull final Observer observer;

    @NonNull ViewPager pagerView;
    @NonNull SunSimplePagerAdapter pagerAdapter;

    @NonNull NewsListViewAdapter listsAdapter;
    @NonNull SunSwipeRefreshListView listsView;
    @NonNull final ViewGroup loadProposalView;
    @NonNull final FloatingActionButton loadButton;
    @NonNull final TextView loadTextView;

    @NonNull FrameLayout newslistsContainer;

    /**
     * This view's own copy of the posts, made in setNews; pager page i and list row i+1 both refer
     * to items.get(i).
     */
    @NonNull ArrayList<NewsItemData> items;
    /**
     * Index of the post treated as shown; starts at 0 even while there are no items.
     */
    int currentPosition;
    /**
     * True only while this class moves the pager itself; both the list and pager listeners return
     * early while it is set.
     */
    boolean isSelectEventBlocked;
    /**
     * True while the pager is dragging or settling, so the list panel cannot be toggled
     * mid-scroll.
     */
    boolean isSwitchListButtonBlocked;

    /**
     * Whether the list panel is shown; together with orientation it decides web view padding.
     */
    ShowMode showMode;

    public PostsPagerViewTablet(@NonNull Context context) {
        super(context);

        // Not allowed to call this constructor
        throw new RuntimeException("Unexpected PostPagerViewTablet constructor call");
    }

    public PostsPagerViewTablet(@NonNull Context context, @NonNull Observer observer) {
        super(context);
        this.observer = observer;

        items = new ArrayList<>();
        isSelectEventBlocked = false;
        isSwitchListButtonBlocked  = false;
        currentPosition = 0;
        showMode = ShowMode.ShowModePaperAndList;

        // Inflated without a parent and handed to the list view to host; its button and text are
        // hidden while a refresh runs.
        loadProposalView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.news_load_proposal, null, false);
        loadButton = loadProposalView.findViewById(R.id.news_load_proposal_button);
        loadButton.setRippleColor(ContextCompat.getColor(context, R.color.sun_primary_dark));
        loadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PostsPagerViewTablet.this.observer.onRefresh();
            }
        });
        loadTextView = loadProposalView.findViewById(R.id.news_load_proposal_text);

        // Lists
        listsAdapter = new NewsListViewAdapter(context);
        listsAdapter.setData(NewsListUtils.createItemsVMs(items));
        listsView = new SunSwipeRefreshListView(context,
                R.layout.news_list,
                loadProposalView,
                R.layout.news_list_footer,
                R.layout.news_list_header);
        listsView.setAdapter(listsAdapter);
        listsView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PostsPagerViewTablet.this.observer.onRefresh();
            }
        });
        listsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ( isSelectEventBlocked ) {
                    // Ignore if in process of navigating from pager
                    return;
                }
                // Row 0 is a header, so the list position is shifted down by one to reach the
                // adapter item. The post is then found by its id, not by this index.
                int postIndex = position - 1;
                NewsListItemVM itemVM = (NewsListItemVM) listsAdapter.getItem(postIndex);
                onNewsSelectedFromLists(itemVM.postId);
            }
        });
        listsView.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2);
        // Stays disabled until setNews supplies at least one post.
        listsView.setEnabled(false);

        // Pager
        pagerAdapter = new SunSimplePagerAdapter(AppUtil.isTablet(context));
        // With no items yet, this produces a single placeholder page.
        pagerAdapter.setViews(createViewsForPagerToDisplay(items, currentPosition));
        pagerView = new ViewPager(context);
        pagerView.setAdapter(pagerAdapter);
        pagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging or settling blocks the switch button until the pager is idle again.
                switch ( state ) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        isSwitchListButtonBlocked = false;
                        break;

                    case ViewPager.SCROLL_STATE_DRAGGING:
                        isSwitchListButtonBlocked = true;
                        break;

                    case ViewPager.SCROLL_STATE_SETTLING:
                        isSwitchListButtonBlocked = true;
                        break;

                    default: break;
                } // switch
            }

            @Override
            public void onPageSelected(int pageIndex) {
                if ( isSelectEventBlocked ) {
                    // Ignore if in process of navigating from lists
                    return;
                }
                onViewSelectedFromPager(pageIndex);
            }
        });
        pagerView.setCurrentItem(0, false);

        // Main container
        final View mainContainer = LayoutInflater.from(context).inflate(R.layout.main_container_tablet, this, false);
        newslistsContainer = mainContainer.findViewById(R.id.panel_newslist);
        newslistsContainer.addView(listsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout newspagerContainer = mainContainer.findViewById(R.id.panel_newspager);
        newspagerContainer.addView(pagerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageButton switchListButton = mainContainer.findViewById(R.id.button_switch_list);
        switchListButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( isSwitchListButtonBlocked ) {
                    return;
                }
                // Any visibility other than GONE counts as shown.
                if ( newslistsContainer.getVisibility() != View.GONE ) {
                    // Hide Lists
                    newslistsContainer.setVisibility(View.GONE);
                    showMode = ShowMode.ShowModePaper;
                    // Only existing web views are re-padded here. Pages created later pick up the
                    // padding through createParamsForPostPagerViewFactory, which reads showMode.
                    resizeWebViewsOnListHidden();
                } else {
                    // Show Lists
                    newslistsContainer.setVisibility(View.VISIBLE);
                    showMode = ShowMode.ShowModePaperAndList;
                    resizeWebViewsOnListShown();
                }
            }
        });

        addView(mainContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    //=== INewsPresenterView

    @Override
    public void finalizeVisualRefreshing() {
        // Brings back the load button and text that startVisualRefreshing hid.
        listsView.setRefreshing(false);
        loadButton.setVisibility(View.VISIBLE);
        loadTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void startVisualRefreshing() {
        listsView.setRefreshing(true);
        loadButton.setVisibility(View.GONE);
        loadTextView.setVisibility(View.GONE);
    }

    @Override
    public void setNews(@NonNull ArrayList<NewsItemData> items) {
        // Shows the first post.
        setNews(items, 0);
    }

    /**
     * initialPosition is clamped to 0..items.size(). Example: 3 items and initialPosition 7 give
     * currentPosition 3, one past the last index, so getDisplayingItem returns null. With no items
     * the position is 0 and the pager holds one placeholder.
     */
    public void setNews(@NonNull ArrayList<NewsItemData> news, int initialPosition) {
        // Clone the data
        items = NewsListUtils.cloneNewsItemsData(news);

        // Update lists
        listsView.setEnabled(!items.isEmpty());

        // Update pager
        currentPosition = Math.min(Math.max(0, initialPosition), items.size());
        pagerAdapter.setViews(createViewsForPagerToDisplay(items, currentPosition));
        pagerAdapter.notifyDataSetChanged();
        // The block keeps onPageSelected from calling onViewSelectedFromPager, since the pages
        // were just built for currentPosition.
        isSelectEventBlocked = true;
        pagerView.setCurrentItem(currentPosition, false);
        isSelectEventBlocked = false;

        // The observer is notified even when the list is empty.
        observer.onPostShown();

        reloadListsContent();
    }

    @Nullable
    public NewsItemData getDisplayingItem() {
        // Returns null when currentPosition is not a valid index, as with an empty list.
        return (currentPosition < items.size()) ? items.get(currentPosition) : null;
    }

    /**
     * Passes the new orientation to the list adapter and recomputes web view padding for the
     * current showMode.
     */
    public void onOrientationChanged(int orientation) {
        listsAdapter.setOrientation(orientation);
        listsAdapter.notifyDataSetChanged();

        updatePaperPadding(orientation, showMode);
    }

    private void reloadListsContent() {
        ArrayList<NewsListItemVM> itemVMs =  NewsListUtils.createItemsVMs(items);
        listsAdapter.setData(itemVMs);
        listsAdapter.notifyDataSetChanged();
    }

    //=== News Selection

    void onNewsSelectedFromLists(int postId) {
        final int postIndex = indexOfPostWithId(postId);
        // Pages are prepared for the target index before the pager jumps, so its web view exists
        // when shown.
        preparePagerOnViewSelected(postIndex, currentPosition);

        // Blocking stops the pager listener from also running onViewSelectedFromPager; the list is
        // not scrolled because the tapped row is already visible.
        isSelectEventBlocked = true;
        pagerView.setCurrentItem(postIndex, false);
        isSelectEventBlocked = false;

        setSelectedItemInLists(postIndex);

        // Updated last because preparePagerOnViewSelected compares against the previous value.
        currentPosition = postIndex;

        observer.onPostShown();
    }

    void onViewSelectedFromPager(int postIndex) {
        preparePagerOnViewSelected(postIndex, currentPosition);
        scrollListsToPostIndex(postIndex);
        setSelectedItemInLists(postIndex);

        currentPosition = postIndex;

        observer.onPostShown();
    }

    private void setSelectedItemInLists(int postIndex) {
        listsAdapter.setSelectedItemPosition(postIndex);
        listsAdapter.notifyDataSetChanged();
    }

    private void scrollListsToPostIndex(int postIndex) {
        // Scrolls the list to the row of the post shown by the pager, so the two panels stay in
        // step.
        listsView.smoothScrollToPosition(postIndex + 1); // +1 for head item (stub)
    }

    /**
     * Example: prev 2 and position 3 purge index 1 and install 4, leaving web views at 2..4; prev
     * 2 and position 1 purge 3 and install 0. A jump from 2 to 6 rebuilds every page around 6.
     */
    private void preparePagerOnViewSelected(int position, int prevPosition) {
        if ( position == prevPosition ) {
            return;
        }
        if ( position == prevPosition - 1 ) {
            ArrayList<View> views = pagerAdapter.getViews();
            purgeWebViewAtIndex(views, position + 2);
            installWebViewAtIndex(views, position - 1);
            pagerAdapter.setViews(views);
            pagerAdapter.notifyDataSetChanged();
        } else if ( position == prevPosition + 1 ) {
            ArrayList<View> views = pagerAdapter.getViews();
            purgeWebViewAtIndex(views, position - 2);
            installWebViewAtIndex(views, position + 1);
            pagerAdapter.setViews(views);
            pagerAdapter.notifyDataSetChanged();
        } else {
            ArrayList<View> newViews = createViewsForPagerToDisplay(items, position);
            pagerAdapter.setViews(newViews);
            pagerAdapter.notifyDataSetChanged();
        } // else
    }

    /**
     * Stops the web view at index and swaps in a placeholder; a failed cast on a placeholder is
     * caught and logged.
     */
    private void purgeWebViewAtIndex(@NonNull ArrayList<View> views, int index) {
        if ( 0 <= index && index < views.size() ) {
            try {
                ((SunWebView) views.get(index)).stopLoading();
            } catch (Exception e) {
                Log.e("sun", e.getMessage());
            }
            views.set(index, createDummyView());
        }
    }

    private void installWebViewAtIndex(@NonNull ArrayList<View> views, int index) {
        // Bounded by both the item list and the page list before either get.
        if ( 0 <= index && index < items.size() && index < views.size() ) {
            NewsItemData post = items.get(index);
            views.set(index, createViewForPagerForPost(post));
        } // if
    }

    /**
     * Linear search that returns the index of the first post with this id, or -1 when none
     * matches.
     */
    private int indexOfPostWithId(int postId) {
        int rv = -1;
        final ArrayList<NewsItemData>  localItems = items;
        for ( int i = 0, count = localItems.size(); i < count; i++ ) {
            if ( localItems.get(i).postId == postId ) {
                rv = i;
                break;
            }
        } // for
        return rv;
    }

    //=== Layouts

    void resizeWebViewsOnListHidden() {
        updatePaperPadding(getDeviceOrientation(), ShowMode.ShowModePaper);
    }

    void resizeWebViewsOnListShown() {
        updatePaperPadding(getDeviceOrientation(), ShowMode.ShowModePaperAndList);
    }

    private void updatePaperPadding(int currentOrientation, ShowMode showMode) {
        if ( isNeedLargePaperPadding(currentOrientation, showMode) ) {
            setLargePaddingForPaper();
        } else {
            setSmallPaddingForPaper();
        }
    }

    /**
     * Large padding applies only in landscape with the list panel hidden.
     */
    private static boolean isNeedLargePaperPadding(int currentOrientation, ShowMode showMode) {
        return currentOrientation == Configuration.ORIENTATION_LANDSCAPE &&
               showMode == ShowMode.ShowModePaper;
    }

    private void setSmallPaddingForPaper() {
        setPaddingForPapers(0, 0, 0, 0);
    }

    private void setLargePaddingForPaper() {
        // Example: a landscape width of 1920 px gives 320 px of padding on the left and right.
        final int paddingH = getPaperPaddingHorBig();
        setPaddingForPapers(paddingH, 0, paddingH, 0);
    }

    /**
     * Only SunWebView pages are padded; placeholders keep theirs unchanged.
     */
    private void setPaddingForPapers(int paddingL, int paddingT, int paddingR, int paddingB) {
        ArrayList<View> views = pagerAdapter.getViews();
        for ( View view : views ) {
            if ( view instanceof SunWebView ) {
                view.setPadding(paddingL, paddingT, paddingR, paddingB);
                view.requestLayout();
            } // if
        } // for/each
    }

    @NonNull
    private ArrayList<View> createViewsForPagerToDisplay(@NonNull ArrayList<NewsItemData> items,
                                                         int currentPosition)
    {
        // Each helper builds a new factory so its Params reflect the current orientation and
        // showMode.
        final PostPagerViewsFactory.Params params = createParamsForPostPagerViewFactory();
        PostPagerViewsFactory factory = new PostPagerViewsFactory(getContext(), params);
        return factory.createViewsForPagerToDisplay(items, currentPosition);
    }

    @NonNull
    private SunWebView createViewForPagerForPost(@NonNull NewsItemData post) {
        final PostPagerViewsFactory.Params params = createParamsForPostPagerViewFactory();
        PostPagerViewsFactory factory = new PostPagerViewsFactory(getContext(), params);
        return factory.createViewForPagerForPost(post);
    }

    @NonNull
    private View createDummyView() {
        final PostPagerViewsFactory.Params params = createParamsForPostPagerViewFactory();
        PostPagerViewsFactory factory = new PostPagerViewsFactory(getContext(), params);
        return factory.createDummyView();
    }

    @NonNull
    private PostPagerViewsFactory.Params createParamsForPostPagerViewFactory() {
        final boolean useBigPaperPadding = isNeedLargePaperPadding(getDeviceOrientation(), showMode);
        final int paddingH = useBigPaperPadding ? getPaperPaddingHorBig() : 0;
        PostPagerViewsFactory.Params params = new PostPagerViewsFactory.Params();
        params.paperPaddingL = paddingH;
        params.paperPaddingR = paddingH;
        params.paperPaddingB = 0;
        params.paperPaddingT = 0;
        return params;
    }

    private static int getPaperPaddingHorBig() {
        // One sixth of the landscape screen width, whatever the current orientation.
        return DeviceInfo.getInstance().getScreenWidthPxInLandscape() / 6;
    }

    private int getDeviceOrientation() {
        return getResources().getConfiguration().orientation;
    }

    //=== Enums

    private enum ShowMode {
        ShowModePaper,
        ShowModePaperAndList
    }

} // PostsPagerViewTablet
