/* Stand-in for the host platform: a combo field with its items (value and display name). */
package kd.bos.entity.property;

import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
    private final List<ValueMapItem> comboItems;

    public ComboProp(String name, String displayName, Object defaultValue, List<ValueMapItem> comboItems) {
        super(name, "combo", displayName, defaultValue);
        this.comboItems = comboItems;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
