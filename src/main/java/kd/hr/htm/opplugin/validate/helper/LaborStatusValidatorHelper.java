/*
 * Checks a quit bill's post-quit labor relation status and fills it in when that is possible. The
 * check applies only when the bill's change action uses the new change rules and the status is
 * empty. In that case it looks up the mapped default values for the action. The static method
 * returns an error text, or null when the bill passes. It can also write alaborrelstatus onto the
 * object it checks, so the call changes the bill.
 */
package kd.hr.htm.opplugin.validate.helper;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.htm.business.domain.service.hpfs.IHpfsDataDomainService;

public class LaborStatusValidatorHelper {
    /**
     * 校验单据中【离职后用工关系状态】不能为空
     *
     * @param dy 离职单据
     * @return 错误提示，校验通过时为null
     */
    public static String validate(DynamicObject dy) {
        // Without a change action there is nothing to map from, so the bill passes with no check.
        DynamicObject affaction = dy.getDynamicObject("affaction");
        if (affaction == null) {
            return null;
        }
        DynamicObject aLaborrelStatus = dy.getDynamicObject("alaborrelstatus");
        long actionId = affaction.getLong("id");
        String entityNum = dy.getDataEntityType().getName();
        String billStatus = dy.getString("billstatus");
        // empSave is true only for entity htm_quitapplyemp in bill status A or G. For those bills
        // the empty-mapping and multiple-mapping errors are held back, but a single mapping is
        // still assigned.
        boolean empSave = "htm_quitapplyemp".equals(entityNum) && Arrays.asList("A", "G").contains(billStatus);
        /*
          变动事由为新变动规则且离职后用工关系状态为空时，取变动事由的离职后用工关系状态映射值，
          若只有一条映射值则直接赋值，若不存在映射值或存在多条映射值，则提示
         */
        if (Boolean.TRUE.equals(affaction.getBoolean("isnewchgaction")) && HRObjectUtils.isEmpty(aLaborrelStatus)) {
            // These are the defaults mapped to field laborrelstatus for this action. For example,
            // one mapped value is copied straight into the bill. Two values named X and Y produce
            // a message listing "X,Y".
            DynamicObjectCollection mapDefultValues = IHpfsDataDomainService.getInstance().gettNewChgRuleMapDefultValues(actionId, "laborrelstatus");
            if (HRCollUtil.isEmpty(mapDefultValues) && !empSave) {
                return String.format(ResManager.loadKDString("离职后用工关系状态为空，请完善“%1$s”配置，请联系业务管理员处理，配置路径：“核心人力云>核心人事基础服务>基础资料>变动操作”。", "LaborStatusValidatorHelper_1", "hr-htm-opplugin"), affaction.getString("name"));
            }
            if (mapDefultValues.size() == 1) {
                dy.set("alaborrelstatus", mapDefultValues.get(0));
            }
            if (mapDefultValues.size() > 1 && !empSave) {
                String laborrelStatusNames = mapDefultValues.stream().map(i -> i.getString("name")).collect(Collectors.joining(","));
                return String.format(ResManager.loadKDString("该员工匹配到多条离职后的“用工关系状态”为“%1$s”的数据，请明确值输入。", "LaborStatusValidatorHelper_0", "hr-htm-opplugin"), laborrelStatusNames);
            }
        }
        return null;
    }
}
