/* Stand-in for the host platform: a list of data entities (multi-valued fields, query results). */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;

    public DynamicObjectCollection() {
        super();
    }

    public DynamicObjectCollection(Collection<? extends DynamicObject> items) {
        super(items);
    }
}
