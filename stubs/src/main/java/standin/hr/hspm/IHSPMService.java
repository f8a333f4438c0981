/* Stand-in for the HR employment-file service (hspm): primary employment files (hspm_ermanfile) and their card fields. */
package standin.hr.hspm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Journal;
import standin.hr.HrData;

public class IHSPMService {

    /** 人员id -> 其主任职档案（当前版本） */
    public Map<Long, DynamicObject> listPrimaryErmanFile(List<Long> personIds) {
        Journal.record("employment file", "primary files of persons " + personIds);
        Map<Long, DynamicObject> files = new HashMap<>();
        for (DynamicObject file : new HRBaseServiceHelper("hspm_ermanfile").query("", new QFilter[]{
                new QFilter("person", "in", personIds), new QFilter("isprimary", "=", Boolean.TRUE),
                new QFilter("iscurrentversion", "=", Boolean.TRUE)})) {
            files.putIfAbsent(file.getLong("person.id"), file);
        }
        return files;
    }

    /** 任职档案的卡片字段（org_id, empgroup_id, dependency_id, dependencytype_id ...） */
    public List<Map<String, Object>> getCardFields(List<Long> ermanFileIds) {
        Journal.record("employment file", "card fields of files " + ermanFileIds);
        return HrData.toMaps(new HRBaseServiceHelper("hspm_ermanfile").query("", new QFilter[]{new QFilter("id", "in", ermanFileIds)}));
    }
}
