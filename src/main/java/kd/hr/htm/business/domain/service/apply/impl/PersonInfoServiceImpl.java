/*
 * Queries hspm_ermanfile for the primary, current-version files whose number is one of the given
 * employee numbers, reading id, number and person.
 */
package kd.hr.htm.business.domain.service.apply.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.business.domain.service.apply.IPersonInfoService;

/**
 * 人员信息查询服务实现
 */
public class PersonInfoServiceImpl implements IPersonInfoService {

    @Override
    public DynamicObject[] listPrimaryErmanFilesByEmpnumbers(List<String> empNumbers) {
        QFilter filter = new QFilter("number", "in", empNumbers)
            .and(new QFilter("isprimary", "=", Boolean.TRUE))
            .and(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        return new HRBaseServiceHelper("hspm_ermanfile").query("id,number,person", new QFilter[] {filter});
    }
}
