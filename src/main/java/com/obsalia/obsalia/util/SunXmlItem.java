package com.obsalia.obsalia.util;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * One element of the tree SunXmlParser builds: its child elements in document order and its text.
 */
public final class SunXmlItem {

    @NonNull
    private final ArrayList<SunXmlItem> children = new ArrayList<>();

    @NonNull
    private String value = "";

    public void addChildItem(@NonNull final SunXmlItem child) {
        children.add(child);
    }

    @NonNull
    public ArrayList<SunXmlItem> getChildren() {
        return children;
    }

    public void setValue(@NonNull final String value) {
        this.value = value;
    }

    @NonNull
    public String getValue() {
        return value;
    }
}
