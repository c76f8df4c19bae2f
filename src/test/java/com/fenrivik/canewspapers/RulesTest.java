/*
 * Unit checks for the model layer's feed-parsing and helper rules. The RSS/RDF and Atom parsers,
 * the date-threshold helpers, SubString, the string encryption pair and relative-URL resolution
 * are called directly on in-memory strings. Two tests also go through db from AppTestBase. One
 * stores SiteItem URLs and reads them back; the other inserts FeedData rows with the feed helper
 * and checks keyword search and favourites. The links helper strips BASE from each result, so
 * expected orders can be written as short letters.
 */
package com.fenrivik.canewspapers;

import com.fenrivik.canewspapers.Model.FeedAtomParser;
import com.fenrivik.canewspapers.Model.FeedData;
import com.fenrivik.canewspapers.Model.FeedRSSParser;
import com.fenrivik.canewspapers.Model.SiteItem;
import com.fenrivik.canewspapers.Model.Utitlites;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.fenrivik.canewspapers.Model.Utitlites.CompareTwoDateTime;
import static com.fenrivik.canewspapers.Model.Utitlites.CompareTwoDateTime_UpdateData_CheckAdmobKey;
import static com.fenrivik.canewspapers.Model.Utitlites.SubString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTestBase {
    /**
     * Every sample URL starts with BASE, and links() cuts exactly this many characters, so each
     * inserted link must carry this prefix.
     */
    private static final String BASE = "http://localhost:18080/sample/";

    @Test
    public void rssItemParts() {
        // The fragment mixes CDATA with escaped entities and inline markup, has an audio enclosure
        // before an image one, and holds an escaped img tag inside the description, so each parser
        // meets a case where it has to choose or unescape.
        String rss = "<title><![CDATA[Harbour &amp; <b>footbridge</b> reopens]]></title>"
                + "<link>" + BASE + "a.html?x=1&amp;y=2</link><pubDate>Thu, 17 Dec 2026 08:30:00 -0500</pubDate>"
                + "<enclosure url=\"" + BASE + "a.mp3\" type=\"audio/mpeg\"/><enclosure url=\"" + BASE + "e.jpg\" type=\"image/jpeg\"/>"
                + "<description>&lt;img src=\"" + BASE + "d.png\"&gt;Deck and railing repairs</description>";
        // The &amp; inside the link text must come back as a plain &.
        assertEquals(BASE + "a.html?x=1&y=2", FeedRSSParser.ParseLink(rss));
        assertEquals("Thu, 17 Dec 2026 08:30:00 -0500", FeedRSSParser.ParsePubDate(rss));
        // The audio enclosure comes first, yet the image one is expected, so a non-image enclosure
        // is passed over.
        assertEquals(BASE + "e.jpg", FeedRSSParser.ParseEnclosure(rss));
        // There is no media:thumbnail or media:content tag here, so no thumbnail is found.
        assertNull(FeedRSSParser.ParseThumbnail(rss));
        // ParseDescription keeps the text escaped; GetImageUrl still finds the img src inside it.
        assertEquals(BASE + "d.png", Utitlites.GetImageUrl(FeedRSSParser.ParseDescription(rss)));
        FeedData item = new FeedData();
        item.setTitle(FeedRSSParser.ParserTitle(rss));
        item.setDescription(FeedRSSParser.ParseDescription(rss));
        // FixTitleAndDescription works on the FeedData in place: the title loses its &amp; entity
        // and the b tags, and the description loses the img tag, leaving plain text.
        Utitlites.FixTitleAndDescription(item);
        assertEquals("Harbour & footbridge reopens", item.getTitle());
        assertEquals("Deck and railing repairs", item.getDescription());

        // This is an RDF-style item: the date sits in dc:date instead of pubDate, the link is
        // relative, and both media:content and a single-quoted media:thumbnail are present.
        String rdf = "<title>Rink</title><link>/b.html</link><dc:date>2026-12-16T16:20:00-06:00</dc:date>"
                + "<media:content url=\"" + BASE + "c.jpg\"/><media:thumbnail url='" + BASE + "t.jpg'/>";
        assertEquals("2026-12-16T16:20:00-06:00", FeedRSSParser.ParsePubDate(rdf));
        // When both tags are present the thumbnail tag wins; cutting the string before it leaves
        // only media:content, which is then used instead.
        assertEquals(BASE + "t.jpg", FeedRSSParser.ParseThumbnail(rdf));
        assertEquals(BASE + "c.jpg", FeedRSSParser.ParseThumbnail(rdf.substring(0, rdf.indexOf("<media:thumbnail"))));
        // Media tags do not count as enclosures, and without a description tag the result is null
        // rather than an empty string.
        assertNull(FeedRSSParser.ParseEnclosure(rdf));
        assertNull(FeedRSSParser.ParseDescription(rdf));
        assertNull(FeedRSSParser.ParseLink("<title>No link</title>"));
    }

    /**
     * Builds the stored-timestamp string for the given number of minutes before now, in the same
     * ConvertDateToLong form the compare helpers read; the 60000L literal keeps the multiplication
     * in long.
     */
    private static String before(Date now, int minutes) {
        return String.valueOf(Utitlites.ConvertDateToLong(new Date(now.getTime() - minutes * 60000L)));
    }

    @Test
    public void dateRulesAndSubString() {
        // set leaves the millisecond field as it is, but the long form stops at seconds, so the
        // exact value below still holds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.JUNE, 15, 12, 0, 0);
        Date now = calendar.getTime();
        // Only calendar moves a day back; now keeps the earlier moment.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(20260615120000L, Utitlites.ConvertDateToLong(now));
        // The long packs the digits yyyyMMddHHmmss rather than counting time, so the day digits
        // sit at 10^6 and one day back within a month subtracts exactly 1000000.
        assertEquals(1000000L, Utitlites.ConvertDateToLong(now) - Utitlites.ConvertDateToLong(calendar.getTime()));

        // A stored "0" passes the check at once, as if nothing had been recorded before.
        assertTrue(CompareTwoDateTime(now, "0"));
        // The 30-minute rule: 29 minutes ago is still too recent, and 31 minutes ago is old
        // enough.
        assertFalse(CompareTwoDateTime(now, before(now, 29)));
        assertTrue(CompareTwoDateTime(now, before(now, 31)));
        // The ad-key variant uses a day instead: 23 hours ago fails, and exactly 24 hours ago
        // already passes.
        assertTrue(CompareTwoDateTime_UpdateData_CheckAdmobKey(now, "0"));
        assertFalse(CompareTwoDateTime_UpdateData_CheckAdmobKey(now, before(now, 23 * 60)));
        assertTrue(CompareTwoDateTime_UpdateData_CheckAdmobKey(now, before(now, 24 * 60)));

        // The begin index is inclusive and the end exclusive, as in String.substring. A negative
        // index or an end before the begin gives "" instead of throwing.
        assertEquals("bc", SubString("abc", 1, 3));
        assertEquals("", SubString("abc", -1, 2));
        assertEquals("", SubString("abc", 2, -1));
        assertEquals("", SubString("abc", 2, 1));
    }

    @Test
    public void encryptionRoundTripAndStoredSiteItemUrls() {
        // The query string holds ~, > and ?, characters with special meaning in URLs, so the round
        // trip has to keep them intact.
        String url = BASE + "?q=~>?";
        // The second text has accented letters and an en dash, so non-ASCII characters must
        // survive encryption as UTF-8.
        for (String text : new String[]{url, "Montréal – été"}) {
            assertEquals(text, Utitlites.DecryptionString(Utitlites.EncryptionString(text)));
        }
        // The encrypted form must not show the URL scheme in clear text.
        assertFalse(Utitlites.EncryptionString(url).contains("http"));
        // EncryptionString2 gives URL-safe Base64 of the UTF-8 bytes with no padding, because the
        // pattern allows no '=', and it decodes back to the input.
        String path = Utitlites.EncryptionString2(url);
        assertTrue(path.matches("[A-Za-z0-9_-]+"));
        assertEquals(url, new String(Base64.getUrlDecoder().decode(path), StandardCharsets.UTF_8));

        // One stored value is a URL and the other plain text. Both must read back unchanged from
        // the object and again after an insert and a lookup by the returned ID.
        for (String stored : new String[]{BASE + "ledger/rss.xml", "Harbour"}) {
            SiteItem item = new SiteItem();
            item.setSiteItemURL(stored);
            item.setSiteItemURLBackup(stored);
            assertEquals(stored, item.getSiteItemURL());
            assertEquals(stored, db.getSiteItemsByID(db.InsertSiteItem(item).getID()).getSiteItemURL());
        }
    }

    @Test
    public void fullUrlFromRelativeLinks() {
        String feed = BASE + "ledger/rss.xml";
        // A relative path resolves against the feed's directory, so rss.xml is dropped and ledger/
        // is kept.
        assertEquals(BASE + "ledger/2026/a.html", Utitlites.GetFullURL("2026/a.html", feed));
        // A leading slash resolves against the host root.
        assertEquals("http://localhost:18080/b.html", Utitlites.GetFullURL("/b.html", feed));
        // A scheme-relative link takes the feed's http scheme.
        assertEquals("http://localhost:18080/c.html", Utitlites.GetFullURL("//localhost:18080/c.html", feed));
        // An absolute link comes back unchanged, and a null link gives null.
        assertEquals(BASE + "gazette/d.html", Utitlites.GetFullURL(BASE + "gazette/d.html", feed));
        assertNull(Utitlites.GetFullURL(null, feed));
    }

    /**
     * Inserts one article row for the given site item, making the link absolute with BASE so
     * links() can strip it again.
     */
    private void feed(int siteItemId, String title, String description, String link, int favourite) {
        FeedData feed = new FeedData();
        feed.setSiteItemID(siteItemId);
        feed.setTitle(title);
        feed.setDescription(description);
        feed.setLink(BASE + link);
        feed.setIsFavorite(favourite);
        db.InsertFeedData(feed);
    }

    private static List<String> links(List<FeedData> feeds) {
        List<String> links = new ArrayList<>();
        for (FeedData feed : feeds) links.add(feed.getLink().substring(BASE.length()));
        return links;
    }

    @Test
    public void keywordSearchAndFavouritesWithoutRepeats() {
        // Row a has "harbour" in its title and description, b only in its description, c nowhere,
        // and d in an upper-case title.
        feed(1, "Harbour footbridge reopens", "The harbour footbridge is open", "a", 1);
        feed(1, "Curling final", "At the harbour rink", "b", 0);
        feed(1, "Lake ice", "Cold week", "c", 1);
        feed(1, "Ferry timetable for the HARBOUR", "Winter ferries", "d", 0);
        // The search ignores case and matches title or description; c has no match, and the
        // expected order is d, a, b.
        assertEquals(List.of("d", "a", "b"), links(db.getFeedDatabySearchKeyword("harbour")));

        // The same article with the same link and favourite flag is stored again under a second
        // site item.
        feed(2, "Harbour footbridge reopens", "The harbour footbridge is open", "a", 1);
        // The favourites list holds a only once despite the duplicate row, followed by c.
        assertEquals(List.of("a", "c"), links(db.getFeedDatabyIsFavorite(1)));
    }

    @Test
    public void atomEntryParts() {
        FeedData entry = new FeedData();
        // ParseLink writes into the FeedData it is given rather than returning a value; the
        // alternate link's &amp; is decoded.
        FeedAtomParser.ParseLink("<link rel=\"alternate\" href=\"" + BASE + "a.html?x=1&amp;y=2\"/><title>Rink</title>", entry);
        assertEquals(BASE + "a.html?x=1&y=2", entry.getLink());
        // The newlines around the CDATA section are trimmed from the summary.
        assertEquals("Deck repairs", FeedAtomParser.ParseDescription("<summary>\n<![CDATA[Deck repairs]]>\n</summary>"));

        // No alternate link: the first link that is not an image is the entry's link.
        FeedData noAlternate = new FeedData();
        // The image enclosure goes to linkImage by its image type, and the self link becomes the
        // entry link with its letter case kept.
        FeedAtomParser.ParseLink("<link rel=\"enclosure\" type=\"image/png\" href=\"" + BASE + "img/Photo1.PNG\"/>"
                + "<link rel=\"self\" href=\"" + BASE + "Ledger/Entry?ID=7\"/>", noAlternate);
        assertEquals(BASE + "img/Photo1.PNG", noAlternate.getLinkImage());
        assertEquals(BASE + "Ledger/Entry?ID=7", noAlternate.getLink());
    }
}
