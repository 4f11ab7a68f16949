/*
 * Holds immutable row data for one news list entry: post id, comment count, rating, caption and
 * date, filled from NewsItemData by NewsListUtils.
 */
package com.obsalia.obsalia;

import android.support.annotation.NonNull;

final class NewsListItemVM {
	final int postId;
	final int commentsCount;
	final int rating;

	@NonNull
	final String caption;

	@NonNull
	final String date;

	NewsListItemVM(
			int postId,
			int commentsCount,
			int rating,
			@NonNull String caption,
			@NonNull String date
	) {
		this.postId = postId;
		this.commentsCount = commentsCount;
		this.rating = rating;
		this.caption = caption;
		this.date = date;
	}
}
