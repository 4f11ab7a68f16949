package com.obsalia.obsalia;

import android.support.annotation.NonNull;

import com.obsalia.obsalia.data.NewsItemData;

import java.util.ArrayList;

/**
 * Methods a view implements to receive refresh state and the news list.
 */
public interface INewsPresenterView {
    void startVisualRefreshing();
    void finalizeVisualRefreshing();
    void setNews(@NonNull ArrayList<NewsItemData> newsList);
}
