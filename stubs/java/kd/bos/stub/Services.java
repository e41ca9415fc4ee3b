/* Host stand-in: calls a named method of a stand-in service object, as the platform's service dispatch does. */
package kd.bos.stub;

import java.lang.reflect.Method;

public final class Services {
    private Services() {
    }

    /** Calls the service's public method of this name that takes as many parameters as given. */
    public static Object call(Object service, String serviceName, String methodName, Object[] args) {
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
