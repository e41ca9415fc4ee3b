/* Stand-in for the HR base's extension proxy: the stand-in has no extensions, so the default plug-in is called. */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {
    private final T defaultPlugin;
    private final String extPoint;

    public HRPluginProxy(T defaultPlugin, String extPoint) {
        this.defaultPlugin = defaultPlugin;
        this.extPoint = extPoint;
    }

    public String getExtPoint() {
        return extPoint;
    }

    /** Calls the extension that replaces the default, or the default plug-in where none is there. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> results = new ArrayList<>(1);
        results.add(call.apply(defaultPlugin));
        return results;
    }
}
