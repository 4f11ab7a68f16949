/*
 * Turns NewsListItemVM rows into news_listitem views, marks the selected row and loads each row's
 * icon. A row view is reused through its tagged holder unless it was built for another
 * orientation. Icons come from a memory cache or from an async task. Tasks are tracked per icon
 * view's hashCode, so rebinding a recycled view cancels its stale load, and a result sets the
 * image only if its task is still the current one.
 */
package com.obsalia.obsalia;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalia.obsalia.gui.SunBitmapLoaderAsyncTask;
import com.obsalia.obsalia.kernel.SunImagesMemCache;
import com.obsalia.obsalia.util.IconUrlBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.TreeMap;

final class NewsListViewAdapter extends BaseAdapter {
	/**
	 * 5 * 1024 * 1024 = 5242880, the size passed to the memory cache constructor.
	 */
	private static final int BITMAPS_MEM_CACHE_SIZE = 5 * 1024 * 1024;

	private static class NewsItemViewHolder {
		@NonNull
		final ImageView icon;

		@NonNull
		final TextView textTitle;

		@NonNull
		final TextView textDate;

		@NonNull
		final TextView textCommentsCount;

		@NonNull
		final TextView textRating;

		/**
		 * Null when the inflated row has no view with this id; getView checks before use.
		 */
		@Nullable
		final ViewGroup dateRatingCommentsPanel;

		@Nullable
		final ViewGroup tabletPanelIconRateDate;

		@NonNull
		final ViewGroup rootPanel;

		NewsItemViewHolder(View convertView) {
			this.icon = convertView.findViewById(R.id.news_listitem_icon);
			this.textTitle = convertView.findViewById(R.id.news_listitem_title);
			this.textDate = convertView.findViewById(R.id.news_listitem_date_text);
			this.textCommentsCount = convertView.findViewById(R.id.news_listitem_comments_count_text);
			this.textRating = convertView.findViewById(R.id.news_listitem_rating_text);
			this.dateRatingCommentsPanel = convertView.findViewById(R.id.news_listitem_panel_date_rating_comments);
			this.tabletPanelIconRateDate = convertView.findViewById(R.id.news_listitem_tablet_panel_icon_rate_date);
			this.rootPanel = convertView.findViewById(R.id.news_listitem_root_panel);
		}
	}

	/**
	 * Records the orientation a row was inflated for, so getView can tell whether a recycled view
	 * still fits.
	 */
	private static class NewsItemHolder {
		final NewsItemViewHolder viewHolder;
		int orientation = -1;

		NewsItemHolder(@NonNull View convertView, int orientation) {
			this.viewHolder = new NewsItemViewHolder(convertView);
			this.orientation = orientation;
		}
	}

	@NonNull
	private ArrayList<NewsListItemVM> itemVMs = new ArrayList<>();

	private int orientation = -1;
	/**
	 * -1 matches no row, since adapter positions start at 0.
	 */
	private int selectedItemPosition = -1;

	@NonNull
	private final LayoutInflater inflater;

	@NonNull
	final SunImagesMemCache bitmapsMemCache = new SunImagesMemCache(NewsListViewAdapter.BITMAPS_MEM_CACHE_SIZE);

	/**
	 * Holds at most one pending load per icon-view key; entries are removed on cancel or when the
	 * current task finishes.
	 */
	@NonNull
	final TreeMap<Integer, SunBitmapLoaderAsyncTask> imgViewCodeToTaskMap = new TreeMap<>();

	NewsListViewAdapter(@NonNull Context context) {
		this.inflater = LayoutInflater.from(context);
		this.orientation = context.getResources().getConfiguration().orientation;
	}

