/*
 * Shared behaviour for the main screen: a navigation drawer opened from the toolbar indicator or
 * the hardware menu key, a styled toolbar, check marks for the three drawer items, and an options
 * menu whose share, copy and comments items act on the post returned by the abstract
 * getDisplayingPost. A subclass must assign drawerLayout, drawerToggle, navigationView and modelFR
 * in onCreate, because the drawer, menu and check-mark methods use these fields without null
 * checks. Loads are posted to a view's message queue and then reach the retained model's list
 * view-models. The nested observer turns their load events into refresh and data updates on a
 * presenter view.
 */
package com.obsalia.obsalia;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.obsalia.obsalia.api.SunSOAPSpecification;
import com.obsalia.obsalia.data.NewsItemData;
import com.obsalia.obsalia.kernel.SunClipboardManager;
import com.obsalia.obsalia.loaders.AbstractNewsLoader;
import com.obsalia.obsalia.util.SDKUtil;

import java.lang.ref.WeakReference;

/**
 * Main activity base
 */
public abstract class MainActivityBase extends AppCompatActivity {
    //---------------------------------------------------------------------------------------------
    static final int NO_SECTION = -1;
    /**
     * Section ids that a subclass stores in currentSection. Because currentSection starts at
     * NO_SECTION (-1), the first request for any section never matches it and always performs the
     * switch.
     */
    static final int TOPS_SECTION = 0;
    static final int FEED_SECTION = 1;
    static final int INFO_SECTION = 2;

    //---------------------------------------------------------------------------------------------
    RetainDataFragment<MainActivityModel> modelFR = null;
    /**
     * Tag under which the retained model fragment is added and later found again through the
     * fragment manager when the activity is recreated.
     */
    static final String TAG_MODEL_FRAGMENT = "sun_fragment_model";
    int currentSection = NO_SECTION;

    /**
     * The three drawer fields stay null until a subclass's onCreate assigns them. onKeyDown,
     * onPostCreate, onOptionsItemSelected and the check-mark methods dereference them directly.
     */
    DrawerLayout drawerLayout = null;
    ActionBarDrawerToggle drawerToggle = null;
    NavigationView navigationView = null;

    //---------------------------------------------------------------------------------------------

