/* Stand-in for the HR person service (hrpi): person information and the person's attachment pages. */
package standin.hr.hrpi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Journal;
import standin.hr.HrData;

public class IHRPIPersonService {

    /** 每个人员一条：任职（公司、行政组织、岗位、职位、任职经历、所属公司任职）、性别、国籍、司龄 */
    public List<Map<String, Object>> listPersonInfos(List<Long> personIds) {
        Journal.record("person", "person infos of " + personIds);
        Map<Long, DynamicObject> depemps = HrData.depemps("person", personIds);
        Map<Long, DynamicObject> persons = new HashMap<>();
        for (DynamicObject person : new HRBaseServiceHelper("hrpi_person").query("", new QFilter[]{new QFilter("id", "in", personIds)})) {
            persons.put(person.getLong("id"), person);
        }
        Map<Long, DynamicObject> relations = new HashMap<>();
        for (DynamicObject relation : HrData.byKey("hrpi_empentrel", "person", personIds)) {
            relations.put(relation.getLong("person.id"), relation);
        }
        List<Map<String, Object>> infos = new ArrayList<>();
        for (Long personId : new LinkedHashSet<>(personIds)) {
            DynamicObject depemp = depemps.get(personId);
            DynamicObject person = persons.get(personId);
            DynamicObject relation = relations.get(personId);
            Map<String, Object> info = new HashMap<>();
            info.put("person_id", personId);
            info.put("company_id", id(depemp, "company"));
            info.put("adminorg_id", id(depemp, "adminorg"));
            info.put("position_id", id(depemp, "position"));
            info.put("job_id", id(depemp, "job"));
            info.put("cmpemp_id", id(depemp, "cmpemp"));
            info.put("depemp", id(depemp, "id"));
            info.put("gender_id", id(person, "gender"));
            info.put("nationality_id", id(person, "nationality"));
            info.put("entservicelen", relation == null ? null : (BigDecimal) relation.get("entservicelen"));
            infos.add(info);
        }
        return infos;
    }

    /** 人员附表（如 hrpi_percontact）的记录 */
    public List<Map<String, Object>> listBatchPersonAttachs(List<Long> personIds, Object options, String page) {
        Journal.record("person", page + " of persons " + personIds);
        return HrData.toMaps(HrData.byKey(page, "person", personIds));
    }

    private static Long id(DynamicObject record, String field) {
        return record == null ? null : record.getLong(field);
    }
}
