/* Stand-in for the host platform: collection helpers. */
package kd.hr.hbp.common.util;

import java.util.Collection;

public class HRCollUtil {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
