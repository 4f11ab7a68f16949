/*
 * Shows news as a swipe-to-refresh list with a load proposal panel (button and text), and reports
 * refresh requests and taps to an Observer. setNews stores the items and rebuilds the adapter's
 * rows from them through NewsListUtils. A tapped row is mapped back to an index in items by post
 * id. startVisualRefreshing and finalizeVisualRefreshing turn the spinner on and off and hide or
 * show the proposal while a load runs.
 */
package com.obsalia.obsalia;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obsalia.obsalia.data.NewsItemData;
import com.obsalia.obsalia.gui.SunSwipeRefreshListView;
import com.obsalia.obsalia.util.LayoutParamsFactory;

import java.util.ArrayList;

@UiThread
public final class NewsListView extends FrameLayout implements INewsPresenterView {
	public interface Observer {
		void onRequestToRefresh();
		void onNewsItemClicked(int position);
	}

	@NonNull
	ArrayList<NewsItemData> items = new ArrayList<>();

	@NonNull
	final ViewGroup loadProposalView;

	@NonNull
	final FloatingActionButton loadButton;

	@NonNull
	final TextView loadTextView;

	@NonNull
	final NewsListViewAdapter listViewAdapter;

	@NonNull
	final SunSwipeRefreshListView listView;

	public NewsListView(@NonNull Context context) {
		super(context);
		// Every call throws; only the constructor that takes an Observer builds the view.
		throw new RuntimeException("Unexpected NewsListView constructor call");
	}

	public NewsListView(@NonNull Context context, @NonNull final Observer observer) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);

		// The proposal is inflated against this view for its layout params but not attached; it is
		// passed into the list view below.
		this.loadProposalView = (ViewGroup)inflater.inflate(R.layout.news_load_proposal, this, false);
		this.loadButton = this.loadProposalView.findViewById(R.id.news_load_proposal_button);
		this.loadButton.setRippleColor(ContextCompat.getColor(context, R.color.sun_primary_dark));
		// The button and the swipe gesture both end in onRequestToRefresh, so a load has two ways
		// in.
		this.loadButton.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						observer.onRequestToRefresh();
					}
				}
		);
		this.loadTextView = this.loadProposalView.findViewById(R.id.news_load_proposal_text);

		this.listViewAdapter = new NewsListViewAdapter(context);

		this.listView = new SunSwipeRefreshListView(context, R.layout.news_list, this.loadProposalView, R.layout.news_list_footer, R.layout.news_list_header);
		this.listView.setAdapter(this.listViewAdapter);
		this.listView.setEnabled(true);
		this.listView.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						observer.onRequestToRefresh();
					}
				}
		);
		this.listView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						NewsListViewAdapter adapter = NewsListView.this.listViewAdapter;
						// the list has a header view in front of the adapter items
						position--;
						adapter.setSelectedItemPosition(position);
						adapter.notifyDataSetChanged();
						NewsListItemVM itemVM = (NewsListItemVM)adapter.getItem(position);
						// The row's post id is looked up in items instead of using the row
						// position. With duplicate ids the first match wins, and a missing id
						// gives -1, so the observer is not called.
						int index = NewsListView.this.findNewsItemIndexByPostId(itemVM.postId);
						if (index >= 0) {
							observer.onNewsItemClicked(index);
						}
					}
				}
		);
		this.listView.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2);
		this.addView(this.listView, LayoutParamsFactory.createMatchParent());

		// At construction items is empty, so the adapter starts with zero rows.
		this.reloadContent();
	}

	public void onOrientationChanged(int orientation) {
		// The adapter re-inflates any recycled row that was built for the other orientation.
		this.listViewAdapter.setOrientation(orientation);
		this.listViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void startVisualRefreshing() {
		this.listView.setRefreshing(true);
		this.loadTextView.setVisibility(GONE);
		this.loadButton.setVisibility(GONE);
	}

	@Override
	public void finalizeVisualRefreshing() {
		this.listView.setRefreshing(false);
		this.loadTextView.setVisibility(VISIBLE);
		this.loadButton.setVisibility(VISIBLE);
	}

	@Override
	public void setNews(@NonNull ArrayList<NewsItemData> news) {
		// The caller's list is kept as is, not copied. With no items, swipe-to-refresh is off and
		// only the load button starts a load. A new list drops the mark of the row tapped before.
		this.items = news;
		this.listViewAdapter.setSelectedItemPosition(-1);
		this.listView.setEnabled(!this.items.isEmpty());
		this.reloadContent();
	}

	private void reloadContent() {
		ArrayList<NewsListItemVM> vms = NewsListUtils.createItemsVMs(this.items);
		this.listViewAdapter.setData(vms);
		this.listViewAdapter.notifyDataSetChanged();
	}

	int findNewsItemIndexByPostId(int postId) {
		// Scans linearly and returns the first index whose postId matches, or -1.
		ArrayList<NewsItemData> items = this.items;
		for (int i = 0, count = items.size(); i < count; i++) {
			NewsItemData itemData = items.get(i);
			if (itemData.postId == postId) {
				return i;
			}
		}
		return -1;
	}
}
