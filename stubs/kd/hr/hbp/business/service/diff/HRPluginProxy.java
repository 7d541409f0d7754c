// Stand-in for the HR base platform's extension-plugin proxy: calls every extension that java.util.ServiceLoader
// finds for the interface (in its order), or the default when there is none; null results are left out.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import kd.bos.extplugin.PluginCall;

public class HRPluginProxy<T> {

    private final T defaultPlugin;
    private final Class<T> type;

    HRPluginProxy(T defaultPlugin, Class<T> type) {
        this.defaultPlugin = defaultPlugin;
        this.type = type;
    }

    public <R> List<R> callReplaceIfPresent(PluginCall<T, R> call) {
        List<T> plugins = new ArrayList<>();
        ServiceLoader.load(type).forEach(plugins::add);
        if (plugins.isEmpty()) {
            plugins.add(defaultPlugin);
        }
        List<R> results = new ArrayList<>();
        for (T plugin : plugins) {
            R result = call.call(plugin);
            if (result != null) {
                results.add(result);
            }
        }
        return results;
    }
}
