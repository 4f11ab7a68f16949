/*
 * Walks a parsed SOAP reply tree into raw news items. It descends from root to envelope, body,
 * method response and return by first child. Each child of the return element is read as one item
 * whose second child holds name/value field pairs. From the add date, or from the edit date when
 * the add date is empty, it builds a publication timestamp and a short day-and-month label. One
 * date format instance serves all items of a call, and errors are logged: a bad item is skipped
 * and the others are kept.
 */
package com.obsalia.obsalia.api;

import android.support.annotation.NonNull;
import android.util.Log;

import com.obsalia.obsalia.data.NewsItemDataRaw;
import com.obsalia.obsalia.util.SunTypedDictionary;
import com.obsalia.obsalia.util.SunXmlItem;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

final class SunNewsListTreeParser {
    @NonNull
    public static ArrayList<NewsItemDataRaw> parseXmlTree(@NonNull SunXmlItem root) {
        ArrayList<NewsItemDataRaw> items = new ArrayList<>();

        try {
            final SunXmlItem envelopeItem = root.getChildren().get(0);
            final SunXmlItem bodyItem = envelopeItem.getChildren().get(0);
            final SunXmlItem methodResponseItem = bodyItem.getChildren().get(0);
            final SunXmlItem returnItem = methodResponseItem.getChildren().get(0);
            // Matches the server's date, space, time layout. Locale.ENGLISH keeps parsing
            // independent of the device language, while the text is read in the formatter's
            // default time zone.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            for (SunXmlItem xmlItem : returnItem.getChildren())
                parseAndPushItem(items, xmlItem, dateFormat);
        }
        catch (Exception e) {
            Log.e("sun", String.valueOf(e.getMessage()));
        }

        return items;
    }

    private static void parseAndPushItem(@NonNull ArrayList<NewsItemDataRaw> items, @NonNull SunXmlItem xmlItem, @NonNull SimpleDateFormat dateFormat) {
        try {
            items.add(parseNewsItem(xmlItem, dateFormat));
        }
        catch (Exception e) {
            Log.e("sun", String.valueOf(e.getMessage()));
        }
    }

    @NonNull
    private static NewsItemDataRaw parseNewsItem(@NonNull SunXmlItem xmlItem, @NonNull SimpleDateFormat dateFormat) {
        SunTypedDictionary params = new SunTypedDictionary();
        SunXmlItem subrootItem = xmlItem.getChildren().get(1);

        for (SunXmlItem paramRoot : subrootItem.getChildren()) {
            SunXmlItem paramNameItem = paramRoot.getChildren().get(0);
            SunXmlItem paramValueItem = paramRoot.getChildren().get(1);

            String paramName = paramNameItem.getValue();
            String paramValue = paramValueItem.getValue();

            params.put(paramName, paramValue);
        }

        final PubData pubData = buildPubData(params.getStr("adddate"), params.getStr("editdate"), dateFormat);

        return new NewsItemDataRaw(
            params.getInt("id"),
            params.getInt("comments_cnt"),
            params.getInt("rate"),
            pubData.timeStamp,
            params.getStr("title"),
            params.getStr("formated"),
            pubData.strRepr
        );
    }

    @NonNull
    private static PubData buildPubData(@NonNull String addDate, @NonNull String editDate, @NonNull SimpleDateFormat format) {
        if (!addDate.isEmpty())
            return buildPubDataFromServerDate(addDate, format);

        if (!editDate.isEmpty())
            return buildPubDataFromServerDate(editDate, format);

        // With both dates empty, the item gets timestamp 0 and an empty label.
        return new PubData(0, "");
    }

    @NonNull
    private static PubData buildPubDataFromServerDate(@NonNull String date, @NonNull SimpleDateFormat format) {
        return new PubData(
                getTimestamp(format, date),
                buildPubdateFromServerDate(date)
        );
    }

    @NonNull
    private static String buildPubdateFromServerDate(@NonNull String date) {
        String s;

        try {
            // Keeps the text before the first space. With no space, indexOf gives -1, substring
            // throws, and the catch returns an empty label.
            s = date.substring(0, date.indexOf(' '));

            // Only a date part of ten or more characters is rewritten; a shorter one is returned
            // as is. For a date part with month digits 03 and day digits 05, day is "05" and the
            // month is 3, so in an English locale the label is "05 Mar".
            if (s.length() > 9) {
                final String day = s.substring(8, s.length());
                final String sm = s.substring(5, 7);
                // Month text that is not a number throws NumberFormatException, which also ends in
                // the empty label.
                final int imonth = Integer.parseInt(sm);
                s = day + " " + formatMonth(imonth, Locale.getDefault());
            }
        }
        catch (Exception e) {
            Log.e("sun", String.valueOf(e.getMessage()));
            s = "";
        }

        return s;
    }

    @NonNull
    @SuppressWarnings("SameParameterValue")
    private static String formatMonth(int month, @NonNull Locale locale) {
        DateFormatSymbols symbols = new DateFormatSymbols(locale);

        // The month must be 1 to 12, otherwise the index throws and the caller falls back to "".
        // A month name shorter than three characters, as in Japanese, is kept whole.
        final String name = symbols.getMonths()[month - 1];
        return name.substring(0, Math.min(3, name.length()));
    }

    private static long getTimestamp(@NonNull SimpleDateFormat format, @NonNull String serverDate) {
        try {
            // Returns epoch milliseconds. Unparseable text is logged and gives 0, the same value
            // as for a missing date.
            return format.parse(serverDate).getTime();
        }
        catch (Exception e) {
            Log.e("sun", String.valueOf(e.getMessage()));
        }

        return 0;
    }

    /**
     * Pairs the epoch-millisecond timestamp with the display label for one item.
     */
    private final static class PubData {
        @NonNull
        final String strRepr;
        final long timeStamp;

        PubData(long p_timeStamp, @NonNull String p_strRepr) {
            timeStamp = p_timeStamp;
            strRepr = p_strRepr;
        }
    }
}
