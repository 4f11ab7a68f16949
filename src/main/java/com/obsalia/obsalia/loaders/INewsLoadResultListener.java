/*
 * Receives the converted news list. AbstractNewsLoader calls it on the main thread once for each
 * delivered load.
 */
package com.obsalia.obsalia.loaders;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.obsalia.obsalia.data.NewsItemData;

import java.util.ArrayList;

@MainThread
public interface INewsLoadResultListener {
    void onLoaded (@NonNull final ArrayList<NewsItemData> newsItems);
}
