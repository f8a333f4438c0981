/*
 * Person information queries: listPrimaryErmanFilesByEmpnumbers returns the primary,
 * current-version person files (id, number, person) for the given employee numbers.
 */
package kd.hr.htm.business.domain.service.apply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.apply.impl.PersonInfoServiceImpl;

/**
 * 人员信息查询服务
 */
public interface IPersonInfoService {

    static IPersonInfoService getInstance() {
        return new PersonInfoServiceImpl();
    }

    /**
     * 按工号查询主任职、当前版本的人事档案（id、number、person）
     */
    DynamicObject[] listPrimaryErmanFilesByEmpnumbers(List<String> empNumbers);
}
