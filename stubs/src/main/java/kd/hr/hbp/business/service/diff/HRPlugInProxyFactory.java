/* Stand-in for the host platform: extension points - extensions are registered by name (standin register). */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HRPlugInProxyFactory {
    private static final Map<String, List<Object>> EXTENSIONS = new LinkedHashMap<>();

    public static <T> HRPluginProxy<T> create(T defaultService, Class<T> clazz, String extName, Object param) {
        List<T> extensions = new ArrayList<>();
        synchronized (EXTENSIONS) {
            for (Object extension : EXTENSIONS.getOrDefault(extName, new ArrayList<>())) {
                extensions.add(clazz.cast(extension));
            }
        }
        return new HRPluginProxy<>(defaultService, extensions);
    }

    /** stand-in：登记扩展点 extName 的一个扩展 */
    public static void register(String extName, Object extension) {
        synchronized (EXTENSIONS) {
            EXTENSIONS.computeIfAbsent(extName, name -> new ArrayList<>()).add(extension);
        }
    }

    /** stand-in：去掉所有登记的扩展 */
    public static void clear() {
        synchronized (EXTENSIONS) {
            EXTENSIONS.clear();
        }
    }
}
