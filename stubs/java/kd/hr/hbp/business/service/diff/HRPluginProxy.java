/*
 * Stand-in for the HR base's extension-point proxy: calls the application's default plug-in and
 * the plug-ins registered for the extension point (HRPlugInProxyFactory.register), after it or in
 * its place.
 */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {
    private final T defaultPlugin;
    private final String extPoint;

    HRPluginProxy(T defaultPlugin, String extPoint) {
        this.defaultPlugin = defaultPlugin;
        this.extPoint = extPoint;
    }

    /** Calls the default plug-in, then the registered ones in order; returns each call's result. */
    public <R> List<R> callAfter(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        results.add(call.apply(defaultPlugin));
        for (T plugin : HRPlugInProxyFactory.<T>registered(extPoint)) {
            results.add(call.apply(plugin));
        }
        return results;
    }

    /** Calls the registered plug-ins in place of the default one, or the default one where none is registered. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<T> registered = HRPlugInProxyFactory.<T>registered(extPoint);
        List<R> results = new ArrayList<>();
        for (T plugin : registered.isEmpty() ? List.of(defaultPlugin) : registered) {
            results.add(call.apply(plugin));
        }
        return results;
    }
}
