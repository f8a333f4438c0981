/* Stand-in for the host platform: the option variables handed to an operation. */
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 操作参数：名称 -> 文本值
 */
public class OperateOption {
    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public String getVariableValue(String name, String defaultValue) {
        String value = variables.get(name);
        return value == null ? defaultValue : value;
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    public Map<String, String> getVariables() {
        return variables;
    }
}
