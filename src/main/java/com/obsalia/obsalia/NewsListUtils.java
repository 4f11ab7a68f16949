/*
 * Maps each NewsItemData to a NewsListItemVM row, keeping order and count, and makes shallow
 * copies of item lists.
 */
package com.obsalia.obsalia;

import android.support.annotation.NonNull;

import com.obsalia.obsalia.data.NewsItemData;

import java.util.ArrayList;

final class NewsListUtils {
	@NonNull
	static ArrayList<NewsListItemVM> createItemsVMs(@NonNull ArrayList<NewsItemData> newsItems) {
		int vmsCount = newsItems.size();
		ArrayList<NewsListItemVM> vms = new ArrayList<>(vmsCount);
		for (NewsItemData item : newsItems) {
			vms.add(
					new NewsListItemVM(
							item.postId,
							item.commentsCount,
							item.rate,
							item.title,
							item.pubdate
					)
			);
		}
		return vms;
	}

	@NonNull
	static ArrayList<NewsItemData> cloneNewsItemsData(@NonNull ArrayList<NewsItemData> items) {
		// Only the list is new; both lists hold the same NewsItemData objects.
		return new ArrayList<>(items);
	}
}
