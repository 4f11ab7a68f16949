/*
 * Parses an XML stream into a tree of SunXmlItem nodes under an empty root, or returns an empty
 * item if anything fails. buildItemsTree walks the pull parser's events with a stack of open
 * items: a start tag pushes the current item and starts a fresh one, text sets the current item's
 * value, and an end tag pops the parent and attaches the finished item to it.
 */
package com.obsalia.obsalia.util;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@WorkerThread
public final class SunXmlParser {

    @NonNull
    public static SunXmlItem parse(@NonNull final InputStream in) {
        SunXmlItem item;

        try {
            final XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect it from the stream.
            parser.setInput(in, null);
            // nextTag moves to the root start tag, so the loop starts at depth 1 and ends when
            // next() passes the root's end tag and depth drops to 0.
            parser.nextTag();
            item = buildItemsTree(parser);
        } catch (Exception e) {
            Log.e(SunCommonStrings.LOG_TAG, String.valueOf(e.getMessage()));
            // Any failure, a malformed document included, yields a fresh empty item rather than a
            // partial tree.
            item = new SunXmlItem();
        }

        return item;
    }

    @NonNull
    private static SunXmlItem buildItemsTree(@NonNull final XmlPullParser parser)
            throws XmlPullParserException, IOException {

        final LinkedList<SunXmlItem> processingItems = new LinkedList<>();

        final SunXmlItem rootItem = new SunXmlItem();
        // Trace for <a><b>x</b></a>: start a pushes root, start b pushes A, text sets B to x, end
        // b attaches B to A, end a attaches A to root, so root holds A which holds B.
        processingItems.add(rootItem);

        SunXmlItem currentItem = rootItem;

        while (parser.getDepth() != 0) {
            int eventType = parser.getEventType();
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    processingItems.add(currentItem);
                    currentItem = new SunXmlItem();
                    break;
                }
                case XmlPullParser.END_TAG: {
                    final SunXmlItem newCurrentItem = processingItems.pollLast();
                    // pollLast gives null on an empty stack, and then nothing is attached.
                    if (newCurrentItem != null && currentItem != null) {
                        newCurrentItem.addChildItem(currentItem);
                    }
                    currentItem = newCurrentItem;
                    break;
                }
                // Whitespace between tags also arrives as TEXT and is passed to setValue of the
                // current item.
                case XmlPullParser.TEXT: {
                    final String text = parser.getText();
                    if (currentItem != null && text != null) {
                        currentItem.setValue(text);
                    }
                    break;
                }
            }
            parser.next();
        }

        return rootItem;
    }
}
