package com.fenrivik.canewspapers.Model;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utitlites {

    /**
     * The date as the number yyyyMMddHHmmss, so one day is 1,000,000 units and later dates give
     * larger numbers.
     */
    public static long ConvertDateToLong(Date date) {
        return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date));
    }

    /**
     * Text that sorts in time order.
     */
    public static String ConvertDateToString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /**
     * stored is a ConvertDateToLong value as text. A feed is due again 30 minutes after it was
     * loaded; "0" (never loaded) is always due.
     */
    public static boolean CompareTwoDateTime(Date now, String stored) {
        return Long.parseLong(stored) <= ConvertDateToLong(new Date(now.getTime() - 30 * 60 * 1000L));
    }

    /**
     * Same as CompareTwoDateTime, but due after a day or more.
     */
    public static boolean CompareTwoDateTime_UpdateData_CheckAdmobKey(Date now, String stored) {
        return Long.parseLong(stored) <= ConvertDateToLong(new Date(now.getTime() - 24 * 60 * 60 * 1000L));
    }

    /**
     * s.substring(begin, end), but "" when an index is -1, reversed or past the end.
     */
    public static String SubString(String s, int begin, int end) {
        if (begin < 0 || end < begin || end > s.length()) {
            return "";
        }
        return s.substring(begin, end);
    }

    /**
     * The value of attribute name in the tag text, without its quotes, or null.
     */
    public static String GetPropertyValue(String tag, String name) {
        Matcher matcher = Pattern.compile("\\s" + name + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(tag);
        if (!matcher.find()) {
            return null;
        }
        for (int i = 1; i <= 3; i++) {
            if (matcher.group(i) != null) {
                return matcher.group(i);
            }
        }
        return null;
    }

    /**
     * The first image URL in the text, or null.
     */
    public static String getAllImageLinks(String text) {
        Matcher matcher = Pattern.compile("https?://[^\\s\"'<>]+?\\.(?:jpe?g|png|gif|webp)", Pattern.CASE_INSENSITIVE).matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * The src of the first <img> in the HTML, escaped or not, or null.
     */
    public static String GetImageUrl(String html) {
        Matcher matcher = Pattern.compile("<img[^>]*\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE).matcher(DecodeEntities(html));
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Makes title and description plain text: CDATA markers, entities and tags are removed.
     */
    public static void FixTitleAndDescription(FeedData item) {
        item.setTitle(PlainText(item.getTitle()));
        item.setDescription(PlainText(item.getDescription()));
    }

    private static String PlainText(String text) {
        if (text == null) {
            return null;
        }
        text = DecodeEntities(text.replace("<![CDATA[", "").replace("]]>", ""));
        return text.replaceAll("<[^>]*>", "").trim();
    }

    private static String DecodeEntities(String text) {
        Matcher matcher = Pattern.compile("&#(\\d{1,5});").matcher(text);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(matcher.group(1))))));
        }
        matcher.appendTail(buffer);
        return buffer.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
    }

    /**
     * The link made absolute against base. A null or unusable link is returned as it is.
     */
    public static String GetFullURL(String link, String base) {
        try {
            return new URL(new URL(base), link).toString();
        } catch (Exception ex) {
            return link;
        }
    }

    /**
     * The encoding named in the XML declaration, or null.
     */
    public static String getEncodingOfXMLFile(String xml) {
        if (xml == null) {
            return null;
        }
        Matcher matcher = Pattern.compile("<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)[\"']").matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }

    public static String convertStreamToString(InputStream in) {
        return convertStreamToString(in, "UTF-8");
    }

    public static String convertStreamToString(InputStream in, String charset) {
        Scanner scanner = new Scanner(in, charset).useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * Downloads the URL and says whether it holds a feed, by the markers
     * DetailSitePageFragment.checkingResultXML uses. Any failure gives false.
     */
    public static boolean checkFeedContent(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            String text = convertStreamToString(conn.getInputStream()).toLowerCase();
            conn.disconnect();
            return text.contains("<rss") || text.contains("<rdf") || text.contains("<feed>") || text.contains("<feed ");
        } catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, String.valueOf(ex));
            return false;
        }
    }

    /**
     * Standard Base64 of the UTF-8 bytes, shared with the backend. For ASCII text the result
     * never contains "http", which SiteItem.getSiteItemURL relies on.
     */
    public static String EncryptionString(String text) {
        if (text == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The inverse of EncryptionString. Line breaks in the text are ignored.
     */
    public static String DecryptionString(String text) {
        return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
    }

    /**
     * URL-safe Base64 without padding of the UTF-8 bytes, for a URL path segment.
     */
    public static String EncryptionString2(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
