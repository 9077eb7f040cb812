/*
 * Looks up resource IDs by name at run time in the layout, id and anim types of the context's own
 * package, so callers need no generated R constants; getIdentifier returns 0 for a missing name.
 */
package cn.tellarel.wanhuatong_jar;

import android.content.Context;

public final class ResourceUtil {

    public static int getLayoutId(Context context, String layout_name) {
        return context.getResources().getIdentifier(layout_name, "layout", context.getPackageName());
    }

    public static int getViewId(Context context, String id_name) {
        return context.getResources().getIdentifier(id_name, "id", context.getPackageName());
    }

    public static int getAnimId(Context context, String anim_name) {
        return context.getResources().getIdentifier(anim_name, "anim", context.getPackageName());
    }
}
