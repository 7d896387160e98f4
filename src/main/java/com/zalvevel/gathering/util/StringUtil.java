/*
 * Turns post text into HTML for display: URL-like runs become a coloured "查看链接" label, with or
 * without an anchor, and .jpg URLs become img tags. Three of the add* methods then pass the result
 * to progress, which swaps each prefix…suffix span for the same label; addLinkAsSpanned also
 * parses it with Html.fromHtml.
 */
package com.zalvevel.gathering.util;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.zalvevel.gathering.networkrequest.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    public static String addLinkAsString(String string) {
        // 链接只从词首匹配，跳过图片标签里的地址
        String str = "(?<![^\u4e00-\u9fa5\\s])(?!src=)((http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*)";
        String linkStr = "<a href='$1'><font color='" + Constants.lineColor
                + "'> 查看链接 </font></a>";
        String imgLink = "(?is)(http://[/\\.\\w]+\\.jpg)";
        string = string.replaceAll(imgLink, "<img src='$1'/>");
        string = string.replaceAll(str, linkStr);
        return progress(string);
    }

    /**
     * 删除字符串中的标签
     *
     * @param string
     * @return
     */
    public static String addLinkAsStringOnly(String string) {
        String s = string.replaceAll("<a href=", "").replaceAll("</a>", "")
                .replaceAll(">", "");
        if (s.contains("http://"))
            s = s.replaceAll("http://", " http://");
        if (s.contains("https://"))
            s = s.replaceAll("https://", " https://");
        if (s.contains("ftp://"))
            s = s.replaceAll("ftp://", " ftp://");
        if (s.contains("www."))
            s = s.replaceAll("www\\.", " http://www.");

        // 去除重复的协议前缀，并在域名后缀后补空格
        s = s.replaceAll(" http:// http://", " http://").replaceAll(" https:// http://", " https://");
        if (s.contains(".com"))
            s = s.replaceAll("\\.com", ".com ");
        if (s.contains(".net"))
            s = s.replaceAll("\\.net", ".net ");
        if (s.contains(".cn"))
            s = s.replaceAll("\\.cn", ".cn ");
        if (s.contains(".html"))
            s = s.replaceAll("\\.html", ".html ");
        if (s.contains(".htm"))
            s = s.replaceAll("\\.htm(?!l)", ".htm ");

        // There is no lookbehind here, so a match may start anywhere, and the spaces added above
        // end each URL at its domain or page suffix.
        String str = "((http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*)";
        String linkStr1 = "<font color='" + Constants.lineColor + "'><a href='$1'> 查看链接 </a></font>";

        s = s.replaceAll(str, linkStr1);
        Log.i("Test", "去除标签=" + s);
        return s;
    }

    public static String addLinkAsStringNoClick(String string) {
        String s = string.replaceAll("<a href=", "").replaceAll("</a>", "")
                .replaceAll(">", "");
        // 链接只从词首匹配，跳过图片标签里的地址
        String str = "(?<![^\u4e00-\u9fa5\\s])(?!src=)(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*";
        String linkStr = "<font color='" + Constants.lineColor
                + "'> 查看链接 </font>";

        String imgLink = "(?is)(http://[/\\.\\w]+\\.jpg)";

        s = s.replaceAll(imgLink, "<img src='$1'/>");
        s = s.replaceAll(str, linkStr);
        return progress(s);
    }

    private static String progress(String s) {
        // The first suffix must come after the first prefix; a suffix found only before it leaves
        // the text unchanged.
        if (s.contains(Constants.prefix) && s.indexOf(Constants.suffix, s.indexOf(Constants.prefix) + Constants.prefix.length()) >= 0) {
            int index1 = s.indexOf(Constants.prefix);
            int index2 = s.indexOf(Constants.suffix, index1 + Constants.prefix.length());
            // For "a##@@x@@##b": index1 = 1 and index2 = 6, so substring(1, 10) is "##@@x@@##",
            // and the result is "a" + label + "b".
            String str1 = s.substring(index1, index2 + Constants.fixSize);

            String str2 = "<font color='" + Constants.lineColor
                    + "'> 查看链接 ></font>";
            // replace swaps every copy of that exact span at once.
            s = s.replace(str1, str2);
            if (s.contains(Constants.prefix) && s.contains(Constants.suffix)) {
                // The recursive call checks the order again, so it stops when the remaining
                // markers are out of order.
                s = progress(s);
            }
        }
        return s;
    }

    public static Spanned addLinkAsSpanned(String string) {
        Log.i("Test", "出错的连接 :" + string);
        // 链接只从词首匹配，跳过图片标签里的地址
        String str = "(?<![^\u4e00-\u9fa5\\s])(?!src=)((http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*)";
        String linkStr = "<a href='$1'><font color='" + Constants.lineColor + "'> 查看链接 </font></a>";
        String imgLink = "(?is)(http://[/\\.\\w]+\\.jpg)";
        string = string.replaceAll(imgLink, "<img src='$1'/>");

        string = string.replaceAll(str, linkStr);
        string = progress(string);
        // fromHtml turns the anchors into clickable link spans and the font tags into colour
        // spans.
        return Html.fromHtml(string);
    }

    public static String replaceAllUrl(String s) {
        String regex = "(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(s);
        while (matcher.find()) {
        }
        return s;
    }

    /**
     * 检查字符串是否为空或者长度为0
     *
     * @param str
     * @return
     */
    public static boolean isNullOrLengthZero(String str) {
        // A single space also counts as empty, but two spaces or other whitespace do not.
        return str == null || "".equals(str) || " ".equals(str);
    }
}
