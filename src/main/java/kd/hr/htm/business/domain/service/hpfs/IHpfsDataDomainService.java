/*
 * Person-change data domain service: rolls back a bill's effective person change and reads the
 * change rules of change actions (field key to mapped values).
 */
package kd.hr.htm.business.domain.service.hpfs;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.htm.business.domain.service.hpfs.impl.HpfsDataDomainServiceImpl;

/**
 * 人事变动（hpfs）数据域服务：数据回退与变动规则
 */
public interface IHpfsDataDomainService {

    static IHpfsDataDomainService getInstance() {
        return new HpfsDataDomainServiceImpl();
    }

    /**
     * 回退单据已生效的人事变动
     *
     * @return 回退成功为空串，否则为原因
     */
    String dataRollback(long billId, long actionId, String billNo);

    /**
     * 变动操作的变动规则为该字段映射的值，没有时为空集合
     */
    DynamicObjectCollection gettNewChgRuleMapDefultValues(long actionId, String fieldKey);

    /**
     * 变动操作的变动规则：变动操作id -> 字段 -> 映射的值
     */
    Map<Long, Map<String, DynamicObjectCollection>> getNewChgRuleByActionIds(List<Long> actionIds);
}
