/*
 * Builds the phone main screen: tops, feed and info views stacked in one container with only one
 * visible, a drawer that switches between them, and a pager laid over them when a news item is
 * opened. onCreate sets up shared singletons and the views, then finds or creates the retained
 * model fragment and connects each list view-model to its view through an observer. openTops,
 * openFeed and openInfo keep currentSection, view visibility and the drawer check marks in step,
 * and load a list when it is empty. The pager's current post drives the base class's share, copy
 * and comments actions. Back or a section change removes the pager.
 */
package com.obsalia.obsalia;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.obsalia.obsalia.data.NewsItemData;
import com.obsalia.obsalia.data.util.NewsItemsListUtils;
import com.obsalia.obsalia.kernel.DeviceInfo;
import com.obsalia.obsalia.kernel.SunImagesDiskCache;
import com.obsalia.obsalia.loaders.AbstractNewsLoader;
import com.obsalia.obsalia.loaders.FeedLoader;
import com.obsalia.obsalia.loaders.TopsLoader;
import com.obsalia.obsalia.util.LayoutParamsFactory;
import com.obsalia.obsalia.util.SunPostHTMLMakeupman;

import java.util.ArrayList;

/**
 * Main activity
 */
@UiThread
public final class MainPhoneActivity extends MainActivityBase {
    //---------------------------------------------------------------------------------------------
    NewsListView feedView = null;
    /**
     * Views are created in onCreate. pagerView is non-null only while a news item is open over the
     * section views.
     */
    NewsListView topsView = null;
    InfoView infoView = null;
    PostsPagerView pagerView = null;
    FrameLayout containerView = null;

    //---------------------------------------------------------------------------------------------

    /**
     * On create
     */
    @UiThread @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared singletons are set up from this activity's cache directory, resources and default
        // display before any view is built.
        SunImagesDiskCache.getInstance().initForCacheDir(getCacheDir());
        SunPostHTMLMakeupman.getInstance().initWithResources(getResources());
        DeviceInfo.getInstance().initWith(getWindowManager().getDefaultDisplay());

        // The layout must provide sun_toolbar, container_view, drawer_layout and drawer, which are
        // looked up below.
        setContentView(R.layout.activity_main_phone);
        setupCustomStatusBar();

        Toolbar toolbar = findViewById(R.id.sun_toolbar);

        setupCustomToolbar(toolbar);
        
        // We setup this custom views during getting recycled data fragment - it requires them

        //----------
        feedView = new NewsListView(this, new NewsListView.Observer() {
            @Override
            public void onNewsItemClicked(int position) {
                showNewsItem(position, MainActivityBase.FEED_SECTION);
            }

            @Override
            public void onRequestToRefresh() {
                startLoadingFeed(feedView);
            }
        });

        //----------
        topsView = new NewsListView(this, new NewsListView.Observer() {
            @Override
            public void onNewsItemClicked(int position) {
                showNewsItem(position, MainActivityBase.TOPS_SECTION);
            }

            @Override
            public void onRequestToRefresh() {
                startLoadingTops(topsView);
            }
        });

        //----------
        infoView = new InfoView(this);

        //----------
        containerView = findViewById(R.id.container_view);
        // All three views fill the container and overlap, and visibility decides which one shows.
        // A pager added later is drawn on top of them.
        containerView.addView(topsView, LayoutParamsFactory.createMatchParent());
        containerView.addView(feedView, LayoutParamsFactory.createMatchParent());
        containerView.addView(infoView, LayoutParamsFactory.createMatchParent());

        //----------
        drawerLayout = findViewById(R.id.drawer_layout);
        // drawerToggle must exist before onPostCreate calls syncState on it.
        drawerToggle = createDrawerToggle(drawerLayout);

        navigationView = findViewById(R.id.drawer);
        // Every selection closes the drawer first and returns true. Ids other than the three
        // sections are ignored.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Close drawer before select items
                drawerLayout.closeDrawers();

