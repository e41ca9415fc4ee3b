/*
 * Values kept for the current thread (one request) under a name, so work of one request can share
 * what it has loaded; another thread sees its own values.
 */
package kd.swc.hcdm.common.utils;

import java.util.HashMap;
import java.util.Map;

public class GlobalParam {
    private static final ThreadLocal<Map<String, Object>> PARAMS = ThreadLocal.withInitial(HashMap::new);

    private GlobalParam() {
    }

    public static Object get(String key) {
        return PARAMS.get().get(key);
    }

    public static void set(String key, Object value) {
        PARAMS.get().put(key, value);
    }

    public static void remove(String key) {
        PARAMS.get().remove(key);
    }
}
