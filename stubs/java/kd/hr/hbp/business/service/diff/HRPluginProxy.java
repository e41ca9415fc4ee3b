/*
 * Stand-in for the HR base's extension-point proxy. No customer plug-ins are registered here, so
 * each call runs on the project's default plug-in that the proxy was created with.
 */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {
    private final T defaultPlugin;

    public HRPluginProxy(T defaultPlugin) {
        this.defaultPlugin = defaultPlugin;
    }

    /** Calls the registered plug-ins in place of the default one, or the default one where none is registered. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> results = new ArrayList<>(1);
        results.add(call.apply(defaultPlugin));
        return results;
    }
}
