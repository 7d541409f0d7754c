// Stand-in for the platform's resource manager: texts are not translated, the given text comes back.
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resId, String module, Object... args) {
        return text;
    }
}
