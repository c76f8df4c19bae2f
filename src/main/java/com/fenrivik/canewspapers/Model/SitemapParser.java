package com.fenrivik.canewspapers.Model;

/**
 * Extracts single fields from one sitemap entry by plain string search, not an XML parser; only
 * the first occurrence of each tag is read.
 */
public class SitemapParser {

    public static String ParseTitle(String xml)
    {
        int first = 0;
        int last=0;
        String result = "";
        String startTag = "<news:title>";
        first = xml.indexOf(startTag);
        String endTag = "</news:title>";
        last = xml.indexOf(endTag,first);

        // 12 is the length of "<news:title>". If the tag is missing, first is -1, so the text
        // is taken from index 11 and the end search runs from the string start.
        result = Utitlites.SubString(xml, first + 12, last);
        return result.trim();
    }
    public static String ParseLink(String xml)
    {
        int first = 0;
        int last=0;
        String result = "";
        String startTag = "<loc>";
        first = xml.indexOf(startTag);
        String endTag = "</loc>";
        last = xml.indexOf(endTag,first);

        // 5 is the length of "<loc>".
        result = Utitlites.SubString(xml, first +5, last);
        return result.trim();
    }
    public static String ParsePubDate(String xml)
    {
        int first = 0;
        int last=0;
        String result = "";
        String startTag = "<news:publication_date>";
        first = xml.indexOf(startTag);
        String endTag = "</news:publication_date>";
        last = xml.indexOf(endTag,first);

        // 23 is the length of "<news:publication_date>".
        result = Utitlites.SubString(xml, first + 23, last);
        return result.trim();
    }
}
