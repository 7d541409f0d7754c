// Stand-in for the platform's extension-plugin call (kd.bos.extplugin.PluginCall).
package kd.bos.extplugin;

@FunctionalInterface
public interface PluginCall<T, R> {

    R call(T plugin);
}
