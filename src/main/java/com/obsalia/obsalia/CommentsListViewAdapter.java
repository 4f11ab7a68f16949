/*
 * Feeds a list view with comment rows that are indented by nesting level, plus an optional loader
 * row at the end. getCount adds one position when the loader flag is set. getView shows either the
 * progress bar or the comment data in the same row layout. Callers change the data and the flag
 * through the setters and then call notifyDataSetChanged themselves.
 */
package com.obsalia.obsalia;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsalia.obsalia.data.CommentData;
import com.obsalia.obsalia.util.SunLinkMovementMethod;

import java.util.ArrayList;

final class CommentsListViewAdapter extends BaseAdapter {
    CommentsListViewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself; the change is not shown until the caller notifies the list
     * view.
     */
    public void setData(@NonNull ArrayList<CommentData> newData) {
        data = newData;
    }

    public void setShowLoader(boolean showLoader) {
        this.showLoader = showLoader;
    }

    @Override
    public int getCount() {
        // Example: 3 comments with the loader on give 4 rows, and position 3 is the loader row.
        return data.size() + (this.showLoader ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CommentItemViewHolder holder;

        // A recycled view is reused only if it holds the comment panel; otherwise a new row is
        // inflated and its holder is stored in the tag, so the tag cast below matches.
        View reuseView = null;
        if (convertView != null) {
            View commentPanel = convertView.findViewById(R.id.comment_listitem_panel);
            if (commentPanel != null) {
                reuseView = convertView;
            }
        }

        if (reuseView == null) {
            convertView = inflater.inflate(R.layout.comments_listitem, parent, false);
            holder = new CommentItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommentItemViewHolder) convertView.getTag();
        }

        // Only the last position is the loader row, and only while showLoader is set.
        if (this.showLoader && position == getCount()-1) {
            holder.dataContainer.setVisibility(View.GONE);
            holder.progressBarContainer.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            Context context = holder.panel.getContext();
            Resources res = context.getResources();

            int init_displ = res.getDimensionPixelSize(R.dimen.comment_listitem_paddingleft);
            int displ_per_level = res.getDimensionPixelSize(R.dimen.comment_listitem_padding_per_level);
            int max_level_displ = res.getDimensionPixelSize(R.dimen.comment_listitem_max_padding_for_level);

            CommentData itemData = data.get(position);
            // Level 1 or lower gets no extra indent; deeper levels add one step each, up to a cap.
            // Example with a 10 px step and a 25 px cap: level 3 gives min(20, 25) = 20, and level
            // 5 gives min(40, 25) = 25.
            int displ = Math.min(Math.max(itemData.getSectionLevel() - 1, 0) * displ_per_level, max_level_displ);

            // Only the left padding changes; the top, right and bottom values are copied from the
            // view itself so they are kept.
            holder.panel.setPadding(init_displ + displ,
                    holder.panel.getPaddingTop(),
                    holder.panel.getPaddingRight(),
                    holder.panel.getPaddingBottom());
            holder.text.setText(itemData.getHtml());
            holder.text.setLinksClickable(true);

            // Needed so that links inside the comment HTML respond to taps.
            holder.text.setMovementMethod(SunLinkMovementMethod.getInstance());

            holder.textAuthor.setText(itemData.getAuthor());
            holder.textRating.setText(itemData.getRating());
            holder.textRating.setTextColor(calcRatingTextColor(itemData.getRate(), context));

            // A recycled loader row has its data hidden, so visibility is set back explicitly for
            // comment rows.
            holder.dataContainer.setVisibility(View.VISIBLE);
            holder.progressBarContainer.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Picks one of three colours by the sign of the rating: positive, negative or zero.
     */
    private static int calcRatingTextColor(int rating, Context context) {
        return rating > 0 ? ContextCompat.getColor(context, R.color.comment_listitem_rating_pos) :
                (rating < 0 ? ContextCompat.getColor(context, R.color.comment_listitem_rating_neg) : ContextCompat.getColor(context, R.color.comment_listitem_rating_nil));
    }

    /**
     * Caches the row's child views once per inflated row, so getView skips findViewById when it
     * reuses a row.
     */
    private static class CommentItemViewHolder {
        CommentItemViewHolder(View convertView) {
            panel = convertView.findViewById(R.id.comment_listitem_panel);
            text = convertView.findViewById(R.id.comment_listitem_text);
            textAuthor = convertView.findViewById(R.id.comment_listitem_author);
            textRating = convertView.findViewById(R.id.comment_listitem_rating);
            dataContainer = convertView.findViewById(R.id.comments_listitem_data_container);
            progressBarContainer = convertView.findViewById(R.id.comment_listitem_progress_bar_container);
            progressBar = convertView.findViewById(R.id.comment_listitem_progress_bar);
        }

        @NonNull
        final ViewGroup panel;

        @NonNull
        final TextView text;

        @NonNull
        final TextView textAuthor;

        @NonNull
        final TextView textRating;

        @NonNull
        final ViewGroup  dataContainer;

        @NonNull
        final ViewGroup  progressBarContainer;

        @NonNull
        final ProgressBar progressBar;
    }

    @NonNull
    private ArrayList<CommentData> data = new ArrayList<>();

    private boolean showLoader = false;

    @NonNull
    private final LayoutInflater inflater;
}
