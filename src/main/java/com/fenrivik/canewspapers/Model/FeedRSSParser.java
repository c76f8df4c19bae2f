package com.fenrivik.canewspapers.Model;

/**
 * String-based RSS/RDF item parsing with indexOf, like FeedAtomParser: tags are matched literally,
 * only the first match counts, and a missing tag gives null.
 */
public class FeedRSSParser {

    public static String ParseLink(String source) {
        String value = ParseTag(source, "link");
        if (value != null) {
            value = value.replace("&amp;", "&");
        }
        return value;
    }

    public static String ParserTitle(String source) {
        return ParseTag(source, "title");
    }

    /* RSS 2.0 has <pubDate>, RDF has <dc:date> */
    public static String ParsePubDate(String source) {
        String value = ParseTag(source, "pubDate");
        if (value == null) {
            value = ParseTag(source, "dc:date");
        }
        return value;
    }

    public static String ParseDescription(String source) {
        return ParseTag(source, "description");
    }

    /* The url of the first <enclosure> whose type is an image */
    public static String ParseEnclosure(String source) {
        int begin = source.indexOf("<enclosure");
        while (begin != -1) {
            String tag = TagText(source, begin);
            String type = Utitlites.GetPropertyValue(tag, "type");
            if (type != null && type.startsWith("image/")) {
                return Utitlites.GetPropertyValue(tag, "url");
            }
            begin = source.indexOf("<enclosure", begin + 1);
        }
        return null;
    }

    /* The url of <media:thumbnail>, else of <media:content> */
    public static String ParseThumbnail(String source) {
        int begin = source.indexOf("<media:thumbnail");
        if (begin == -1) {
            begin = source.indexOf("<media:content");
        }
        if (begin == -1) {
            return null;
        }
        return Utitlites.GetPropertyValue(TagText(source, begin), "url");
    }

    /* The text of a tag from its "<" up to its ">" */
    private static String TagText(String source, int begin) {
        return Utitlites.SubString(source, begin, source.indexOf(">", begin));
    }

    /* The trimmed content of <tag> or <tag ...>, without CDATA */
    private static String ParseTag(String source, String tag) {
        String value = null;
        int begin = source.indexOf("<" + tag + ">");
        if (begin == -1) {
            begin = source.indexOf("<" + tag + " ");
        }
        if (begin != -1) {
            begin = source.indexOf(">", begin);
            int end = source.indexOf("</" + tag + ">", begin);
            if (end != -1) {
                value = Utitlites.SubString(source, begin + 1, end).trim();
                if (value.startsWith("<![CDATA[") && value.endsWith("]]>")) {
                    // Removes "<![CDATA[" (9 chars) and the trailing "]]>" (3 chars).
                    value = Utitlites.SubString(value, 9, value.length() - 3).trim();
                }
            }
        }
        return value;
    }
}
