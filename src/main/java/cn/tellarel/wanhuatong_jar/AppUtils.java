/*
 * Static helpers used by the player: measuring text width, checking the cache for a finished
 * installer download, checking whether a package is installed, and testing for blank strings.
 */
package cn.tellarel.wanhuatong_jar;

import android.content.Context;
import android.graphics.Paint;

import java.io.File;

public final class AppUtils {
    
    public static float measureTextWidth(String text, int textSize) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        return textPaint.measureText(text);
    }
    
    /**
     * True only when cache/temp.apk exists as a regular file; the download in progress is written
     * as temp.apk.temp, so a partial file never counts.
     */
    public static boolean hasDownloadedApk(Context context) {
        boolean hasDownload = false;
        
        try {
            String path = context.getCacheDir().getPath()+"/temp.apk";
            File file = new File(path);
            if(file.exists() && file.isFile()) {
                hasDownload = true;
            }
        } catch (Exception e) {
            return false;
        }
        
        return hasDownload;
    }
    
    /**
     * Any lookup failure yields false, including the not-found exception getPackageInfo throws for
     * a missing package.
     */
    public static boolean isPackageInstalled(Context context,String packagename) {
        boolean isInstalled = false;
        try {
            if(context.getPackageManager().getPackageInfo(packagename, 0)!=null) {
                isInstalled = true;
            }
        } catch (Exception e) {
            return false;
        }
        
        return isInstalled;
    }
    
    /**
     * Null, empty and whitespace-only strings such as "  " all count as blank.
     */
    public static boolean isNotBlank(String s) {
        return !(s==null || s.length()==0 || s.trim().length()==0);
    }

}
