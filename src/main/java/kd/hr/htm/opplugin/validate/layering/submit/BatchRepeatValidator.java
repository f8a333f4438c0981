/*
 * Rejects a batch of quit bills in which the same person appears on more than one bill. A first
 * pass over the batch records, per person id, whether that id has already been seen. A second pass
 * adds a fatal error to every bill whose person is marked as repeated.
 */
package kd.hr.htm.opplugin.validate.layering.submit;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;

/**
 * 两张及以上离职单，判断员工是否有重复的
 *
 */
public class BatchRepeatValidator extends AbstractQuitLayeringBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        // Only person is added, because the check reads nothing but person.id.
        Set<String> fields = super.preparePropertys();
        fields.add("person");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (dataEntities.length < 1) {
            return;
        }
        //判断员工是否重复
        Map<Long, Boolean> personRepeatMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        // The first time an id is seen it stores FALSE, and any later occurrence overwrites it
        // with TRUE. For persons [5, 7, 5] the map ends as {5: TRUE, 7: FALSE}.
        Arrays.stream(dataEntities).forEach(item -> {
            Long personId = item.getDataEntity().getLong("person.id");
            personRepeatMap.put(personId, personRepeatMap.containsKey(personId));
        });
        // The map is final only after the first pass, so this loop flags every copy. With [5, 7,
        // 5] both the first and third bills get the error, not just the later one.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            Long personId = dataEntity.getDataEntity().getLong("person.id");
            //重复数据报错提示
            if (Boolean.TRUE.equals(personRepeatMap.get(personId))) {
                String samePersonTip = ResManager.loadKDString("无法同时为同一个员工提交多张单据。", "BatchRepeatValidator_0", "hr-htm-opplugin");
                addFatalErrorMessage(dataEntity, samePersonTip);
            }
        }
    }
}
