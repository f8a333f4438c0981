/*
 * Service from the quit module to the person common services: checkAndTipByPersonFields maps each
 * bill id to the names of its personal fields (by default mobile phone and email) whose value
 * another incumbent person also has; bills without a duplicate are left out.
 */
package kd.hr.htm.business.application;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.application.impl.HtmToHrcsAppServiceImpl;

/**
 * 离职对人员公共服务的应用服务
 */
public interface IHtmToHrcsAppService {

    static IHtmToHrcsAppService getInstance() {
        return new HtmToHrcsAppServiceImpl();
    }

    /**
     * 按单据 id 返回与其他在职人员相同的个人信息字段名称（顿号连接），无重复的单据不返回
     *
     * @param fieldKeys 人员联系信息字段（hrpi_percontact），null 时为手机号码和邮箱
     */
    Map<Long, String> checkAndTipByPersonFields(List<DynamicObject> bills, List<String> fieldKeys);
}
