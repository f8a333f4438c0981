/* Stand-in for the HR person service (hrpi): the employee's attachment pages (base location, job, employment relation). */
package standin.hr.hrpi;

import java.util.List;
import java.util.Map;

import standin.Journal;
import standin.hr.HrData;

public class IHRPIEmployeeService {

    /** 员工附表（hrpi_baselocation、hrpi_empjobrel、hrpi_empentrel ...）的记录，有版本的只取当前版本 */
    public List<Map<String, Object>> listBatchEmployeeAttachs(List<Long> employeeIds, Object options, String page) {
        Journal.record("person", page + " of employees " + employeeIds);
        return HrData.toMaps(HrData.byKey(page, "employee", employeeIds));
    }
}
