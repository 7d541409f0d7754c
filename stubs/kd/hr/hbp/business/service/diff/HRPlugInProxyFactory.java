// Stand-in for the HR base platform's extension-plugin proxy factory: the proxy finds extensions of an SDK
// interface with java.util.ServiceLoader and falls back to the built-in default.
package kd.hr.hbp.business.service.diff;

public class HRPlugInProxyFactory {

    private HRPlugInProxyFactory() {
    }

    public static <T> HRPluginProxy<T> create(T defaultPlugin, Class<T> type, String extPoint, Object filter) {
        return new HRPluginProxy<>(defaultPlugin, type);
    }
}