                // Process respecting item selected
                switch (menuItem.getItemId()) {
                    case R.id.navmenu_item_tops:
                        openTops();
                        break;

                    case R.id.navmenu_item_feed:
                        openFeed();
                        break;

                    case R.id.navmenu_item_info:
                        openInfo();
                        break;
                }

                return true;
            }
        });

        //-----
        FragmentManager fm = getSupportFragmentManager();
        {
            // Looks up the fragment kept from an earlier instance by its tag. The cast is
            // unchecked, so the generic type is assumed.
            try {
                @SuppressWarnings("unchecked")
                RetainDataFragment<MainActivityModel> modelDR =
                        (RetainDataFragment<MainActivityModel>)fm.findFragmentByTag(TAG_MODEL_FRAGMENT);

                modelFR = modelDR;
                // A found fragment without data is removed and dropped, so a new one is created
                // below.
                if ((modelFR != null) && (modelFR.data == null)) {
                    // Strange data fragment... remove it
                    fm.beginTransaction().remove(modelFR).commit();
                    modelFR = null;
                }

            } catch (Exception e) {
                // When the lookup or cast throws, modelFR has not been assigned and stays null, so
                // a new model is created below.
                Log.e("sun", e.getMessage());
            }

            // The observers are built on every start; a retained model is given them below.
            NewsListVMObserver feedObserver = new NewsListVMObserver() {
                // Returns the current feedView, so the events of a retained model update the views
                // of this activity instance.
                @Override @Nullable INewsPresenterView getView() {
                    return feedView;
                }

                @Override @NonNull NewsListViewModel<? extends AbstractNewsLoader> getVM() {
                    // Must read modelFR.data lazily: the model may still be under construction
                    // when this observer is created, so the VM cannot be captured directly.
                    return modelFR.data.feedListVM;
                }
            };
            // Mirrors the feed observer for tops, reading modelFR.data lazily for the same reason.
            NewsListVMObserver topsObserver = new NewsListVMObserver() {
                @Override @Nullable INewsPresenterView getView() {
                    return topsView;
                }

                @Override @NonNull NewsListViewModel<? extends AbstractNewsLoader> getVM() {
                    return modelFR.data.topsListVM;
                }
            };

            // First start: the model is built with fresh loaders and these observers, then added
            // under the tag. Because modelFR is assigned directly, it can be used at once, before
            // the transaction commits.
            if (modelFR == null) {
                // No data fragment - create it
                modelFR = new RetainDataFragment<>();
                modelFR.data = new MainActivityModel(new NewsListViewModel<>(feedObserver, new FeedLoader()),
                        new NewsListViewModel<>(topsObserver, new TopsLoader()));

                // The fragment is added without a container, so it carries data only and has no
                // view.
                fm.beginTransaction()
                  .add(modelFR, TAG_MODEL_FRAGMENT)
                  .commit();
            } else {
                // A recreated screen takes over the retained lists: its own views show them and
                // get their later loads.
                modelFR.data.feedListVM.setObserver(feedObserver);
                modelFR.data.topsListVM.setObserver(topsObserver);
            }
        }

        // Resetting to NO_SECTION forces openTops to do its full switch: tops becomes visible and
        // is loaded if its list is empty.
        currentSection = NO_SECTION;
        openTops();
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Configuration changed
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forwards the configuration to the drawer toggle and passes the new orientation to both
        // list views.
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);

        topsView.onOrientationChanged(newConfig.orientation);
        feedView.onOrientationChanged(newConfig.orientation);
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise it closes the pager if one is shown, or
        // falls back to the default handling, and then rebuilds the menu because the displayed
        // post may be gone.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START );
        } else {
            if (hasPagerView()) {
                removePagerView();
            } else {
                super.onBackPressed();
            }

            supportInvalidateOptionsMenu();
        }
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Open top news - used from navigation menu
     */
    void openTops() {
        // Does nothing when tops is already current. For example, from the feed with a post open,
        // it removes the pager, shows tops, hides the other views and checks the tops item.
        if (currentSection != TOPS_SECTION) {
            setToolbarTitle(R.string.navmenu_section_top_news);

            currentSection = TOPS_SECTION;

            removePagerView();

            topsView.setVisibility(View.VISIBLE);
            feedView.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);

            setCheckedTopsNaviMenu();


            // A load starts only for an empty list, so a retained model that already has items is
            // not reloaded.
            if (modelFR.data.topsListVM.getNewsItems().isEmpty()) {
                startLoadingTops(topsView);
            }
        }
    }

    /**
     * Open feed news - used from navigation menu
     */
    void openFeed() {
        // Same switch as openTops, showing the feed view and loading the feed only when it is
        // empty.
        if (currentSection != FEED_SECTION) {
            setToolbarTitle(R.string.navmenu_section_feed);

            currentSection = FEED_SECTION;

            removePagerView();

            topsView.setVisibility(View.GONE);
            feedView.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.GONE);

            setCheckedFeedNaviMenu();
            if (modelFR.data.feedListVM.getNewsItems().isEmpty()) {
                startLoadingFeed(feedView);
            }
        }
    }

    /**
     * Open information - used from navigation menu
     */
    void openInfo() {
        // Info has no list to load. It only changes the title, the visibility and the check mark.
        if (currentSection != INFO_SECTION) {
            setToolbarTitle(R.string.navmenu_section_information);

            currentSection = INFO_SECTION;

            removePagerView();

            topsView.setVisibility(View.GONE);
            feedView.setVisibility(View.GONE);
            infoView.setVisibility(View.VISIBLE);

            setCheckedInfoNaviMenu();
        }
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Show single news item
     */
    void showNewsItem(int postIndex, int section) {
        // Only TOPS_SECTION and FEED_SECTION supply items. Any other section, or an empty list,
        // leaves srcItems null or empty, and no pager opens.
        ArrayList<NewsItemData> srcItems = null;

        if (section == TOPS_SECTION) {
            srcItems = modelFR.data.topsListVM.getNewsItems();
        } else if (section == FEED_SECTION) {
            srcItems = modelFR.data.feedListVM.getNewsItems();
        }
        if ((srcItems != null) && !srcItems.isEmpty()) {
            // Clone src array so the pager works on its own copy of the data
            ArrayList<NewsItemData> items = NewsItemsListUtils.cloneNewsArrayAndItems(srcItems);
            final PostsPagerView.Dataset dataset = new PostsPagerView.Dataset(items, postIndex);

            // Each time the pager shows a post, the menu is rebuilt so share, copy and comments
            // follow that post.
            pagerView = new PostsPagerView(this, dataset, new PostsPagerView.Observer() {
                @Override
                public void onPostShown() {
                    supportInvalidateOptionsMenu();
                }
            });

            // Added last, the pager draws over the section views. The menu is then refreshed for
            // the first post shown.
            containerView.addView(pagerView, LayoutParamsFactory.createMatchParent());
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * If pager shown ?
     */
    private boolean hasPagerView() {
        // A pager is open exactly when pagerView is non-null.
        return pagerView != null;
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Get destination post
     * Must override for special activities
     */
    @Override @Nullable
    protected NewsItemData getDisplayingPost() {
        // Without a pager there is no post, so setupActionMenu hides all three post actions.
        return (pagerView != null) ? pagerView.getDisplayingNewsData() : null;
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Remove exists pager - if exists
     */
    private void removePagerView() {
        // Clearing the field keeps hasPagerView and getDisplayingPost consistent with what the
        // container shows.
        if (pagerView != null) {
            containerView.removeView(pagerView);
            pagerView = null;
        }
    }

    //---------------------------------------------------------------------------------------------
}
