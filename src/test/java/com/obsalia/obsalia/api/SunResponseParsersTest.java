/*
 * Tests SunNewsResponseParser and SunCommentsResponseParser against SOAP envelopes built inside
 * the test. field makes one key/value pair, and response wraps each of its arguments as a numbered
 * item inside the return element. The cases check field mapping, entity decoding, dates derived
 * from adddate or editdate, fallbacks for missing or bad values, comment order by section_left,
 * and an empty list for input that is not SOAP.
 */
package com.obsalia.obsalia.api;

import com.obsalia.obsalia.data.CommentDataRaw;
import com.obsalia.obsalia.data.NewsItemDataRaw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SunResponseParsersTest {
    /**
     * The value is inserted verbatim, so callers pass already escaped text such as &amp;, which
     * the parser must decode exactly once.
     */
    private static String field(String key, String value) {
        return "<item><key>" + key + "</key><value>" + value + "</value></item>";
    }

    /**
     * Each argument becomes an item whose key is its index (0, 1, 2...) and whose value is the
     * already concatenated fields.
     */
    private static String response(String... items) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope"
                + " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
                + "<ns1:methodResponse xmlns:ns1=\"http://soapnews.example/\"><return>");
        for (int i = 0; i < items.length; i++) {
            xml.append("<item><key>").append(i).append("</key><value>").append(items[i]).append("</value></item>");
        }
        return xml.append("</return></ns1:methodResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>").toString();
    }

    @Test
    public void newsItemsTakeTheirFieldsAndDatesAndLackingOnesFallBack() throws Exception {
        // The four items cover a full post, one with only editdate, one with a non-numeric rate,
        // and one with no key/value pairs at all.
        ArrayList<NewsItemDataRaw> items = SunNewsResponseParser.parse(response(
                field("id", "101") + field("comments_cnt", "4") + field("rate", "-3")
                        + field("title", "Fish &amp; chips &lt;b&gt;") + field("formated", "&lt;p&gt;Text&lt;/p&gt;")
                        + field("adddate", "2026-03-05 10:20:00") + field("editdate", "2026-04-01 00:00:00"),
                field("id", "102") + field("editdate", "2026-12-17 08:00:00"),
                field("id", "103") + field("rate", "high"),
                "<broken/>"));

        // The fourth item, holding only <broken/>, yields no entry, so four inputs give three
        // results.
        assertEquals(3, items.size());
        NewsItemDataRaw full = items.get(0);
        assertEquals(101, full.postId);
        assertEquals(4, full.commentsCount);
        assertEquals(-3, full.rate);
        // Entities are decoded to plain characters, and the markup they form is kept, not
        // stripped.
        assertEquals("Fish & chips <b>", full.title);
        assertEquals("<p>Text</p>", full.content);
        // pubdate is day and short month of adddate: 2026-03-05 gives "05 Mar".
        assertEquals("05 Mar", full.pubdate);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // The expected time is parsed in the default time zone, since the string carries none.
        assertEquals(format.parse("2026-03-05 10:20:00").getTime(), full.publicationTimeStamp);

        NewsItemDataRaw edited = items.get(1);
        // With adddate absent, editdate supplies both the timestamp and "17 Dec".
        assertEquals(format.parse("2026-12-17 08:00:00").getTime(), edited.publicationTimeStamp);
        assertEquals("17 Dec", edited.pubdate);
        assertEquals("", edited.title);

        // The rate "high" falls back to 0, and no date at all gives a timestamp of 0 and an empty
        // pubdate.
        NewsItemDataRaw undated = items.get(2);
        assertEquals(0, undated.rate);
        assertEquals(0, undated.publicationTimeStamp);
        assertEquals("", undated.pubdate);

        // The default locale is restored in finally so later tests in the same JVM see the usual
        // one.
        Locale before = Locale.getDefault();
        // The expected value shows the month is written as the default locale spells it, uncut.
        Locale.setDefault(Locale.JAPANESE);
        try {
            // Japanese month names are shorter than three characters.
            assertEquals("05 3\u6708", SunNewsResponseParser.parse(response(field("adddate", "2026-03-05 10:20:00"))).get(0).pubdate);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void commentsTakeTheirFieldsInSectionLeftOrder() {
        // The input order is section_left 6, 1, 2, so the result order can only come from sorting.
        ArrayList<CommentDataRaw> comments = SunCommentsResponseParser.parse(response(
                field("users_nick", "boris") + field("rate", "-2") + field("formated_message", "&lt;p&gt;No&lt;/p&gt;")
                        + field("section_left", "6") + field("section_level", "1"),
                field("users_nick", "anna") + field("section_left", "1") + field("section_level", "1"),
                field("users_nick", "clara") + field("section_left", "2") + field("section_level", "2")));

        // Ascending section_left gives anna (1), clara (2), boris (6).
        assertEquals(3, comments.size());
        assertEquals("anna", comments.get(0).author);
        assertEquals("clara", comments.get(1).author);
        assertEquals(2, comments.get(1).sectionLevel);
        CommentDataRaw last = comments.get(2);
        assertEquals("boris", last.author);
        assertEquals(-2, last.rate);
        assertEquals("<p>No</p>", last.message);
        // A comment without formated_message gets an empty message rather than null.
        assertEquals("", comments.get(0).message);
    }

    @Test
    public void aResponseOfAnotherShapeGivesNoItems() {
        // Both an HTML page and text that is not XML give an empty list rather than an exception.
        assertEquals(0, SunNewsResponseParser.parse("<html><body>Bad gateway</body></html>").size());
        assertEquals(0, SunCommentsResponseParser.parse("not xml").size());
    }
}
