/*
 * Receives a NewsListViewModel's callbacks for load start, success and failure.
 */
package com.obsalia.obsalia;

import android.support.annotation.UiThread;

@UiThread
interface NewsListViewModelObserver {
	void onLoadStarted();
	void onLoadSucceed();
	void onLoadFailed();
}
