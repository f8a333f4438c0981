/* Stand-in for the host platform: bills a layered validator removes skip the later layers of the operation. */
package kd.sdk.hr.common.helper;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public class LayeringServiceHelper {
    private static final Map<OperateOption, Set<ExtendedDataEntity>> REMOVED =
        Collections.synchronizedMap(new WeakHashMap<>());

    /** all 中不在 kept 中的单据不再参与本次操作后续层的校验 */
    public static void removeIds(OperateOption option, List<ExtendedDataEntity> all, List<ExtendedDataEntity> kept) {
        Set<ExtendedDataEntity> keptSet = Collections.newSetFromMap(new IdentityHashMap<>());
        keptSet.addAll(kept);
        Set<ExtendedDataEntity> removed = REMOVED.computeIfAbsent(option,
            o -> Collections.newSetFromMap(new IdentityHashMap<>()));
        for (ExtendedDataEntity entity : all) {
            if (!keptSet.contains(entity)) {
                removed.add(entity);
            }
        }
    }

    /** stand-in：取出并清除该操作已移除的单据（操作管线在每层之后调用） */
    public static Set<ExtendedDataEntity> takeRemoved(OperateOption option) {
        Set<ExtendedDataEntity> removed = REMOVED.remove(option);
        return removed == null ? Collections.emptySet() : removed;
    }
}
