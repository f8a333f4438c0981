/*
 * Stand-in for the HR onboarding service (hom): whether employees may come back after a revoked quit, checked
 * against the onboardings it keeps (hom_onbrdinfo: employee, billno, onbrdstatus "1" in progress) and the
 * employee's current employment relation (hrpi_empentrel).
 */
package standin.hr.hom;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.common.enums.TipTypeEnum;
import standin.Journal;
import standin.hr.HrData;

public class IOnbrdService {

    /** 员工id -> ValidResult 的 JSON：已重新在职为错误，有进行中的入职为警告，否则成功 */
    public Map<Long, String> validAgainOnboards(List<Long> employeeIds) {
        Journal.record("onboarding", "may employees " + employeeIds + " come back");
        Set<Long> incumbent = new HashSet<>();
        for (DynamicObject relation : HrData.byKey("hrpi_empentrel", "employee", employeeIds)) {
            if (relation.getBoolean("laborrelstatus.isincumbent")) {
                incumbent.add(relation.getLong("employee.id"));
            }
        }
        Map<Long, String> onboarding = new HashMap<>();
        for (DynamicObject onbrd : new HRBaseServiceHelper("hom_onbrdinfo").query("employee,billno,onbrdstatus", new QFilter[]{
                new QFilter("employee", "in", employeeIds), new QFilter("onbrdstatus", "=", "1")})) {
            onboarding.put(onbrd.getLong("employee"), onbrd.getString("billno"));
        }
        Map<Long, String> results = new HashMap<>();
        for (Long employeeId : employeeIds) {
            JSONObject result = new JSONObject();
            result.put("success", Boolean.FALSE);
            if (incumbent.contains(employeeId)) {
                result.put("tipType", "error");
                result.put("message", "该员工已重新在职，不可撤销离职。");
            } else if (onboarding.containsKey(employeeId)) {
                result.put("tipType", TipTypeEnum.WARNING.getName());
                result.put("message", "该员工有进行中的入职单“" + onboarding.get(employeeId) + "”，是否继续？");
            } else {
                result.put("success", Boolean.TRUE);
            }
            results.put(employeeId, result.toJSONString());
        }
        return results;
    }
}
