/* Host stand-in: JSON serialisation of plain objects. */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public final class SerializationUtils {
    private SerializationUtils() {
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T fromJsonString(String text, Class<T> type) {
        return JSON.parseObject(text, type);
    }

    /** The object in Java serialisation, as Base64 text. */
    public static String serializeToBase64(Object value) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("cannot serialise " + value, e);
        }
        return java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