    /**
     * Create and setup Drawer Toggle
     */
    protected ActionBarDrawerToggle createDrawerToggle(DrawerLayout drawerLayout) {
        // An anonymous subclass of the toggle. Each time the drawer settles open or closed, it
        // asks for the options menu to be rebuilt, so setupActionMenu reapplies item visibility.
        ActionBarDrawerToggle rv = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.string.acc_label_drawer_open,
                R.string.acc_label_drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                // Both the platform and the support-library invalidation are requested, which
                // makes onCreateOptionsMenu run again.
                invalidateOptionsMenu();
                supportInvalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                invalidateOptionsMenu();
                supportInvalidateOptionsMenu();
            }
        };
        // The drawer indicator is enabled and the toggle is registered as the drawer's listener.
        // syncState then makes the indicator match the drawer's current open or closed state.
        rv.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(rv);
        rv.syncState();

        return rv;
    }

    //---------------------------------------------------------------------------------------------

    /**
     * On key down
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        boolean rv = false;

        // The hardware menu key toggles the start-edge drawer and returns true, which consumes the
        // key. Every other key goes to the default handling.
        switch(keycode) {
            case KeyEvent.KEYCODE_MENU:
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.openDrawer(android.support.v4.view.GravityCompat.START);
                } else {
                    drawerLayout.closeDrawer(android.support.v4.view.GravityCompat.START);
                }

                rv = true;
                break;

            default: rv = super.onKeyDown(keycode, e);
        }

        return rv;
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Sync drawer toggle
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Setup custom status bar
     */
    protected void setupCustomStatusBar() {
        // Colours the status bar with the primary dark colour, through the SDKUtil helper.
        SDKUtil.setStatusBarColor(this, R.color.sun_primary_dark);
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Setup custom toolbar
     */
    protected void setupCustomToolbar(@Nullable Toolbar toolbar) {
        // With a null toolbar, nothing is inflated or installed, but any existing support action
        // bar is still configured below.
        if (toolbar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // View elevation exists only from Lollipop on, so older devices skip this call.
                toolbar.setElevation(10.0F);
            }

            toolbar.inflateMenu(R.menu.main);
            // The listener returns true for every item, so it consumes each click without acting
            // on it.
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return true;
                }
            });

            // Makes the toolbar the activity's action bar, so its menu and home button follow the
            // options-menu callbacks of this class.
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Enabling home-as-up shows the indicator. Its clicks arrive in onOptionsItemSelected,
            // where drawerToggle handles them.
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(10.0F);
        }
    }

    /**
     * Sets the action bar title from a string resource id. It does nothing when no support action
     * bar is installed.
     */
    protected void setToolbarTitle(int resId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resId);
        }
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Load top news to specified view
     */
    protected void startLoadingTops(@Nullable View view) {
        // A weak reference keeps the posted runnable from holding the activity. If the activity is
        // collected before the runnable runs, the load is skipped.
        final WeakReference<Context> contextWeak = new WeakReference<>(this);

        if (view != null) {
            // The load is deferred to the view's message queue. modelFR is read when the runnable
            // runs, not when it is posted. A null view means nothing is loaded.
            view.post(new Runnable() {
                @Override
                public void run() {
                    Context ctx = contextWeak.get();

                    if ((ctx != null) && (modelFR != null)) {
                        // Starts the tops list load with the context. Progress and results come
                        // back through the list's observer.
                        modelFR.data.topsListVM.load(ctx);
                    }
                }
            });
        }
    }

    /**
     * Load feed news to specified view
     */
    protected void startLoadingFeed(@Nullable View view) {
        // Same deferral and weak-context guard as startLoadingTops, but aimed at the feed list
        // view-model.
        final WeakReference<Context> contextWeak = new WeakReference<>(this);

        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    Context ctx = contextWeak.get();

                    if ((ctx != null) && (modelFR != null)) {
                        modelFR.data.feedListVM.load(ctx);
                    }
                }
            });
        }
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Set checked menu item - top news
     */
    protected void setCheckedTopsNaviMenu() {
        // Exactly one of the three drawer items ends up checked. The navigation menu must contain
        // all three ids, since the findItem results are used directly.
        Menu naviMenu = navigationView.getMenu();

        naviMenu.findItem(R.id.navmenu_item_tops).setChecked(true);
        naviMenu.findItem(R.id.navmenu_item_feed).setChecked(false);
        naviMenu.findItem(R.id.navmenu_item_info).setChecked(false);
    }

    /**
     * Set checked menu item - feed
     */
    protected void setCheckedFeedNaviMenu() {
        Menu naviMenu = navigationView.getMenu();

        naviMenu.findItem(R.id.navmenu_item_tops).setChecked(false);
        naviMenu.findItem(R.id.navmenu_item_feed).setChecked(true);
        naviMenu.findItem(R.id.navmenu_item_info).setChecked(false);
    }

    /**
     * Set checked menu item - information
     */
    protected void setCheckedInfoNaviMenu() {
        Menu naviMenu = navigationView.getMenu();

        naviMenu.findItem(R.id.navmenu_item_tops).setChecked(false);
        naviMenu.findItem(R.id.navmenu_item_feed).setChecked(false);
        naviMenu.findItem(R.id.navmenu_item_info).setChecked(true);
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Create options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the main menu, then sets item visibility from the post currently displayed.
        // Returning true makes the menu show.
        getMenuInflater().inflate(R.menu.main, menu);
        setupActionMenu(menu);

        return true;
    }

    /**
     * Option menu item selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Three handlers are tried in order, stopping at the first that returns true: the drawer
        // toggle (home indicator), then the post actions, then the default handling.
        boolean rv = drawerToggle.onOptionsItemSelected(item);

        if (!rv) {
            rv = processMenuItemSelected(item);
        }
        if (!rv) {
            rv = super.onOptionsItemSelected(item);
        }

        return rv;
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Setup action menu
     */
    protected void setupActionMenu(@NonNull Menu menu) {
        // The menu must contain these three ids, because the items are used without null checks.
        MenuItem itemShare = menu.findItem(R.id.action_share);
        MenuItem itemCopy = menu.findItem(R.id.action_copy);
        MenuItem itemShowComments = menu.findItem(R.id.action_show_comments);
        NewsItemData post = getDisplayingPost();

        // Without a displayed post, all three post actions are hidden.
        if (post == null) {
            itemShare.setVisible(false);
            itemCopy.setVisible(false);
            itemShowComments.setVisible(false);
        } else {
            // Share is always shown, and copy is shown only when the clipboard can be used.
            // Comments are shown only for a positive count: a post with commentsCount 0 hides the
            // item, and one with 5 shows it.
            boolean canUseClipb = SunClipboardManager.canUseClipboard();
            boolean hasComments = post.commentsCount > 0;

            itemShare.setVisible(true);
            itemCopy.setVisible(canUseClipb);
            itemShowComments.setVisible(hasComments);
        }
    }

    /**
     * Process menu item selected
     */
    protected boolean processMenuItemSelected(MenuItem item) {
        // Returns true for the three post actions and false for any other id, which lets
        // onOptionsItemSelected fall back to the default handling.
        boolean rv = true;

        switch (item.getItemId()) {
            case R.id.action_share:
                doActionShare();
                break;

            case R.id.action_copy:
                doActionCopy();
                break;

            case R.id.action_show_comments:
                doActionSwitchComments();
                break;

            default: rv = false;
        }

        return rv;
    }

    /**
     * Do action share
     */
    protected void doActionShare() {
        // Builds the post URL from postId and sends it as plain text with the title as the
        // subject, through a chooser titled with the app name. Any exception is logged instead of
        // being propagated.
        try {
            NewsItemData data = getDisplayingPost();
            if (data != null) {
                String link = SunSOAPSpecification.getPostUrl(data.postId);
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, data.title);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, link);

                // Start share activity
                startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
            }

        } catch (Exception e) {
            Log.e("sun", e.getMessage());
        }
    }

    /**
     * Do action copy
     */
    protected void doActionCopy() {
        // Copies the post URL built from postId to the clipboard, then confirms it with a toast.
        // Nothing happens when no post is displayed.
        NewsItemData data = getDisplayingPost();
        if (data != null) {
            String link = SunSOAPSpecification.getPostUrl(data.postId);

            SunClipboardManager.copyTextToClipboard(this, link);
            showCopiedMessage();
        }
    }

    /**
     * Do action switch comments
     */
    protected void doActionSwitchComments() {
        NewsItemData data = getDisplayingPost();

        // Opens the comments screen for the post only when its commentsCount is nonzero.
        if ((data != null) && (data.commentsCount != 0)) {
            int postId = data.postId;
            Intent intent = CommentsListActivity.createOpenIntent(this, postId);

            startActivity(intent);
        }
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Show message about copied to clipboard link
     */
    private void showCopiedMessage() {
        // Shows the copied-link confirmation as a long toast, with text taken from the string
        // resources.
        String message = getResources().getString(R.string.main_activity_copied);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Get destination post
     * Must be overridden for special activities 
     */
    @Nullable
    protected abstract NewsItemData getDisplayingPost();

    //---------------------------------------------------------------------------------------------

    /**
     * News list VM observer - override for view mapping
     */
    @UiThread
    protected static abstract class NewsListVMObserver implements NewsListViewModelObserver {
        //---------------------------------------------------------------------------------------------

        abstract @Nullable INewsPresenterView getView();
        /**
         * Subclasses supply the view to update, which may be null, and the view-model whose items
         * are shown. Both are asked for at each event rather than stored.
         */
        abstract @NonNull NewsListViewModel<? extends AbstractNewsLoader> getVM();

        //---------------------------------------------------------------------------------------------

        @Override
        public void onLoadStarted() {
            // A load start turns on the view's refresh indicator, if a view exists.
            INewsPresenterView view = getView();
            if (view != null) {
                view.startVisualRefreshing();
            }
        }

        @UiThread @Override
        public void onLoadFailed() {
            // A failed load only stops the refresh indicator, so the view keeps whatever news it
            // already shows.
            INewsPresenterView view = getView();
            if (view != null) {
                view.finalizeVisualRefreshing();
            }
        }

        @UiThread @Override
        public void onLoadSucceed() {
            // On success, refreshing stops first. Then the view receives the list produced by
            // cloneNewsItemsData from the view-model's current items.
            INewsPresenterView view = getView();
            if (view != null) {
                view.finalizeVisualRefreshing();
                view.setNews(NewsListUtils.cloneNewsItemsData(getVM().getNewsItems()));
            }
        }

        //---------------------------------------------------------------------------------------------
    }

}
