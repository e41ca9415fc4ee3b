/*
 * Stand-in for the payroll base's micro-service caller: calls the named method of another
 * application's service. The services that the project calls have stand-ins here, computing from
 * the stand-in's data.
 */
package kd.swc.hsbp.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.stub.Services;
import kd.hr.hbss.mservice.HBSSService;

public final class SWCMServiceUtils {
    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("hbss/IHBSSService", new HBSSService());
    }

    private SWCMServiceUtils() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        return Services.call(SERVICES.get(appId + "/" + serviceName), appId + "/" + serviceName, methodName, args);
    }
}
