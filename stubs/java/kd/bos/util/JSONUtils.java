/* Host stand-in: JSON text of an object. */
package kd.bos.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;

public final class JSONUtils {
    private JSONUtils() {
    }

    public static String toString(Object value) throws IOException {
        return JSON.toJSONString(value);
    }
}
