/* Stand-in for the HR person service (hrpi): employment experiences (hrpi_depemp) looked up by employee number. */
package standin.hr.hrpi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Journal;
import standin.hr.HrData;

public class IHRPIDepempService {

    /** 员工编号 -> 任职经历（person, employee）；员工编号为空时失败 */
    public Map<String, Object> queryDepEmpIdByEmpNumbers(List<String> numbers) {
        Journal.record("person", "depemps of employee numbers " + numbers);
        Map<String, Object> result = new HashMap<>();
        if (numbers == null || numbers.isEmpty()) {
            result.put("success", Boolean.FALSE);
            result.put("msg", "未传入员工编号。");
            return result;
        }
        Map<Long, String> numberOf = new HashMap<>();
        for (DynamicObject employee : new HRBaseServiceHelper("hrpi_employee").query("empnumber",
                new QFilter[]{new QFilter("empnumber", "in", numbers)})) {
            numberOf.put(employee.getLong("id"), employee.getString("empnumber"));
        }
        Map<String, DynamicObject> data = new HashMap<>();
        HrData.depemps("employee", numberOf.keySet()).forEach((employeeId, depemp) -> data.put(numberOf.get(employeeId), depemp));
        result.put("success", Boolean.TRUE);
        result.put("msg", "");
        result.put("data", data);
        return result;
    }
}
