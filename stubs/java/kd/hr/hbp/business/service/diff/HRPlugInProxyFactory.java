/*
 * Stand-in for the HR base's extension-point proxy factory. The host's registry of extension
 * plug-ins is a map from extension point name to the plug-ins registered for it.
 */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HRPlugInProxyFactory {
    private static final Map<String, List<Object>> PLUGINS = new ConcurrentHashMap<>();

    private HRPlugInProxyFactory() {
    }

    public static <T> HRPluginProxy<T> create(T defaultPlugin, Class<T> pluginClass, String extPoint, Object filter) {
        return new HRPluginProxy<>(defaultPlugin, extPoint);
    }

    /** Registers an extension plug-in for the extension point, as a deployed extension would be. */
    public static void register(String extPoint, Object plugin) {
        PLUGINS.computeIfAbsent(extPoint, key -> new ArrayList<>()).add(plugin);
    }

    /** Forgets every registered extension plug-in. */
    public static void clear() {
        PLUGINS.clear();
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> registered(String extPoint) {
        return (List<T>) PLUGINS.getOrDefault(extPoint, new ArrayList<>());
    }
}
