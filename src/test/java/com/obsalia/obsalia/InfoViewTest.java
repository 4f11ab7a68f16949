/*
 * Checks the Information screen on phone and tablet: opening it from the navigation menu shows a
 * list of six entries, and on the phone each entry is tapped to see which intent it starts.
 * openInfo and tap are the shared steps. Each test launches the app through NewsServerRule, whose
 * rule has already pointed HTTP requests at the local news server.
 */
package com.obsalia.obsalia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class InfoViewTest {
    @Rule
    public NewsServerRule stub = new NewsServerRule();

    /**
     * Opens the screen through the drawer menu's item action, as a user tap would, and takes the
     * list from whichever activity type the launch produced.
     */
    private static ListView openInfo(MainActivityBase activity) {
        activity.navigationView.getMenu().performIdentifierAction(R.id.navmenu_item_info, 0);
        assertEquals("Information", activity.getSupportActionBar().getTitle().toString());
        return activity instanceof MainPhoneActivity ? ((MainPhoneActivity) activity).infoView.listView
                : ((MainTabletActivity) activity).infoView.listView;
    }

    /**
     * Builds the row view and clicks it, then returns the next intent the activity started, or
     * null when the tap started none, as for rows 0 and 5.
     */
    private static Intent tap(Activity activity, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theSixEntriesOpenTheirLinksAndTheMailChooser() {
        MainPhoneActivity activity = NewsServerRule.<MainPhoneActivity>launch().get();
        ListView list = openInfo(activity);
        assertEquals(View.VISIBLE, activity.infoView.getVisibility());
        assertEquals(6, list.getAdapter().getCount());
        View summary = list.getAdapter().getView(0, null, list);
        // Row 0 is a summary entry, so its caption is hidden and its details are shown.
        assertEquals(View.GONE, summary.findViewById(R.id.caption).getVisibility());
        assertEquals(View.VISIBLE, summary.findViewById(R.id.details).getVisibility());

        assertNull(tap(activity, list, 0));
        assertEquals("http://soapnews.example/about/", tap(activity, list, 1).getDataString());
        assertEquals(Intent.ACTION_VIEW, tap(activity, list, 2).getAction());
        assertEquals(activity.getString(R.string.info_placeyourads_link), tap(activity, list, 3).getDataString());
        // Row 4 wraps the mail intent in a chooser, so the mail itself is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = tap(activity, list, 4);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"app-contact@newsportal.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("to dev of newsportal.example android app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(tap(activity, list, 5));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void theTabletShowsTheSameEntries() {
        MainTabletActivity activity = NewsServerRule.<MainTabletActivity>launch().get();
        ListView list = openInfo(activity);
        assertEquals(View.VISIBLE, activity.infoView.getVisibility());
        assertEquals(View.GONE, activity.topsView.getVisibility());
        assertEquals(6, list.getAdapter().getCount());
    }
}
