/* Host stand-in: calls a named method of a platform service; the services called have stand-ins here. */
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.service.metadata.MetadataService;
import kd.bos.stub.Services;

public final class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("MetadataService", new MetadataService());
    }

    private DispatchServiceHelper() {
    }

    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
        return Services.call(SERVICES.get(serviceName), serviceName, methodName, args);
    }
}
