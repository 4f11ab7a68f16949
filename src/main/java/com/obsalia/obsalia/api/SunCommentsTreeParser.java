/*
 * Walks a parsed SOAP reply tree into raw comment records. It takes the first child at each level,
 * going from root to envelope, body, method response and return. Every child of the return element
 * is one comment whose second child holds name/value pairs. Failures are logged and contained, so
 * one bad comment does not drop the rest.
 */
package com.obsalia.obsalia.api;

import android.support.annotation.NonNull;
import android.util.Log;

import com.obsalia.obsalia.data.CommentDataRaw;
import com.obsalia.obsalia.util.SunTypedDictionary;
import com.obsalia.obsalia.util.SunXmlItem;

import java.util.ArrayList;

final class SunCommentsTreeParser {
    @NonNull
    public static ArrayList<CommentDataRaw> parseXmlTree(@NonNull SunXmlItem root) {
        ArrayList<CommentDataRaw> items = new ArrayList<>();

        try {
            // If any level is missing, get(0) throws; the error is logged, and since no comment
            // has been added yet the returned list is empty.
            SunXmlItem envelopeItem = root.getChildren().get(0);
            SunXmlItem bodyItem = envelopeItem.getChildren().get(0);
            SunXmlItem methodResponseItem = bodyItem.getChildren().get(0);
            SunXmlItem returnItem = methodResponseItem.getChildren().get(0);

            for (SunXmlItem commentXmlItem : returnItem.getChildren())
                parseAndPushItem(items, commentXmlItem);
        }
        catch (Exception e) {
            Log.e("sun", String.valueOf(e.getMessage()));
        }

        return items;
    }

    private static void parseAndPushItem(@NonNull ArrayList<CommentDataRaw> items, @NonNull SunXmlItem commentXmlItem) {
        try {
            items.add(parseCommentItem(commentXmlItem));
        }
        catch (Exception e) {
            Log.e("sun", String.valueOf(e.getMessage()));
        }
    }

    @NonNull
    private static CommentDataRaw parseCommentItem(@NonNull SunXmlItem xmlItem) {
        SunTypedDictionary params = new SunTypedDictionary();
        // Index 1 is the child that holds the fields. Each field entry has its name at index 0 and
        // its value at index 1; a shorter entry throws, and the whole comment is skipped.
        SunXmlItem subrootItem = xmlItem.getChildren().get(1);

        for (SunXmlItem paramRoot : subrootItem.getChildren()) {
            SunXmlItem paramNameItem = paramRoot.getChildren().get(0);
            SunXmlItem paramValueItem = paramRoot.getChildren().get(1);

            String paramName = paramNameItem.getValue();
            String paramValue = paramValueItem.getValue();

            params.put(paramName, paramValue);
        }

        final CommentDataRaw data = new CommentDataRaw();
        data.author = params.getStr("users_nick");
        data.rate = params.getInt("rate");
        data.message = params.getStr("formated_message");
        data.sectionLeft = params.getInt("section_left");
        data.sectionLevel = params.getInt("section_level");

        return data;
    }
}
