package cn.tellarel.wanhuatong_jar;

/**
 * One recommended item holding its name, its URL (handed to the cloud box) and its image URL.
 */
public final class StreamItem {
    public String name;
    public String url;
    public String imageUrl;
}
