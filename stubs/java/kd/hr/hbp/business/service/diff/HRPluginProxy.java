/*
 * Stand-in for the HR base's extension-point proxy: calls the application's default plug-in and
 * then every plug-in registered for the extension point (HRPlugInProxyFactory.register).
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
}
