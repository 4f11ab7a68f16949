/*
 * Pairs the feed and tops list view-models in one object that MainPhoneActivity keeps in a
 * retained data fragment. Both fields are final and non-null, set once by the constructor, so a
 * recreated activity finds the same two view-models.
 */
package com.obsalia.obsalia;

import android.support.annotation.NonNull;

import com.obsalia.obsalia.loaders.FeedLoader;
import com.obsalia.obsalia.loaders.TopsLoader;

/**
 * Main Activity model.
 * Contains references to data entities that can be retained in rotations.
 */
final class MainActivityModel {
    //---------------------------------------------------------------------------------------------
    @NonNull final NewsListViewModel<FeedLoader> feedListVM;
    @NonNull final NewsListViewModel<TopsLoader> topsListVM;
    //---------------------------------------------------------------------------------------------
    MainActivityModel(@NonNull NewsListViewModel<FeedLoader> feedListVM,
                      @NonNull NewsListViewModel<TopsLoader> topsListVM) {
        this.feedListVM = feedListVM;
        this.topsListVM = topsListVM;
    }
}
