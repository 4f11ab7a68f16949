/*
 * Drives the phone main screen against the local news server: the top news and feed lists, list
 * icons and their caches, refresh and failed loads, the post pager, the drawer, and configuration
 * changes. startApp launches through the splash screen and waits until the top list shows posts,
 * so every test starts with loaded rows. postIds reads those rows back as post ids and is also
 * used by the tablet tests. The server's request count shows whether a step reused retained data
 * or loaded again.
 */
package com.obsalia.obsalia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalia.obsalia.gui.SunSimplePagerAdapter;
import com.obsalia.obsalia.gui.SunWebView;
import com.obsalia.obsalia.util.IconUrlBuilder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainPhoneActivityTest {
    @Rule
    public NewsServerRule stub = new NewsServerRule();

    /**
     * Kept so tests can apply configuration changes and recreate the activity; activity holds its
     * instance from launch.
     */
    private ActivityController<MainPhoneActivity> controller;
    private MainPhoneActivity activity;
    private ListView tops;

    @Before
    public void startApp() throws Exception {
        controller = NewsServerRule.launch();
        activity = controller.get();
        tops = NewsServerRule.loadedList(activity.topsView);
    }

    /**
     * Skips the adapter's first and last items, which are not posts, so a list whose count is 6
     * yields the ids at positions 1 to 4.
     */
    static List<Integer> postIds(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            ids.add(((NewsListItemVM) list.getAdapter().getItem(i)).postId);
        }
        return ids;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void topNewsListsTheLastThreeDaysNewestFirstWithTheirIcons() throws Exception {
        assertEquals("Top news", activity.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList(101, 102, 103, 104), postIds(tops));

        // Child 1 is the first post row because child 0 is not a post.
        View row = tops.getChildAt(1);
        assertEquals("City opens a new bridge over the river", ((TextView) row.findViewById(R.id.news_listitem_title)).getText().toString());
        // The date shows as two digits, a space and a three-letter month abbreviation.
        assertTrue(((TextView) row.findViewById(R.id.news_listitem_date_text)).getText().toString().matches("\\d\\d [A-Z][a-z][a-z]"));
        assertEquals("5", ((TextView) row.findViewById(R.id.news_listitem_comments_count_text)).getText().toString());
        assertEquals("12", ((TextView) row.findViewById(R.id.news_listitem_rating_text)).getText().toString());

        final ImageView icon = row.findViewById(R.id.news_listitem_icon);
        // The icon arrives asynchronously, so the looper runs until the drawable holds a bitmap.
        // The URL is then rebuilt from the post id and the icon's layout size to look the bitmap
        // up in both the memory and the disk cache.
        NewsServerRule.idleUntil(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
        String url = IconUrlBuilder.build(101, icon.getLayoutParams().width, icon.getLayoutParams().height);
        assertNotNull(activity.topsView.listViewAdapter.bitmapsMemCache.get(url));
        assertNotNull(com.obsalia.obsalia.kernel.SunImagesDiskCache.getInstance().getBitmap(url));
    }

    @Test
    public void aRowThatTakesACachedIconKeepsItWhenTheRowsEarlierLoadEnds() throws Exception {
        // A separate adapter over the same data binds row 0, which starts its icon load, and then
        // reuses that row for position 1. Post 102's icon is already in the memory cache, so after
        // every pending load has ended the cached bitmap must still be the one shown.
        final NewsListViewAdapter adapter = new NewsListViewAdapter(activity);
        adapter.setData(NewsListUtils.createItemsVMs(activity.modelFR.data.topsListVM.getNewsItems()));
        View row = adapter.getView(0, null, tops);
        ImageView icon = row.findViewById(R.id.news_listitem_icon);
        Bitmap cached = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        adapter.bitmapsMemCache.put(IconUrlBuilder.build(102, icon.getLayoutParams().width, icon.getLayoutParams().height), cached);

        assertSame(row, adapter.getView(1, row, tops));
        // The test waits until the adapter's task map is empty, meaning the earlier load for the
        // reused row has finished.
        NewsServerRule.idleUntil(() -> adapter.imgViewCodeToTaskMap.isEmpty());
        assertSame(cached, ((BitmapDrawable) icon.getDrawable()).getBitmap());
    }

    @Test
    public void feedListsThePageNewestFirstAndReselectingKeepsThePager() throws Exception {
        activity.navigationView.getMenu().performIdentifierAction(R.id.navmenu_item_feed, 0);
        assertEquals("Feed", activity.getSupportActionBar().getTitle().toString());
        ListView feed = NewsServerRule.loadedList(activity.feedView);
        assertEquals(Arrays.asList(101, 102, 103, 104, 105), postIds(feed));

        // Child 5 is post 105 because child 0 is not a post; the click opens the pager on that
        // post.
        feed.performItemClick(feed.getChildAt(5), 5, 5);
        assertEquals(105, activity.getDisplayingPost().postId);
        // Selecting the feed again while the pager is open must leave the pager in place and send
        // no request.
        int requests = stub.server.soapRequests.get();
        activity.navigationView.getMenu().performIdentifierAction(R.id.navmenu_item_feed, 0);
        NewsServerRule.idleUntil(() -> true);
        assertNotNull(activity.pagerView);
        assertEquals(requests, stub.server.soapRequests.get());
    }

    @Test
    public void refreshReloadsAndAFailedLoadKeepsTheRowsAndShowsTheLoadButton() throws Exception {
        // Refresh listener read from SwipeRefreshLayout's private field; calling it runs the same
        // path as a pull gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(activity.topsView.listView, "mListener");
        pull.onRefresh();
        NewsServerRule.idleUntil(() -> true);
        // After one idle pass the reload is running, so the list shows its refresh spinner and the
        // load button is hidden.
        assertTrue(activity.topsView.listView.isRefreshing());
        assertEquals(View.GONE, activity.topsView.loadButton.getVisibility());
        NewsServerRule.idleUntil(() -> !activity.topsView.listView.isRefreshing());
        // The server's count of SOAP requests since it started, launch included, is six once this
        // refresh has finished.
        assertEquals(6, stub.server.soapRequests.get());
        assertEquals(Arrays.asList(101, 102, 103, 104), postIds(tops));

        // With the server stopped the load fails, yet the rows already shown stay and the load
        // button becomes visible again.
        stub.server.stop();
        activity.topsView.loadButton.performClick();
        NewsServerRule.idleUntil(() -> true);
        assertTrue(activity.topsView.listView.isRefreshing());
        NewsServerRule.idleUntil(() -> !activity.topsView.listView.isRefreshing());
        assertEquals(Arrays.asList(101, 102, 103, 104), postIds(tops));
        assertEquals(View.VISIBLE, activity.topsView.loadButton.getVisibility());
    }

    @Test
    public void aRowOpensThePagerOnItsPostSwipingMovesTheWindowAndBackClosesIt() throws Exception {
        // Child 2 is post 102. The pager opens at index 1, so one page sits before the clicked
        // post.
        tops.performItemClick(tops.getChildAt(2), 2, 2);
        assertEquals(102, activity.getDisplayingPost().postId);
        ViewPager pager = (ViewPager) activity.pagerView.getChildAt(0);
        SunSimplePagerAdapter adapter = (SunSimplePagerAdapter) pager.getAdapter();
        assertEquals(1, pager.getCurrentItem());
        // The page HTML is taken from the last loadDataWithBaseURL call on the WebView inside the
        // SunWebView at index 1.
        String html = Shadows.shadowOf((WebView) ((SunWebView) adapter.getViews().get(1)).getChildAt(0))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>Local team wins the cup after a long final</h1>"));
        assertTrue(html.contains("blockquote { margin"));
        assertTrue(html.contains("body { margin: 0"));
        // The HTML carries the post title and the quote and body styles. Image heights appear only
        // under the renamed attribute, never as height=.
        assertTrue(html.contains("h____t=\"240\"") && !html.contains("height="));

        // Moving to index 2 shows post 103 and shifts the window of pages. Index 0 is no longer a
        // post view, indices 1 and 3 are post views, and the page at index 3 is attached to the
        // pager.
        pager.setCurrentItem(2, false);
        NewsServerRule.idleUntil(() -> true);
        assertEquals(103, activity.getDisplayingPost().postId);
        List<View> views = adapter.getViews();
        assertFalse(views.get(0) instanceof SunWebView);
        assertTrue(views.get(1) instanceof SunWebView && views.get(3) instanceof SunWebView);
        assertSame(pager, views.get(3).getParent());

        // The first back press closes the pager and keeps the activity; only the second one
        // finishes it.
        activity.onBackPressed();
        assertNull(activity.pagerView);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hamburgerAndMenuKeyToggleTheDrawerAndBackClosesItFirst() {
        // android.R.id.home is the hamburger item. The menu key toggles the drawer both ways, and
        // back closes an open drawer without finishing the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settleDrawer();
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));

        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settleDrawer();
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));

        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settleDrawer();
        activity.onBackPressed();
        settleDrawer();
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    /** The drawer slides as it is drawn: draws the window while the clock runs. */
    private void settleDrawer() {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Forty steps of 25 ms advance the clock by one second, with a draw after each step so the
        // slide can progress.
        for (int i = 0; i < 40; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            window.draw(canvas);
        }
    }

    @Test
    public void rotationAndRecreationKeepTheLoadedListWithoutANewRequest() throws Exception {
        int requests = stub.server.soapRequests.get();
        // The activity is expected to handle the +land change itself, so the same instance stays
        // and no request is sent.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(activity.getResources().getConfiguration());
        NewsServerRule.idleUntil(() -> true);
        assertSame(activity, controller.get());
        assertEquals(Arrays.asList(101, 102, 103, 104), postIds(tops));
        assertEquals(requests, stub.server.soapRequests.get());

        // A change the screen does not take itself recreates it: the new views show the retained
        // list and get its later loads.
        controller.recreate();
        final MainPhoneActivity second = controller.get();
        NewsServerRule.idleUntil(() -> true);
        assertEquals(Arrays.asList(101, 102, 103, 104), postIds(NewsServerRule.firstList(second.topsView)));
        assertEquals(requests, stub.server.soapRequests.get());
        // Clearing the list and pressing load must fill it again, which shows that the new screen
        // receives the retained loader's results.
        second.topsView.setNews(new ArrayList<com.obsalia.obsalia.data.NewsItemData>());
        second.topsView.loadButton.performClick();
        NewsServerRule.loadedList(second.topsView);
    }
}
