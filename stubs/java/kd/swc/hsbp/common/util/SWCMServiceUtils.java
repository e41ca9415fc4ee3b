/*
 * Stand-in for the payroll base's micro-service caller: calls the named method of another
 * application's service. The services that the project calls have stand-ins here, computing from
 * the stand-in's data.
 */
package kd.swc.hsbp.common.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.hr.hbss.mservice.HBSSService;

public final class SWCMServiceUtils {
    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("hbss/IHBSSService", new HBSSService());
    }

    private SWCMServiceUtils() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        Object service = SERVICES.get(appId + "/" + serviceName);
        if (service == null) {
            throw new IllegalStateException("no service " + appId + "/" + serviceName);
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
