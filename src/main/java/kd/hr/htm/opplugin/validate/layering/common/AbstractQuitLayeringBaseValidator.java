/*
 * Shared base for the quit-bill layered validators. It adds a helper that reloads the bills under
 * validation from storage, using a chosen field list.
 */
package kd.hr.htm.opplugin.validate.layering.common;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.sdk.hr.common.validator.AbstractLayeringBaseValidator;

public abstract class AbstractQuitLayeringBaseValidator extends AbstractLayeringBaseValidator {
    /**
     * fields is the select list passed to the query. The result maps each bill id to its stored
     * row. Ids that match no stored bill are simply absent from the map.
     */
    protected Map<Long, DynamicObject> getQuitMap(String fields) {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        List<Long> ids = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getDataEntity().getLong("id")).collect(Collectors.toList());
        DynamicObject[] quitApplys = QuitApplyHelper.getInstance().query(fields,new QFilter[]{new QFilter("id", "in", ids)});
        return Arrays.stream(quitApplys).collect(Collectors.toMap(quitApply -> quitApply.getLong("id"), quitApply -> quitApply));
    }
}
