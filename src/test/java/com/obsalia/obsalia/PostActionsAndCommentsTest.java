/*
 * Covers what a shown post offers: the toolbar's share, copy and comments actions, and the
 * comments screen with its threading, ratings, links and images, its refresh and error handling,
 * and its retention across recreation. It also covers a request body containing non-ASCII text and
 * a comments load whose screen has been collected. Each test starts from the phone main screen
 * with the top news loaded. openComments taps post 101 and follows its comments action into a
 * CommentsListActivity built from the intent that was started.
 */
package com.obsalia.obsalia;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalia.obsalia.api.SunSOAPDataBuilder;
import com.obsalia.obsalia.api.SunSOAPFields;
import com.obsalia.obsalia.api.SunSOAPSpecification;
import com.obsalia.obsalia.loaders.CommentsLoader;
import com.obsalia.obsalia.network.NetworkRequestsSender;
import com.obsalia.obsalia.util.SunLinkMovementMethod;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostActionsAndCommentsTest {
    @Rule
    public NewsServerRule stub = new NewsServerRule();

    private MainPhoneActivity main;
    private ListView tops;

    @Before
    public void startApp() throws Exception {
        main = NewsServerRule.<MainPhoneActivity>launch().get();
        tops = NewsServerRule.loadedList(main.topsView);
    }

    /**
     * Runs the looper for 100 ms before reading the toolbar menu so that pending menu updates have
     * been applied.
     */
    private Menu toolbarMenu() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((Toolbar) main.findViewById(R.id.sun_toolbar)).getMenu();
    }

    /**
     * An item counts as shown only if the menu has it and it is visible.
     */
    private static boolean shown(Menu menu, int id) {
        return menu.findItem(id) != null && menu.findItem(id).isVisible();
    }

    @Test
    public void theMenuShowsThePostActionsOfTheShownPostOnly() {
        Menu menu = toolbarMenu();
        // Before any post is open no post action is visible. Post 103 offers share and copy but no
        // comments action, while post 101 offers comments as well.
        assertFalse(shown(menu, R.id.action_share) || shown(menu, R.id.action_copy) || shown(menu, R.id.action_show_comments));

        tops.performItemClick(tops.getChildAt(3), 3, 3);
        menu = toolbarMenu();
        assertTrue(shown(menu, R.id.action_share) && shown(menu, R.id.action_copy));
        assertFalse(shown(menu, R.id.action_show_comments));

        // Back closes the pager before the next row is tapped.
        main.onBackPressed();
        tops.performItemClick(tops.getChildAt(1), 1, 1);
        assertTrue(shown(toolbarMenu(), R.id.action_show_comments));
    }

    @Test
    public void shareAndCopyHandOnThePostUrl() {
        tops.performItemClick(tops.getChildAt(2), 2, 2);
        // Share wraps an ACTION_SEND in a chooser, with the post link as text and its title as
        // subject. Copy puts the same link on the clipboard and shows a toast.
        main.onOptionsItemSelected(toolbarMenu().findItem(R.id.action_share));
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://soapnews.example/blogs/102/", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Local team wins the cup after a long final", send.getStringExtra(Intent.EXTRA_SUBJECT));

        main.onOptionsItemSelected(toolbarMenu().findItem(R.id.action_copy));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://soapnews.example/blogs/102/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Child 1 is post 101, which has a comments action. The started intent is passed to a new
     * controller because Robolectric only records started activities.
     */
    private ActivityController<CommentsListActivity> openComments() {
        tops.performItemClick(tops.getChildAt(1), 1, 1);
        main.onOptionsItemSelected(toolbarMenu().findItem(R.id.action_show_comments));
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CommentsListActivity.class, open).setup();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void commentsShowInThreadOrderIndentedRatedAndWithTheirLinksAndImages() throws Exception {
        final CommentsListActivity comments = openComments().get();
        // Right after start the adapter holds one item while the load runs; it holds five once the
        // comments have arrived.
        assertEquals(1, comments.listViewAdapter.getCount());
        assertTrue(comments.listView.isRefreshing());
        NewsServerRule.idleUntil(() -> comments.listViewAdapter.getCount() == 5);
        ListView list = NewsServerRule.firstList(comments.listView);

        // Expected values for each row in display order. boris, at the top-level indent of 8,
        // comes after the nested replies. A rating shows its sign and a space, an empty rating
        // takes the nil colour, and the left padding grows with depth.
        String[] authors = {"anna", "clara", "dmitry", "erin", "boris"};
        String[] ratings = {"+ 3", "", "+ 5", "+ 2", "- 2"};
        int[] colours = {R.color.comment_listitem_rating_pos, R.color.comment_listitem_rating_nil,
                R.color.comment_listitem_rating_pos, R.color.comment_listitem_rating_pos, R.color.comment_listitem_rating_neg};
        int[] indents = {8, 16, 24, 28, 8};
        for (int i = 0; i < authors.length; i++) {
            View row = comments.listViewAdapter.getView(i, null, list);
            assertEquals(authors[i], text(row, R.id.comment_listitem_author));
            assertEquals(ratings[i], text(row, R.id.comment_listitem_rating));
            assertEquals(ContextCompat.getColor(comments, colours[i]),
                    ((TextView) row.findViewById(R.id.comment_listitem_rating)).getCurrentTextColor());
            assertEquals(indents[i], row.findViewById(R.id.comment_listitem_panel).getPaddingLeft());
        }

        // Row 1's text has its quotation marks removed and carries a link span and an image span.
        // It uses the app's link movement method, and its image is scaled to the maximum comment
        // image width.
        TextView quote = comments.listViewAdapter.getView(1, null, list).findViewById(R.id.comment_listitem_text);
        assertTrue(quote.getText().toString().startsWith("We waited ten years."));
        assertFalse(quote.getText().toString().contains("\""));
        assertTrue(quote.getMovementMethod() instanceof SunLinkMovementMethod);
        Spanned spanned = (Spanned) quote.getText();
        assertEquals("http://soapnews.example/photos/", spanned.getSpans(0, spanned.length(), URLSpan.class)[0].getURL());
        ImageSpan image = spanned.getSpans(0, spanned.length(), ImageSpan.class)[0];
        assertEquals(comments.getResources().getDimensionPixelSize(R.dimen.comment_listitem_max_img_width),
                image.getDrawable().getBounds().width());
    }

    @Test
    public void pullToRefreshReloadsAndAFailureShowsTheErrorToast() throws Exception {
        final CommentsListActivity comments = openComments().get();
        NewsServerRule.idleUntil(() -> comments.listViewAdapter.getCount() == 5);
        // Refresh listener read from SwipeRefreshLayout's private field and called directly.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(comments.listView, "mListener");
        int requests = stub.server.soapRequests.get();
        pull.onRefresh();
        // A refresh sends exactly one request and leaves five comments. With the server stopped,
        // the load must end with the error toast and a list that is enabled and not refreshing.
        NewsServerRule.idleUntil(() -> stub.server.soapRequests.get() == requests + 1 && !comments.modelFR.data.isLoading());
        assertEquals(5, comments.listViewAdapter.getCount());

        stub.server.stop();
        pull.onRefresh();
        NewsServerRule.idleUntil(() -> !comments.modelFR.data.isLoading());
        assertEquals("Cannot get data from the server", ShadowToast.getTextOfLatestToast());
        assertTrue(comments.listView.isEnabled());
        assertFalse(comments.listView.isRefreshing());
    }

    @Test
    public void aRecreatedScreenShowsTheRetainedCommentsWithoutANewRequest() throws Exception {
        ActivityController<CommentsListActivity> controller = openComments();
        final CommentsListActivity first = controller.get();
        NewsServerRule.idleUntil(() -> first.listViewAdapter.getCount() == 5);
        int requests = stub.server.soapRequests.get();

        controller.recreate();
        CommentsListActivity second = controller.get();
        NewsServerRule.idleUntil(() -> true);
        assertNotSame(first, second);
        assertEquals(5, second.listViewAdapter.getCount());
        assertEquals("anna", ((com.obsalia.obsalia.data.CommentData) second.listViewAdapter.getItem(0)).getAuthor());
        assertEquals(requests, stub.server.soapRequests.get());
    }

    /**
     * A comment holding a non-ASCII character is spliced into the SOAP body, and the reply must
     * still contain post 101's comments.
     */
    @Test
    public void aRequestBodyWithNonAsciiTextReachesTheServerWhole() {
        SunSOAPDataBuilder builder = new SunSOAPDataBuilder(SunSOAPSpecification.METHOD_NAME_GET_COMMENTS);
        builder.SetParameter(SunSOAPFields.ID, 101);
        String xml = builder.buildData().replace("<SOAP-ENV:Body>", "<SOAP-ENV:Body><!-- Caf\u00e9 -->");
        String response = NetworkRequestsSender.sendXMLPostRequestSync(SunSOAPSpecification.API_ADDRESS, xml,
                Collections.singletonMap("SOAPAction", SunSOAPSpecification.getActionNameGetComments()));
        assertNotNull(response);
        assertTrue(response.contains("anna"));
    }

    /**
     * The context is created in a separate method so no local in the test keeps it reachable; only
     * the weak reference is returned.
     */
    private static WeakReference<Context> reloadForAScreenThatGoes(CommentsLoader loader) {
        Context screen = new ContextWrapper(RuntimeEnvironment.getApplication());
        loader.reload(screen);
        return new WeakReference<>(screen);
    }

    @Test
    public void aCommentsLoadWhoseScreenWentAwayLetsALaterReloadStart() throws Exception {
        // The proxy port points at a socket that accepts the request and never answers, so the
        // load stays open while garbage collection runs until the screen context is gone. Once the
        // socket closes the load must end, so a later reload is not blocked. The rule's after step
        // restores the proxy port changed here.
        final CommentsLoader loader = new CommentsLoader(101, new CommentsLoader.Options(), (rc, comments) -> { });
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            WeakReference<Context> screen = reloadForAScreenThatGoes(loader);
            try (Socket request = silent.accept()) {
                for (int i = 0; i < 100 && screen.get() != null; i++) {
                    System.gc();
                    Thread.sleep(10);
                }
                assertNull(screen.get());
            }
        }
        NewsServerRule.idleUntil(() -> !loader.isLoading());
    }
}
