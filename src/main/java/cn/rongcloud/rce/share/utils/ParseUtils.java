/*
 * Runs a single pass over the page's meta tags to collect key and content pairs, then falls back
 * to the title tag or the URL for a title. The image address is resolved last, and the title and
 * description are turned from HTML into plain text.
 */
package cn.rongcloud.rce.share.utils;

import android.text.Html;

import cn.rongcloud.rce.share.model.Link;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a link preview out of a page: the Open Graph title, description and image when the page
 * has them, else its &lt;title&gt; and meta description. A relative image address is resolved
 * against the page's URL.
 */
public class ParseUtils {
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the attribute name, and the value sits in group 3 when double-quoted or group 4
     * when single-quoted. Unquoted values aren't matched, so such tags are skipped.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([a-zA-Z:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");

    public static Link getLinkData(URL url, String html) {
        String title = null;
        String description = null;
        String image = null;
        Matcher meta = META.matcher(html);
        while (meta.find()) {
            String key = null;
            String content = null;
            Matcher attribute = ATTRIBUTE.matcher(meta.group());
            while (attribute.find()) {
                String name = attribute.group(1).toLowerCase();
                String value = attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
                // If a tag has both property and name, the later of the two wins. The key is
                // lower-cased, but the content keeps its case.
                if (name.equals("property") || name.equals("name")) {
                    key = value.toLowerCase();
                } else if (name.equals("content")) {
                    content = value;
                }
            }
            if (key == null || content == null) {
                continue;
            }
            if (key.equals("og:title")) {
                title = content;
            } else if (key.equals("og:description") || (key.equals("description") && description == null)) {
                description = content;
            } else if (key.equals("og:image")) {
                image = content;
            }
        }
        if (title == null) {
            Matcher matcher = TITLE.matcher(html);
            // Uses the first title tag's contents, trimmed, or else the page URL's text.
            title = matcher.find() ? matcher.group(1).trim() : url.toString();
        }
        if (image != null) {
            try {
                // Resolved against the page URL, so "/img/x.png" gets the page's scheme and host.
                image = new URL(url, image).toString();
            } catch (MalformedURLException e) {
                // An address that can't be resolved drops the image.
                image = null;
            }
        }
        return new Link(text(title), text(description), image);
    }

    private static String text(String html) {
        // fromHtml turns entities into characters and strips tags; null stays null.
        return html == null ? null : Html.fromHtml(html).toString().trim();
    }
}