	public void setData(@NonNull ArrayList<NewsListItemVM> itemVMs) {
		// The list is kept as given; callers must call notifyDataSetChanged afterwards.
		this.itemVMs = itemVMs;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setSelectedItemPosition(int position) {
		this.selectedItemPosition = position;
	}

	@Override
	public int getCount() {
		return this.itemVMs.size();
	}

	@Override
	public Object getItem(int position) {
		return this.itemVMs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay tied to an item when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final NewsListItemVM itemVM = this.itemVMs.get(position);

        NewsItemHolder holder;
        if (convertView == null) {
        	convertView = this.inflater.inflate(R.layout.news_listitem, parent, false);
        	holder = new NewsItemHolder(convertView, this.orientation);
        	convertView.setTag(holder);
        }
        else {
            holder = (NewsItemHolder)convertView.getTag();
            // Example: a row inflated in portrait and recycled after a turn to landscape has an
            // orientation unequal to this.orientation, so it is discarded and a new one inflated.
            if (this.orientation != holder.orientation) {
            	convertView = this.inflater.inflate(R.layout.news_listitem, parent, false);
            	holder = new NewsItemHolder(convertView, this.orientation);
            	convertView.setTag(holder);
            }
        }

        this.setupOrLoadIcon(holder, itemVM);

        // NewsListView sets this position after subtracting the header, so it indexes itemVMs
        // directly.
        if (position == this.selectedItemPosition) {
    		holder.viewHolder.rootPanel.setBackgroundResource(R.drawable.news_listitem_background_news_selected);
        }
        else {
    		holder.viewHolder.rootPanel.setBackgroundResource(R.drawable.news_listitem_background_news);
        }

        // The optional panels are forced visible on every bind, whatever state a recycled view
        // had.
        if (holder.viewHolder.dateRatingCommentsPanel != null) {
        	holder.viewHolder.dateRatingCommentsPanel.setVisibility(View.VISIBLE);
        }

        if (holder.viewHolder.tabletPanelIconRateDate != null) {
        	holder.viewHolder.tabletPanelIconRateDate.setVisibility(View.VISIBLE);
        }

        holder.viewHolder.textTitle.setText(itemVM.caption);
        holder.viewHolder.textDate.setText(itemVM.date);
        holder.viewHolder.textCommentsCount.setText(String.valueOf(itemVM.commentsCount));
        holder.viewHolder.textRating.setText(String.valueOf(itemVM.rating));

    	convertView.requestLayout();

	    return convertView;
	}

	private void setupOrLoadIcon(@NonNull NewsItemHolder holder, @NonNull NewsListItemVM itemVM) {
    	// A recycled view keeps the same key, so binding it to a new item finds the task still
    	// loading for its old item.
    	final Integer iconCode = holder.viewHolder.icon.hashCode();
        ViewGroup.LayoutParams iconLayoutParams = holder.viewHolder.icon.getLayoutParams();
        // The URL depends on the post id and the icon's layout width and height; a null URL skips
        // all icon handling for this row.
        String iconUrl = IconUrlBuilder.build(itemVM.postId, iconLayoutParams.width, iconLayoutParams.height);
        if (iconUrl != null) {
        	SunBitmapLoaderAsyncTask prevTask = this.imgViewCodeToTaskMap.get(iconCode);
        	if (prevTask != null) {
        		// Any earlier load for this view is for another item, whether or not this one comes
        		// from the memory cache; cancel it and drop its entry.
        		prevTask.cancel(true);
        		this.imgViewCodeToTaskMap.remove(iconCode);
        	}
        	Bitmap bitmapFromMemCache = this.bitmapsMemCache.get(iconUrl);
        	if (bitmapFromMemCache != null) {
        		holder.viewHolder.icon.setImageBitmap(bitmapFromMemCache);
        	}
        	else {
        		// The old bitmap is cleared first, so a recycled view does not show another item's
        		// icon while loading.
        		holder.viewHolder.icon.setImageBitmap(null);

        		SunBitmapLoaderAsyncTask bitmapLoaderTask = new SunBitmapLoaderAsyncTask(
        				iconUrl,
        				holder.viewHolder.icon,
        				new SunBitmapLoaderAsyncTask.ResultListener() {
        					@Override
							public void onLoaded(@Nullable Bitmap bitmap, @NonNull String imgUrl, @NonNull WeakReference<ImageView> imgViewWeak, @NonNull SunBitmapLoaderAsyncTask task) {
        				    	// A later bind may have replaced this task in the map, so the map
        				    	// is checked before the view is touched.
        				    	SunBitmapLoaderAsyncTask currentTaskForIcon = NewsListViewAdapter.this.imgViewCodeToTaskMap.get(iconCode);
        				    	boolean isThisTaskIsCurrent = currentTaskForIcon.equals(task);

        				    	if (bitmap != null) {
        				    		// A bitmap is cached under its URL even when its task is
        				    		// stale, so a later bind of that item hits the cache.
        				    		NewsListViewAdapter.this.bitmapsMemCache.put(imgUrl, bitmap);
        				    		ImageView imageView = imgViewWeak.get();
        				    		if (imageView != null && isThisTaskIsCurrent) {
        				    			imageView.setImageBitmap(bitmap);
        				    		}
        				    	}

        				    	// Only the current task removes the entry, so a stale callback
        				    	// never drops a newer task's entry.
        				    	if (isThisTaskIsCurrent) {
        				    		NewsListViewAdapter.this.imgViewCodeToTaskMap.remove(iconCode);
        				    	}
							}
        				}
        		);
        		// The task is registered before it starts, so its callback can find itself in the
        		// map.
        		this.imgViewCodeToTaskMap.put(iconCode, bitmapLoaderTask);
        		bitmapLoaderTask.execute();
        	}
        }
	}
}
