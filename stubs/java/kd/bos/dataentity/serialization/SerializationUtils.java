/* Host stand-in: JSON serialisation of plain objects. */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public final class SerializationUtils {
    private SerializationUtils() {
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }
}
