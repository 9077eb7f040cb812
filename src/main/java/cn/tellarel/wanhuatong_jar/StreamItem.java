package cn.tellarel.wanhuatong_jar;

/**
 * One stream entry holding its url, format and label.
 */
public final class StreamItem {
    public String url;
    public String format;
    public String label;
}
