/* Host stand-in: calls a named method of a platform service; the services called have stand-ins here. */
package kd.bos.servicehelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.bos.service.metadata.MetadataService;

public final class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("MetadataService", new MetadataService());
    }

    private DispatchServiceHelper() {
    }

    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
        Object service = SERVICES.get(serviceName);
        if (service == null) {
            throw new IllegalStateException("no service " + serviceName);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(service, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("no method " + methodName + " of " + serviceName);
    }
}
