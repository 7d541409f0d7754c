// Stand-in for the HR SDK's history-model helper: the history fields a new version must not copy.
package kd.sdk.hr.common.util;

import java.util.Set;

public final class HisDynamicUtils {

    public static final Set<String> IGNORE_KEYS = Set.of("id", "iscurrentversion", "datastatus", "sourcevid", "bsled");

    private HisDynamicUtils() {
    }
}
