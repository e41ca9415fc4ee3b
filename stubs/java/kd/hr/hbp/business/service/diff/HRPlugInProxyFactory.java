/* Stand-in for the HR base's extension-point proxy factory: a proxy over the given default plug-in. */
package kd.hr.hbp.business.service.diff;

public final class HRPlugInProxyFactory {
    private HRPlugInProxyFactory() {
    }

    public static <T> HRPluginProxy<T> create(T defaultPlugin, Class<T> type, String extPointName, Object filter) {
        return new HRPluginProxy<>(defaultPlugin);
    }
}
