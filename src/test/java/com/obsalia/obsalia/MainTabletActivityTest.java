/*
 * Checks the tablet main screen in landscape (sw600dp-land), where the news list sits beside a
 * pager of posts and list taps, page moves, the switch button and the feed keep the two in step.
 * startApp waits for the top news to load, and postIds from the phone tests reads the rows back as
 * post ids. rowColour builds a fresh row through a section's lists adapter and reads its
 * background colour, which marks the selected post. tapTheCentreOf sends a real touch, so the tap
 * lands on whatever view covers that point.
 */
package com.obsalia.obsalia;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obsalia.obsalia.data.NewsItemData;
import com.obsalia.obsalia.gui.SunWebView;
import com.obsalia.obsalia.kernel.DeviceInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
public class MainTabletActivityTest {
    @Rule
    public NewsServerRule stub = new NewsServerRule();

    private ActivityController<MainTabletActivity> controller;
    private MainTabletActivity activity;
    private ListView tops;

    @Before
    public void startApp() throws Exception {
        controller = NewsServerRule.launch();
        activity = controller.get();
        tops = NewsServerRule.loadedList(activity.topsView);
    }

    /**
     * postIndex is an adapter position without the leading row, so it is one less than the list
     * child that was tapped. The colour comes from the ColorDrawable background of the row's root
     * panel.
     */
    private int rowColour(PostsPagerViewTablet section, int postIndex) {
        View row = section.listsAdapter.getView(postIndex, null, tops);
        return ((ColorDrawable) row.findViewById(R.id.news_listitem_root_panel).getBackground()).getColor();
    }

    @Test
    public void theListStandsBesideThePagerShowingTheFirstPost() {
        assertEquals(Arrays.asList(101, 102, 103, 104), MainPhoneActivityTest.postIds(tops));
        assertEquals(View.VISIBLE, activity.topsView.newslistsContainer.getVisibility());
        assertTrue(activity.topsView.pagerView.isShown());
        // Before any tap the pager shows the first post, 101, as a post page.
        assertEquals(101, activity.topsView.getDisplayingItem().postId);
        assertTrue(activity.topsView.pagerAdapter.getViews().get(0) instanceof SunWebView);
    }

    @Test
    public void aRecreatedScreenShowsTheRetainedListAndGetsItsLaterLoads() throws Exception {
        int requests = stub.server.soapRequests.get();
        controller.recreate();
        final MainTabletActivity second = controller.get();
        NewsServerRule.idleUntil(() -> true);
        assertEquals(Arrays.asList(101, 102, 103, 104), MainPhoneActivityTest.postIds(NewsServerRule.firstList(second.topsView)));
        // The recreated screen still shows post 101 and the same rows without a request. Clearing
        // the news and pressing load must then refill its list.
        assertEquals(101, second.getDisplayingPost().postId);
        assertEquals(requests, stub.server.soapRequests.get());

        second.topsView.setNews(new ArrayList<NewsItemData>());
        second.topsView.loadButton.performClick();
        NewsServerRule.loadedList(second.topsView);
    }

    @Test
    public void aListTapMovesThePagerAndASwipeMovesTheMark() {
        // The selected-row colour is read from its drawable resource so it can be compared with
        // row backgrounds.
        int selected = ((ColorDrawable) ContextCompat.getDrawable(activity, R.drawable.news_listitem_background_news_selected)).getColor();
        // List child 3 is post 103, so the pager moves to index 2 and row 2 takes the mark. Moving
        // the pager to index 3 then marks row 3 and clears row 2.
        tops.performItemClick(tops.getChildAt(3), 3, 3);
        assertEquals(2, activity.topsView.pagerView.getCurrentItem());
        assertEquals(103, activity.getDisplayingPost().postId);
        assertEquals(selected, rowColour(activity.topsView, 2));

        activity.topsView.pagerView.setCurrentItem(3, false);
        assertEquals(104, activity.getDisplayingPost().postId);
        assertEquals(selected, rowColour(activity.topsView, 3));
        assertTrue(selected != rowColour(activity.topsView, 2));

        // Share acts on the post the pager shows, so the link is post 104's.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent send = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://soapnews.example/blogs/104/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Sends a down and an up event at the view's centre, in window coordinates, through the root
     * view, then runs the looper so the click is handled.
     */
    private static void tapTheCentreOf(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTapOnTheSwitchButtonsWordHidesTheListAndWidensThePagesInLandscape() {
        View button = activity.topsView.findViewById(R.id.button_switch_list);
        tapTheCentreOf(button);
        assertEquals(View.GONE, activity.topsView.newslistsContainer.getVisibility());
        SunWebView page = (SunWebView) activity.topsView.pagerAdapter.getViews().get(0);
        // With the list hidden in landscape, each page gets side padding of one sixth of the
        // landscape screen width. Showing the list again sets the padding back to zero.
        int wide = DeviceInfo.getInstance().getScreenWidthPxInLandscape() / 6;
        assertTrue(wide > 0);
        assertEquals(wide, page.getPaddingLeft());
        assertEquals(wide, page.getPaddingRight());

        tapTheCentreOf(button);
        assertEquals(View.VISIBLE, activity.topsView.newslistsContainer.getVisibility());
        assertEquals(0, page.getPaddingLeft());
    }

    @Test
    public void theFeedLoadsBesideItsPagerAndRefreshAndTheLoadButtonReloadIt() throws Exception {
        activity.navigationView.getMenu().performIdentifierAction(R.id.navmenu_item_feed, 0);
        ListView feed = NewsServerRule.loadedList(activity.feedView);
        assertEquals(Arrays.asList(101, 102, 103, 104, 105), MainPhoneActivityTest.postIds(feed));
        assertEquals(101, activity.getDisplayingPost().postId);

        // Each reload, by pull or by the load button, must add exactly one request and end with
        // the list not refreshing and the same five posts.
        int requests = stub.server.soapRequests.get();
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(activity.feedView.listsView, "mListener");
        pull.onRefresh();
        NewsServerRule.idleUntil(() -> !activity.feedView.listsView.isRefreshing() && stub.server.soapRequests.get() == requests + 1);
        activity.feedView.loadButton.performClick();
        NewsServerRule.idleUntil(() -> !activity.feedView.listsView.isRefreshing() && stub.server.soapRequests.get() == requests + 2);
        assertEquals(Arrays.asList(101, 102, 103, 104, 105), MainPhoneActivityTest.postIds(feed));
    }
}
