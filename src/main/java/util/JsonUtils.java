package util;

import org.json.JSONObject;

import java.util.Iterator;

public class JsonUtils {
    /** True when both are null or hold the same keys with equal values, in any key order. */
    public static boolean isSame(JSONObject a, JSONObject b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.length() != b.length()) {
            return false;
        }
        for (Iterator<String> it = a.keys(); it.hasNext(); ) {
            String key = it.next();
            Object x = a.opt(key);
            Object y = b.opt(key);
            if (x instanceof JSONObject && y instanceof JSONObject) {
                if (!isSame((JSONObject) x, (JSONObject) y)) {
                    return false;
                }
            } else if (y == null || !String.valueOf(x).equals(String.valueOf(y))) {
                return false;
            }
        }
        return true;
    }
}
