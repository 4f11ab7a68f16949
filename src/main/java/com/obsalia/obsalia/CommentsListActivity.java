/*
 * Shows the comments of one post in a swipe-to-refresh list, and keeps the loading model in a
 * retained fragment so it survives activity recreation. onCreate sets up shared singletons, the
 * toolbar and the list, then finds or creates the fragment that holds CommentsListModel. It then
 * installs an observer that maps each model state onto the list view and adapter. Finally it posts
 * a call to the model's onShow, which either starts the first load or replays the current state. A
 * refresh swipe calls the model's reload.
 */
package com.obsalia.obsalia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obsalia.obsalia.data.CommentData;
import com.obsalia.obsalia.gui.SunSwipeRefreshListView;
import com.obsalia.obsalia.kernel.DeviceInfo;
import com.obsalia.obsalia.kernel.SunImagesDiskCache;
import com.obsalia.obsalia.util.LayoutParamsFactory;
import com.obsalia.obsalia.util.SDKUtil;
import com.obsalia.obsalia.util.SunPostHTMLMakeupman;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@UiThread
public final class CommentsListActivity extends AppCompatActivity {

    public CommentsListActivity() {
    }

    /**
     * Puts the post id into the intent extras under ARG_POST_ID; onCreate reads it back through
     * extractPostIdFromOpenBundle.
     */
    @NonNull
    public static Intent createOpenIntent(@NonNull Activity activity, int postId) {
        Intent intent = new Intent(activity, CommentsListActivity.class);
        Bundle bundle = CommentsListActivity.createOpenBundle(postId);
        intent.putExtras(bundle);
        return intent;
    }

    @NonNull
    private static Bundle createOpenBundle(int postId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_POST_ID, postId);
        return bundle;
    }

    /**
     * Bundle.getInt yields 0 when the key is absent, so an intent not built by createOpenIntent
     * opens post 0.
     */
    private static int extractPostIdFromOpenBundle(@NonNull Bundle bundle) {
        return bundle.getInt(ARG_POST_ID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These singletons are set up on every onCreate, before the adapter and the model can use
        // them.
        SunImagesDiskCache.getInstance().initForCacheDir(getCacheDir());
        SunPostHTMLMakeupman.getInstance().initWithResources(getResources());
        DeviceInfo.getInstance().initWith(getWindowManager().getDefaultDisplay());

        setContentView(R.layout.activity_comments);

        SDKUtil.setStatusBarColor(this, R.color.sun_primary_dark);

        Toolbar toolbar = findViewById(R.id.sun_toolbar);
        // View.setElevation exists only from Lollipop, so older devices skip it; the action bar
        // gets the same elevation of 10 through the support API.
        if (toolbar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(10.0f);
        }
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setElevation(10.0f);
        }

        // Both callbacks read the context through this reference and do nothing once it has been
        // cleared.
        final WeakReference<Context> contextWeak = new WeakReference<>(this);

        listView = new SunSwipeRefreshListView(this, R.layout.comments_listview);
        // The swipe gesture stays disabled until the model reports comments or an error; the
        // observer turns it back on.
        listView.setEnabled(false);
        listView.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2);
        listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Context context = contextWeak.get();
                if (context != null && modelFR != null) {
                    modelFR.data.reload(context);
                }
            }
        });
        listViewAdapter = new CommentsListViewAdapter(this);
        listView.setAdapter(listViewAdapter);

        ViewGroup containerView = findViewById(R.id.container_view);
        if (containerView != null) {
            containerView.addView(listView, LayoutParamsFactory.createMatchParent());
        }

        Bundle bundle = getIntent().getExtras();
        int postId = extractPostIdFromOpenBundle(bundle);

        FragmentManager fm = getSupportFragmentManager();
        try {
            // After recreation the fragment manager returns the fragment added below under the
            // same tag. One whose model is null is removed so that a fresh one is built. A failed
            // cast or lookup is only logged, and the code carries on.
            modelFR = (RetainDataFragment<CommentsListModel>) fm.findFragmentByTag(TAG_MODEL_FRAGMENT);
            if (modelFR != null) {
                if (modelFR.data == null) {
                    fm.beginTransaction().remove(modelFR).commit();
                    modelFR = null;
                }
            }
        } catch (Exception ex) {
            Log.e("sun", ex.getMessage());
        }

        // The model is created only when no usable fragment survived, so a rotation keeps the
        // loaded comments and any load still running.
        if (modelFR == null) {
            modelFR = new RetainDataFragment<>();
            modelFR.data = new CommentsListModel(postId, getResources());
            fm.beginTransaction().add(modelFR, TAG_MODEL_FRAGMENT).commit();
        }

        // Each instance, a recreated one too, gives the model an observer that pushes each state
        // into this instance's list view and adapter.
        modelFR.data.observer = new CommentsListModel.Observer() {
            @Override
            public void onShowComments(@NonNull ArrayList<CommentData> comments) {
                // Comments arrived: re-enable swiping, stop the spinner, and replace the rows with
                // no trailing loader row.
                listView.setEnabled(true);
                listView.setRefreshing(false);
                listViewAdapter.setData(comments);
                listViewAdapter.setShowLoader(false);
                listViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onShowLoader() {
                // Loading: block swiping, show the spinner, and show an empty list with only the
                // loader row.
                listView.setEnabled(false);
                listView.setRefreshing(true);
                listViewAdapter.setData(new ArrayList<CommentData>());
                listViewAdapter.setShowLoader(true);
                listViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onShowError(@NonNull String errorMessage) {
                // On error the rows already shown stay in place; only the spinner stops and a
                // toast shows the message.
                listView.setEnabled(true);
                listView.setRefreshing(false);
                showToast(errorMessage);
            }
        };

        // Posting delays onShow until after onCreate returns. The observer is already set by then,
        // so the first state reaches this instance's views.
        if (listView != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    Context ctx = contextWeak.get();
                    if (ctx != null && modelFR != null) {
                        modelFR.data.onShow(ctx);
                    }
                }
            });
        }
    }

    void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private static final String ARG_POST_ID = "arg_post_id";
    private static final String TAG_MODEL_FRAGMENT = "sun_comments_fragment_model";

    /**
     * This instance's views read model state only through the observer assigned in onCreate.
     */
    RetainDataFragment<CommentsListModel> modelFR = null;

    SunSwipeRefreshListView listView = null;
    CommentsListViewAdapter listViewAdapter = null;
}
