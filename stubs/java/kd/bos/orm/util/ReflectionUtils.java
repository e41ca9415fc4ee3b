/* Host stand-in: reflection helpers of the ORM utilities. */
package kd.bos.orm.util;

import java.lang.reflect.Method;

public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /** The method of this name and parameter types declared by the class or a superclass; null if none. */
    public static Method findMethod(Class<?> type, String name, Class<?>... paramTypes) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, paramTypes);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    public static void makeAccessible(Method method) {
        method.setAccessible(true);
    }
}
