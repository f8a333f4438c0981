/*
 * Tests the quit-handling form's modifysave and confirmquit against the stored fixtures and the
 * journal. modifysave calls staffing, records a person change and sends a message only when the
 * end date changes. confirmquit makes the change effective, or fails with a generic message when
 * the person has no current employment relation; effectretry then gives the specific reason.
 */
package kd.hr.htm.opplugin.handle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.QuitTestSupport;

class QuitHandleOperationsTest extends QuitTestSupport {
    private static final String HANDLE = "htm_quithandle";

    @Test
    void modifySaveTellsStaffingOnlyWhenEndDateChanged() {
        OperationResult result = run(HANDLE, "modifysave", new DynamicObject[] {
            edited(HANDLE, 9, "contractenddate", "2027-03-15")});
        assertTrue(result.isSuccess() && result.getMessages().isEmpty(), messages(result).toString());
        // %tF formats the stored date as yyyy-MM-dd.
        assertEquals("2027-03-15", String.format("%tF", bill(9).getDate("contractenddate")));
        assertEquals("[staffing] new end date: bill LZ-009 person 2 depemp 2 adminorg 20 end 2027-03-15\n"
            + "[person change] modifyeffect htm_quitapplybasebill LZ-009 (bill 9, person 2): recorded\n"
            + "[messages] htm_modifyenddate to user 12 李四 about LZ-009", journal());
        // Saving bill 9 again with the same date succeeds with no calls, so the journal is empty.
        assertTrue(run(HANDLE, "modifysave", 9).isSuccess());
        assertEquals("", journal());
        run(HANDLE, "modifysave", new DynamicObject[] {edited(HANDLE, 7, "contractenddate", "2027-03-15")});
        // Clearing bill 7's end date still records modifyeffect, with staffing given "-" as the
        // end. No message line follows.
        run(HANDLE, "modifysave", new DynamicObject[] {edited(HANDLE, 7, "contractenddate", null)});
        assertTrue(journal().endsWith("end -\n[person change] modifyeffect htm_quitapplybasebill LZ-007 (bill 7, person 5): recorded"));
    }

    @Test
    void confirmQuitMakesTheChangeEffectiveOrFails() {
        OperationResult result = run(HANDLE, "confirmquit", 9);
        assertTrue(result.isSuccess() && result.getMessages().isEmpty(), messages(result).toString());
        DynamicObject bill = bill(9);
        // Confirming sets isconfirmed 1, quit status 2, sync result 1, employee file 2 and
        // effective date 2027-03-01.
        assertEquals("1 2 1 2 2027-03-01", bill.get("isconfirmed") + " " + bill.get("quitstatus") + " "
            + bill.get("synresult") + " " + bill.get("b_ermanfile_id") + String.format(" %tF", bill.get("b_effectivedate")));
        assertEquals("[person change] effect htm_quitapplybasebill LZ-009 (bill 9, person 2): effective, "
            + "labor status 1 -> 1080", journal());
        HRBaseServiceHelper relations = new HRBaseServiceHelper("hrpi_empentrel");
        assertEquals(1080L, relations.queryOne("laborrelstatus", 2L).getLong("laborrelstatus"));
        DynamicObject relation = relations.queryOne("id", 8L);
        // Relation 8 is no longer current, so bill 10's person has no current employment relation.
        relation.set("iscurrentversion", false);
        relations.save(new DynamicObject[] {relation});
        result = run(HANDLE, "confirmquit", 10);
        // confirmquit shows only the generic failure; effectretry gives the specific reason.
        assertEquals("确认离职失败。请联系IT管理员查看失败日志后再手动同步离职信息。", result.getMessage());
        assertEquals("“郑十”人事变动生效失败：该人员没有当前的雇佣关系，人事变动无法生效。",
            run("htm_quitapplyfast", "effectretry", 10).getMessage());
        // Bill 10 is left with quit status 1 and isconfirmed 1.
        assertEquals("1 1", bill(10).getString("quitstatus") + " " + bill(10).getString("isconfirmed"));
    }
}
