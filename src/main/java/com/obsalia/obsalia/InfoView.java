/*
 * Builds an info screen as a frame layout that hosts a list of fixed items taken from string
 * resources. Tapping a row calls that item's run method. Some items override run to open a link in
 * a browser or to compose a mail; the rest keep InfoItemData's own run. openUrl and sendMail catch
 * and log any failure to start an activity.
 */
package com.obsalia.obsalia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obsalia.obsalia.data.InfoItemData;

public final class InfoView extends FrameLayout {
    InfoView(Context context) {
        super(context);

        final InfoItemData[] items = newInfoItemsData();

        // Inflated without attaching, then added below with match-parent size so the list fills
        // the frame.
        listView = (ListView) LayoutInflater.from(context).inflate(R.layout.fragment_info, this, false);
        listView.setAdapter(new InfoListViewAdapter(context, items));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItem returns the array element, so this cast always matches.
                InfoItemData infoItemData = (InfoItemData) listView.getAdapter().getItem(position);
                infoItemData.run();
            }
        });

        addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The array order is the row order on screen.
     */
    private InfoItemData[] newInfoItemsData() {
        final Context context = getContext();

        return new InfoItemData[] {
            new InfoItemData(
                context.getString(R.string.info_appsummary_caption),
                context.getString(R.string.info_appsummary_details)
            ),
            new InfoItemData(
                context.getString(R.string.info_aboutproject_caption),
                context.getString(R.string.info_aboutproject_details)
            ) {
                @Override
                public void run() {
                    // The context is read from the view at tap time, not captured when the list is
                    // built.
                    Context context = getContext();
                    if (context != null) {
                        openUrl(context.getString(R.string.info_aboutproject_link));
                    }
                }
            },
            new InfoItemData(
                context.getString(R.string.info_smiaboutus_caption),
                context.getString(R.string.info_smiaboutus_details)
            ) {
                @Override
                public void run() {
                    Context context = getContext();
                    if (context != null) {
                        openUrl(context.getString(R.string.info_smiaboutus_link));
                    }
                }
            },
            new InfoItemData(
                context.getString(R.string.info_placeyourads_caption),
                context.getString(R.string.info_placeyourads_details)
            ) {
                @Override
                public void run() {
                    Context context = getContext();
                    if (context != null) {
                        openUrl(context.getString(R.string.info_placeyourads_link));
                    }
                }
            },
            new InfoItemData(
                context.getString(R.string.info_writetodevs_caption),
                context.getString(R.string.info_writetodevs_details)
            ) {
                @Override
                public void run() {
                    sendMail();
                }
            },
            new InfoItemData(
                context.getString(R.string.info_contributors_caption),
                context.getString(R.string.info_contributors_details)
            )
        };
    }

    /**
     * Opens the URL with an ACTION_VIEW intent. Any exception, such as no installed app able to
     * handle it, is logged under the tag "sun" and the tap does nothing.
     */
    void openUrl(@NonNull String url) {
        try {
            Context context = getContext();
            Uri uri = Uri.parse(url);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(browserIntent);
        } catch(Exception ex) {
            Log.e("sun", ex.getMessage());
        }
    }

    /**
     * Builds a send intent with a fixed recipient and subject and an empty body. It shows it
     * through a chooser so the user picks the app, and logs any failure the same way as openUrl.
     */
    void sendMail() {
        try {
            Context context = getContext();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setData(Uri.parse("mailto:"));
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"app-contact@newsportal.example"});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "to dev of newsportal.example android app");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "");
            context.startActivity(Intent.createChooser(sendIntent, "Send mail"));
        } catch(Exception ex) {
            Log.e("sun", ex.getMessage());
        }
    }

    @NonNull
    final ListView listView;
}
