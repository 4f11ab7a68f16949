/*
 * Fragment kept across configuration changes by setRetainInstance, holding one public value of any
 * type for its host to read back.
 */
package com.obsalia.obsalia;

import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;

@UiThread
public final class RetainDataFragment<T> extends Fragment {
    public T data = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
