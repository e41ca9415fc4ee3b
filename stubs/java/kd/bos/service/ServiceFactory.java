/* Host stand-in: hands out one instance of each service class. */
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no service " + t.getName(), e);
            }
        }));
    }
}
