/* Stand-in for the host platform: runs a service's registered extensions, else its default implementation. */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {
    private final T defaultService;
    private final List<T> extensions;

    HRPluginProxy(T defaultService, List<T> extensions) {
        this.defaultService = defaultService;
        this.extensions = extensions;
    }

    /** 有扩展时逐个执行扩展，否则执行默认实现（为空则什么都不做）；返回各次结果 */
    public <R> List<R> callReplace(Function<T, R> function) {
        List<R> results = new ArrayList<>();
        if (!extensions.isEmpty()) {
            extensions.forEach(extension -> results.add(function.apply(extension)));
        } else if (defaultService != null) {
            results.add(function.apply(defaultService));
        }
        return results;
    }
}
