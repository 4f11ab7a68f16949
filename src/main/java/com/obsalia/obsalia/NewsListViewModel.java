/*
 * Holds one news list and its loader, and passes load results to an observer that can be replaced.
 * load starts the loader only when it is idle. Results reach onLoaderFinished, which replaces the
 * items with a non-empty result or reports failure. The items list object stays the same for the
 * model's whole life, and getNewsItems returns it directly.
 */
package com.obsalia.obsalia;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.obsalia.obsalia.data.NewsItemData;
import com.obsalia.obsalia.loaders.AbstractNewsLoader;
import com.obsalia.obsalia.loaders.INewsLoadResultListener;

import java.util.ArrayList;

@UiThread
class NewsListViewModel<NewsLoader extends AbstractNewsLoader> {
	@NonNull
	private NewsListViewModelObserver observer;

	@NonNull
	private final ArrayList<NewsItemData> items;

	@NonNull
	private final NewsLoader loader;

	NewsListViewModel(@NonNull NewsListViewModelObserver observer, @NonNull NewsLoader loader) {
		this.observer = observer;
		this.items = new ArrayList<>();
		this.loader = loader;

		this.loader.setLoadingResultListener(new INewsLoadResultListener() {
			@Override
			public void onLoaded(@NonNull ArrayList<NewsItemData> items) {
				NewsListViewModel.this.onLoaderFinished(items);
			}
		});
	}

	/**
	 * A recreated activity hands in the observer of its own views, which then get the items held so
	 * far.
	 */
	void setObserver(@NonNull NewsListViewModelObserver observer) {
		this.observer = observer;
		if (!this.items.isEmpty()) {
			this.observer.onLoadSucceed();
		}
	}

	void load(@NonNull Context context) {
		// Calls made while a load is running do nothing and send no second onLoadStarted.
		if (!this.loader.isLoading()) {
			this.loader.load(context);
			this.observer.onLoadStarted();
		}
	}

	@NonNull
	ArrayList<NewsItemData> getNewsItems() {
		return this.items;
	}

	void onLoaderFinished(@NonNull ArrayList<NewsItemData> loadedItems) {
		// An empty result counts as failure and leaves the earlier items in place.
		if (!loadedItems.isEmpty()) {
			this.items.clear();
			this.items.addAll(loadedItems);
			this.observer.onLoadSucceed();
		}
		else {
			this.observer.onLoadFailed();
		}
	}
}
