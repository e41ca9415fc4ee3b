/* Stand-in for the HR base's factory of extension proxies. */
package kd.hr.hbp.business.service.diff;

public final class HRPlugInProxyFactory {
    private HRPlugInProxyFactory() {
    }

    public static <T> HRPluginProxy<T> create(T defaultPlugin, Class<T> type, String extPoint, Object filter) {
        return new HRPluginProxy<>(defaultPlugin, extPoint);
    }
}
