/* Host stand-in: reflection helpers of the ORM utilities. */
package kd.bos.orm.util;

import java.lang.reflect.Method;
import java.util.Arrays;

public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /** The method of this name and parameter types declared on the class or a superclass (of any access); null where there is none. */
    public static Method findMethod(Class<?> clazz, String name, Class<?>... paramTypes) {
        for (Class<?> type = clazz; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && Arrays.equals(method.getParameterTypes(), paramTypes)) {
                    return method;
                }
            }
        }
        return null;
    }

    public static void makeAccessible(Method method) {
        method.setAccessible(true);
    }
}
