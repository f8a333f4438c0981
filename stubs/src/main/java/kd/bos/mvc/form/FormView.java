/* Stand-in for the host platform: a form's view; it only records which controls were shown or hidden. */
package kd.bos.mvc.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormView {
    private final Map<String, Boolean> visible = new LinkedHashMap<>();

    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    /** stand-in：控件的显示设置，未设置的为 null */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }
}
