package cn.tellarel.wanhuatong_jar;

import java.util.ArrayList;

/**
 * Parsed play result. streams starts empty, not null.
 */
public final class PlayInfo {
    public int code;
    public String title;
    public ArrayList<StreamItem> streams = new ArrayList();
}
