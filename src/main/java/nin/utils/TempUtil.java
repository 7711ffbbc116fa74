/*
 * Keeps string values in one synchronized map for the whole process. Nothing is written out, and a
 * missing key gives null.
 */
package nin.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 临时参数, 只存在内存中
 */
public class TempUtil {

    private static final Map<String, String> values = Collections.synchronizedMap(new HashMap<String, String>());

    public static void setValue(String key, String value) {
        values.put(key, value);
    }

    public static String getValue(String key) {
        return values.get(key);
    }
}
