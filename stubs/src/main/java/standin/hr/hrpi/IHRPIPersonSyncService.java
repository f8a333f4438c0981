/* Stand-in for the HR person service (hrpi): fields of one record of a person entity (e.g. hrpi_cmpemp managingscope). */
package standin.hr.hrpi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Journal;
import standin.hr.HrData;

public class IHRPIPersonSyncService {

    /** 实体中该 id 记录的这些字段（逗号分隔），没有记录时为空列表 */
    public List<Map<String, Object>> listFieldsInfo(String fields, String entity, Object id, Object date, Object options) {
        Journal.record("person", fields + " of " + entity + " " + id);
        List<Map<String, Object>> list = new ArrayList<>(1);
        DynamicObject record = new HRBaseServiceHelper(entity).queryOne(fields, new QFilter[]{new QFilter("id", "=", id)});
        if (record != null) {
            list.add(HrData.toMap(record, Arrays.asList(fields.split(","))));
        }
        return list;
    }
}
