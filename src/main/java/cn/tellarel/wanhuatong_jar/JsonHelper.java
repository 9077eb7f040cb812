/*
 * Reads an int or string field from a JSONObject. It returns 0 or the caller's default when the
 * key is missing, is JSON null, or cannot be read as that type; in the last case it prints the
 * exception first.
 */
package cn.tellarel.wanhuatong_jar;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {
    public static int optInt(JSONObject object, String name) {
        try {
            int n = object.isNull(name) ? 0 : object.getInt(name);
            return n;
        }
        catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String optString(JSONObject object, String name, String defaultValue) {
        String string = defaultValue;
        try {
            string = object.isNull(name) ? defaultValue : object.getString(name);
            return string;
        }
        catch (JSONException e) {
            e.printStackTrace();
            return string;
        }
    }
}
