/*
 * Pulls fields out of one Atom entry's raw markup by plain string search rather than an XML
 * parser. ParseTitle, ParseDescription and ParsePubDate each return the text between a tag pair
 * and drop a CDATA wrapper. ParseLink writes the article and image links straight into a FeedData.
 * Title, description and date use the first match of their tag; ParseLink visits every <link>
 * element.
 */
package com.fenrivik.canewspapers.Model;

import android.util.Log;

import java.text.DateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedAtomParser {

    public static String ParseTitle(String source) {
        String value = null;
        // Matching "<title" without ">" lets the tag carry attributes, and the text starts after
        // the next ">". The result is null when any piece is missing.
        int begin = source.indexOf("<title");
        if (begin != -1) {
            begin = source.indexOf(">", begin);
            if (begin != -1) {
                int end = source.indexOf("</title>", begin);
                if (end > begin) {
                    value = Utitlites.SubString(source, begin + 1, end).trim();
                    // The offsets 9 and length-3 are the lengths of "<![CDATA[" and "]]>", so only
                    // the text between the two markers is kept.
                    if (value.startsWith("<![CDATA[")) {
                        value = Utitlites.SubString(value, 9, value.length() - 3);
                    }
                }
            }
        }

        return value;
    }

    /* Atom format has <content> or <summary> tag for description */
    public static String ParseDescription(String source) {
        String value = null;
        // <content> wins over <summary> whenever both are present and closed.
        int begin = source.indexOf("<content");
        if (begin != -1) {
            begin = source.indexOf('>', begin);
            if (begin != -1) {
                int end = source.indexOf("</content>", begin);
                if (end != -1) {
                    value = Utitlites.SubString(source, begin + 1, end).trim();
                    if (value.startsWith("<![CDATA[")) {
                        value = Utitlites.SubString(value, 9, value.length() - 3);
                    }
                }
            }
        }

        // <summary> is the fallback when there is no <content> or it is unterminated.
        if (value == null) {
            begin = source.indexOf("<summary");
            if (begin != -1) {
                begin = source.indexOf(">", begin);
                if (begin != -1) {
                    int end = source.indexOf("</summary>");
                    if (end != -1) {
                        value = Utitlites.SubString(source, begin + 1, end).trim();
                        if (value.startsWith("<![CDATA[")) {
                            value = Utitlites.SubString(value, 9, value.length() - 3);
                        }
                    }
                }
            }
        }

        return value;
    }

    /**
     * source must not be null; the loop calls indexOf on it.
     */
    public static void ParseLink(String source, FeedData feedData) {
        boolean bFound = false;
        // Entities are unescaped once, before the first link is read.
        if (source != null && source.contains("&amp;")) {
            source = source.replace("&amp;", "&");
        }
        while (true) {
            String sLink;
            int begin = source.indexOf("<link");
            if (begin == -1) break;
            // An element ends at "</link>" or, when none follows, at the next "/>"; with neither,
            // the loop stops.
            int end = source.indexOf("</link>", begin);
            if (end == -1) {
                end = source.indexOf("/>", begin);
                if (end == -1) break;
            }

            sLink = Utitlites.SubString(source, begin, end);

            String href = Utitlites.GetPropertyValue(sLink, "href");
            // rel containing "alternate", or no rel at all, sets the article link; rel "enclosure"
            // with an image/ type sets the image. Later matching links overwrite earlier ones, so
            // the last one wins.
            if (href != null) {
                String rel = Utitlites.GetPropertyValue(sLink, "rel");
                if (rel != null && rel.contains("alternate")) {
                    feedData.setLink(href.replace("\\", "").replace("\"", ""));
                    bFound = true;
                } else if (rel != null && rel.equals("enclosure")) {
                    // get image
                    String type = Utitlites.GetPropertyValue(sLink, "type");
                    if (type != null && type.startsWith("image/")) {
                        feedData.setLinkImage(href.replace("\"", ""));
                    }
                } else if (rel == null) {
                    feedData.setLink(href.replace("\\", "").replace("\"", ""));
                    bFound = true;
                }
            }

            // When no element has given a link yet, every href left in source is scanned. Values
            // with .png, .jpg or .gif become the image, and the first other value becomes the link
            // and ends the scan.
            if (!bFound) {
                Pattern pattern = Pattern.compile("\\s*(?i)href\\s*=\\s*(\"([^\"]*\")|'[^']*'|([^'\">\\s]+))");
                Matcher matcher = pattern.matcher(source);
                while (matcher.find()) {
                    // The value keeps its case, without the quotes around it.
                    String link = matcher.group(1).replaceAll("^[\"']|[\"']$", "");
                    String lower = link.toLowerCase();
                    if (lower.contains(".png") || lower.contains(".jpg") || lower.contains(".gif")) {
                        feedData.setLinkImage(link);
                    } else {
                        feedData.setLink(link);
                        break;
                    }
                }
            }

            // Moves past this element: 2 covers a "/>" ending, and after "</link>" it leaves
            // "link>", which holds no "<link".
            source = source.substring(end + 2);

        }

    }


    public static String ParsePubDate(String source) {
        String pubDate = null;

        // 11 is the length of "<published>", so only a tag without attributes matches.
        int begin = source.indexOf("<published>");
        if (begin != -1) {
            int end = source.indexOf("</published>", begin);
            if (end != -1) {
                pubDate = Utitlites.SubString(source, begin + 11, end);
                if (pubDate.startsWith("<![CDATA[")) {
                    pubDate = Utitlites.SubString(pubDate, 9, pubDate.length() - 3);
                }
            }
        }
        try {
            // Cuts from the first "(" to the end: "12:00 +0000 (GMT)" becomes "12:00 +0000 ". With
            // no <published> tag, pubDate is null, the call throws, and the current date and time
            // in the default format is returned instead.
            pubDate = pubDate.replaceAll("\\(.*", "");
        } catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
            return DateFormat.getDateTimeInstance().format(new Date());
        }
        return pubDate;

    }
}
