/* Stand-in for the HR staffing (headcount) service, haos: keeps each admin org's headcount ("haos_staff":
 * adminorg, headcount, used) and the planned leaves ("haos_quitplan") in the store. */
package standin.hr.haos;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.exception.KdtxException;
import kd.bos.kdtx.common.exception.TCCTryException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import standin.Journal;

public class IHAOSStaffService {

    private static final String PLANNED = "planned";

    private final HRBaseServiceHelper plans = new HRBaseServiceHelper("haos_quitplan");

    /** TCC try of a submit: each person will leave on the end date. */
    public void tryQuitSubmit(List<Map<String, Object>> params) {
        savePlans(params, "planned leave");
    }

    /** TCC try of a changed end date. */
    public void tryQuitModify(List<Map<String, Object>> params) {
        savePlans(params, "new end date");
    }

    /** The planned leave of the bill is off. */
    public void quitTerminate(Map<String, Object> param) {
        DynamicObject[] found = plans.query("id,status", new QFilter[] {
            new QFilter("bill", "=", param.get("billid")).and(new QFilter("status", "=", PLANNED))});
        for (DynamicObject plan : found) {
            plan.set("status", "cancelled");
        }
        plans.update(found);
        Journal.record("staffing", "leave off: bill " + param.get("billno") + " person " + param.get("person")
            + (found.length == 0 ? " (no planned leave)" : ""));
    }

    /** Per depemp id: whether the admin org has a free headcount for the use type (NEW = taking the person back). */
    public Map<Long, StaffQueryOutParam> queryStaffUseInfos(List<Map<String, Object>> params, String useType) {
        Map<Long, StaffQueryOutParam> result = new HashMap<>(params.size());
        Map<Long, Long> freeByOrg = new HashMap<>(4);
        HRBaseServiceHelper staffs = new HRBaseServiceHelper("haos_staff");
        for (Map<String, Object> param : params) {
            Long adminorg = (Long) param.get("adminorg");
            StaffQueryOutParam out = new StaffQueryOutParam();
            out.setReasonList(new ArrayList<>(1));
            DynamicObject staff = staffs.queryOne("headcount,used", new QFilter[] {new QFilter("adminorg", "=", adminorg)});
            if (staff != null) {
                long free = freeByOrg.computeIfAbsent(adminorg, k -> staff.getLong("headcount") - staff.getLong("used"));
                if (free <= 0) {
                    out.getReasonList().add(String.format("行政组织编制已满（编制%d人，已占用%d人），离职单%s撤销后将超编。",
                        staff.getLong("headcount"), staff.getLong("used"), param.get("billno")));
                }
                freeByOrg.put(adminorg, free - 1);
            }
            result.put((Long) param.get("depemp"), out);
            Journal.record("staffing", "query " + useType + ": depemp " + param.get("depemp") + " adminorg " + adminorg
                + (out.getReasonList().isEmpty() ? " ok" : " " + out.getReasonList()));
        }
        return result;
    }

    private void savePlans(List<Map<String, Object>> params, String what) {
        for (Map<String, Object> param : params) {
            if (isEmpty(param.get("depemp")) || isEmpty(param.get("adminorg"))) {
                throw new TCCTryException(new KdtxException(new KDBizException(null, new ErrorCode("hrmp.haos.wrongParams",
                    "离职单" + param.get("billno") + "缺少任职经历或编制行政组织。"))));
            }
        }
        for (Map<String, Object> param : params) {
            DynamicObject plan = plans.queryOne("id", new QFilter[] {
                new QFilter("bill", "=", param.get("billid")).and(new QFilter("status", "=", PLANNED))});
            if (plan == null) {
                plan = plans.generateEmptyDynamicObject();
            }
            plan.set("bill", param.get("billid"));
            plan.set("person", param.get("person"));
            plan.set("depemp", param.get("depemp"));
            plan.set("adminorg", param.get("adminorg"));
            plan.set("enddate", param.get("enddate"));
            plan.set("status", PLANNED);
            plans.save(new DynamicObject[] {plan});
            Date enddate = (Date) param.get("enddate");
            Journal.record("staffing", what + ": bill " + param.get("billno") + " person " + param.get("person")
                + " depemp " + param.get("depemp") + " adminorg " + param.get("adminorg") + " end "
                + (enddate == null ? "-" : new SimpleDateFormat("yyyy-MM-dd").format(enddate)));
        }
    }

    private static boolean isEmpty(Object id) {
        return id == null || ((Long) id) == 0L;
    }
}
