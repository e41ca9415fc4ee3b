/*
 * Stand-in for the HR base's domain factory: creates a domain service (a class marked
 * @HrDomainEntity) and injects its dependencies through its public one-argument setters whose
 * parameter type is itself a domain class, creating each dependency the same way. Within one
 * call every domain class is created once, so services that share a dependency share one instance
 * and a cycle ends.
 */
package kd.hr.hbp.common.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class DomainFactory {
    private DomainFactory() {
    }

    public static <T> T getInstance(Class<T> type) {
        return create(type, new HashMap<>(8));
    }

    private static <T> T create(Class<T> type, Map<Class<?>, Object> created) {
        if (!type.isAnnotationPresent(HrDomainEntity.class)) {
            throw new IllegalArgumentException(type.getName() + " is not a domain class (@HrDomainEntity)");
        }
        Object existing = created.get(type);
        if (existing != null) {
            return type.cast(existing);
        }
        T instance;
        try {
            instance = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
        created.put(type, instance);
        for (Method setter : type.getMethods()) {
            Class<?>[] params = setter.getParameterTypes();
            if (setter.getName().startsWith("set") && params.length == 1 && params[0].isAnnotationPresent(HrDomainEntity.class)) {
                try {
                    setter.invoke(instance, create(params[0], created));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot inject " + setter, e);
                }
            }
        }
        return instance;
    }
}
