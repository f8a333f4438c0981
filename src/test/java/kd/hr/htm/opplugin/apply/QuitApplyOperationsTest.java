/*
 * Runs quit-bill operations through QuitTestSupport's run on three forms: the HR application, the
 * employee application and the quick application. Each test checks the stored fields and the
 * journal of calls to person change, staffing, workflow and messages. Tests depend on fixture
 * bills by id (1, 6, 7, 9, 10). A bare journal() call empties the journal before the step under
 * test, so later exact comparisons see only that step. fields is also used by the import tests.
 */
package kd.hr.htm.opplugin.apply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.QuitTestSupport;

class QuitApplyOperationsTest extends QuitTestSupport {
    private static final String APPLY = "htm_quitapply";
    private static final String EMP = "htm_quitapplyemp";
    private static final String FAST = "htm_quitapplyfast";

    /** 单据字段值，以空格分隔；日期为 yyyy-MM-dd */
    static String fields(long id, String names) {
        // Each name is read with bill.get. Dates are formatted yyyy-MM-dd and other values use
        // String.valueOf, so a null field prints "null". For example, fields(1,
        // "billstatus,quitreasondetail") gives "A 个人原因".
        DynamicObject bill = bill(id);
        return Arrays.stream(names.split(",")).map(bill::get).map(v -> v instanceof Date
            ? new SimpleDateFormat("yyyy-MM-dd").format(v) : String.valueOf(v)).collect(Collectors.joining(" "));
    }

    static void ok(OperationResult result) {
        // Success needs both isSuccess and an empty message list; on failure the messages become
        // the assertion text.
        assertTrue(result.isSuccess() && result.getMessages().isEmpty(), messages(result).toString());
    }

    private static String wfStatus(long id) {
        // The wf_process row is found by businesskey, the bill id as a string; a bill with no
        // process row would make queryOne return nothing to read.
        return new HRBaseServiceHelper("wf_process").queryOne("status",
            new QFilter[] {new QFilter("businesskey", "=", String.valueOf(id))}).getString("status");
    }

    @Test
    void save() {
        // edited takes name, value pairs; save changes the field but leaves the bill in status A.
        ok(run(APPLY, "save", new DynamicObject[] {edited(APPLY, 1, "quitreasondetail", "个人原因")}));
        assertEquals("A 个人原因", fields(1, "billstatus,quitreasondetail"));
        // Fast bill 1 is deleted before a new fast bill for person 1 is saved.
        new HRBaseServiceHelper(FAST).deleteByFilter(new QFilter[] {new QFilter("id", "=", 1L)});
        DynamicObject added = new HRBaseServiceHelper(FAST).generateEmptyDynamicObject();
        added.set("person_id", 1L);
        ok(run(FAST, "save", new DynamicObject[] {added}));
        // The new bill is read back by the id that save gave it, and is numbered by the
        // htm_quitapplyfast rule.
        assertEquals("htm_quitapplyfast-000001", fields(added.getLong("id"), "billno"));
    }

    @Test
    void submitPlansTheLeave() {
        ok(run(APPLY, "submit", 1));
        // Submit sets status B with activity and certification status 1. The journal first shows
        // the person-change check, then the planned leave with its end date.
        assertEquals("B 1 1", fields(1, "billstatus,activitystatus,certificationstatus"));
        assertEquals("[person change] changes in progress of persons [1]\n[staffing] planned leave: bill LZ-001 "
            + "person 1 depemp 1 adminorg 10 end 2027-03-31", journal());
    }

    @Test
    void employeeSubmitsWithoutEndDate() {
        // Bill 7 is reset to status A, and the employee form submits it without a labour-relation
        // end date; the date stays null.
        ok(run(EMP, "submit", new DynamicObject[] {edited(EMP, 7, "billstatus", "A")}));
        assertEquals("B null", fields(7, "billstatus,contractenddate"));
    }

    @Test
    void realSubmitStartsTheWorkflow() {
        ok(run(APPLY, "real_submit", 1));
        assertEquals("B 1", fields(1, "billstatus,activitystatus"));
        // real_submit also starts a workflow process, and wf_process shows it as running.
        assertTrue(journal().endsWith("[workflow] tryTriggerProcess bill 1 (htm_quitapply, submit): process 1 started"));
        assertEquals("running", wfStatus(1));
    }

    @Test
    void submitEffect() {
        // With depemp set to 6, submiteffect takes bill 6 straight to C/C, sets submitdate,
        // records the submit and plans the leave.
        ok(run(APPLY, "submiteffect", new DynamicObject[] {edited(APPLY, 6, "depemp", 6L)}));
        assertEquals("C C 1 6", fields(6, "billstatus,auditstatus,certificationstatus,depemp_id"));
        assertTrue(bill(6).getDate("submitdate") != null);
        assertTrue(journal().endsWith("[person change] submit htm_quitapplybasebill LZ-006 (bill 6, person 6): recorded\n"
            + "[staffing] planned leave: bill LZ-006 person 6 depemp 6 adminorg 10 end 2027-01-15"));
    }

    @Test
    void unsubmitVoidsActivitiesAndCancelsTheLeave() {
        run(APPLY, "submit", 1);
        // Drains the submit's entries, so only unsubmit's leave-off line is compared.
        journal();
        ok(run(APPLY, "unsubmit", 1));
        assertEquals("A 2", fields(1, "billstatus,activitystatus"));
        assertEquals("[staffing] leave off: bill LZ-001 person 1", journal());
    }

    @Test
    void auditing() {
        ok(run(APPLY, "auditing", 1));
        assertEquals("D", fields(1, "billstatus"));
    }

    @Test
    void supervisorCheckPassesWithEndDate() {
        ok(run(EMP, "supervisorcheck", new DynamicObject[] {edited(EMP, 7, "contractenddate", "2027-03-31")}));
    }

    @Test
    void hrInitFillsEmptyAfterFieldsOnly() {
        // The after-quit fields given here keep their values (2, 101, 11). The empty adependency
        // and adependencytype are filled from bdependency 3 and bdependencytype 4.
        ok(run(APPLY, "hrinit", new DynamicObject[] {edited(APPLY, 1, "aempgroup", 2L, "ahrbu", 101L,
            "aaffiliateadminorg", 11L, "bdependency", 3L, "bdependencytype", 4L)}));
        assertEquals("101 11 2 3 4", fields(1, "ahrbu_id,aaffiliateadminorg_id,aempgroup_id,adependency_id,adependencytype_id"));
    }

    @Test
    void hrCheckNeedsEndDateAndPassesAfterHrInit() {
        // hrinit fills bill 1's after-quit fields first, so the later hrcheck has only the end
        // date left to check.
        run(APPLY, "hrinit", 1);
        ok(run(APPLY, "hrcheck", 1));
        assertEquals("[fatal 1: 请填写“劳动关系结束日期”。]", messages(run(APPLY, "hrcheck", new DynamicObject[] {
            edited(APPLY, 1, "contractenddate", null)})).toString());
    }

    @Test
    void hrAuditTellsStaffingOnlyWhenEndDateChanged() {
        // A changed end date makes staffing, person change and the messages service run in that
        // order, and sets auditor 1.
        ok(run(APPLY, "hraudit", new DynamicObject[] {edited(APPLY, 1, "contractenddate", "2027-04-30")}));
        assertEquals("2027-04-30 1", fields(1, "contractenddate,auditor_id"));
        assertEquals("[staffing] new end date: bill LZ-001 person 1 depemp 1 adminorg 10 end 2027-04-30\n"
            + "[person change] modifyeffect htm_quitapplybasebill LZ-001 (bill 1, person 1): recorded\n"
            + "[messages] htm_modifyenddate to user 11 张三 about LZ-001", journal());
        // Running hraudit again with the stored date unchanged triggers none of them, so the
        // journal is empty.
        ok(run(APPLY, "hraudit", 1));
        assertEquals("", journal());
        // The employee form's hraudit also records the change, here for bill 7 of person 5.
        ok(run(EMP, "hraudit", new DynamicObject[] {edited(EMP, 7, "contractenddate", "2027-04-30")}));
        assertTrue(journal().endsWith("LZ-007 (bill 7, person 5): recorded"));
    }

    @Test
    void auditPass() {
        // One auditpass call on two ids moves both bills to C/C with activity status 1.
        ok(run(EMP, "auditpass", new Object[] {1L, 7L}));
        assertEquals("C C 1 C C 1", fields(1, "billstatus,auditstatus,activitystatus") + " "
            + fields(7, "billstatus,auditstatus,activitystatus"));
    }

    @Test
    void auditNotPassTerminates() {
        // Not passing terminates the bill: statuses E/F, quit status 3, terminator 1 and a
        // termination time. Staffing's leave-off comes before the person-change termination.
        ok(run(EMP, "auditnotpass", 7));
        assertEquals("E F 3 1", fields(7, "billstatus,auditstatus,quitstatus,terminator_id"));
        assertTrue(bill(7).getDate("terminationtime") != null);
        assertEquals("[staffing] leave off: bill LZ-007 person 5\n[person change] termination "
            + "htm_quitapplybasebill LZ-007 (bill 7, person 5): terminated", journal());
    }

    @Test
    void rejectToSubmitResubmitsUnlessStaffingRefuses() {
        run(EMP, "auditnotpass", 7);
        // Termination reason and detail are saved so the test can check that rejecttosubmit clears
        // them.
        new HRBaseServiceHelper(EMP).save(new DynamicObject[] {edited(EMP, 7, "terminationreason", 1L, "terminationdetail", "驳回")});
        journal();
        ok(run(EMP, "rejecttosubmit", 7));
        // Rejecting to submit resubmits bill 7. Status returns to B, quit status to 1, and
        // terminator, time, reason and detail are cleared. The planned leave shows "-" because the
        // bill has no end date.
        assertEquals("B 1 0 null 0 null", fields(7, "billstatus,quitstatus,terminator_id,terminationtime,terminationreason_id,"
            + "terminationdetail"));
        assertEquals("[staffing] planned leave: bill LZ-007 person 5 depemp 5 adminorg 10 end -\n"
            + "[person change] submit htm_quitapplybasebill LZ-007 (bill 7, person 5): recorded", journal());
        // Bill 6 has no job history, so the real staffing service refuses it; see case 0 of
        // StaffingFailureTest.
        run(APPLY, "auditnotpass", 6);
        journal();
        // The failed resubmit leaves bill 6 terminated (E, quit status 3) and writes nothing to
        // the journal.
        assertFalse(run(APPLY, "rejecttosubmit", 6).isSuccess());
        assertEquals("E 3", fields(6, "billstatus,quitstatus"));
        assertEquals("", journal());
    }

    @Test
    void wfTerminationSkipsSavedBills() {
        // Bill 1 is still saved (A), so wftermination leaves it as it is.
        ok(run(APPLY, "wftermination", 1));
        assertEquals("A 1", fields(1, "billstatus,quitstatus"));
        ok(run(EMP, "wftermination", 7));
        // A terminated bill gets F/F, quit, activity and certification status 3, and terminator 1.
        assertEquals("F F 3 3 3 1", fields(7, "billstatus,auditstatus,quitstatus,activitystatus,certificationstatus,terminator_id"));
        assertTrue(bill(7).getDate("terminationtime") != null);
        assertEquals("[staffing] leave off: bill LZ-007 person 5\n[person change] termination "
            + "htm_quitapplybasebill LZ-007 (bill 7, person 5): terminated", journal());
    }

    @Test
    void terminateWithReason() {
        run(APPLY, "real_submit", 1);
        journal();
        // The terminate parameter carries the reason id and detail as JSON in returnData.
        ok(run(APPLY, "terminate", 1, "returnData={\"terminationreason.id\":1,\"terminationdetail\":\"撤回\"}"));
        assertEquals("1 撤回 F F 3 1 3 3", fields(1, "terminationreason_id,terminationdetail,billstatus,auditstatus,"
            + "quitstatus,terminator_id,activitystatus,certificationstatus"));
        String journal = journal();
        assertTrue(journal.contains("[person change] termination htm_quitapplybasebill LZ-001 (bill 1, person 1): "
            + "terminated\n[messages] htm_quitapply_term to user 11 张三 about LZ-001"), journal);
        assertTrue(journal.contains("[staffing] leave off: bill LZ-001 person 1"), journal);
        // real_submit started a process for bill 1, so terminating it abandons that process.
        assertEquals("abandoned", wfStatus(1));
    }

    @Test
    void terminateWithoutReasonOrWorkflow() {
        // Fast bill 10 is flagged isviewflow so it can be checked alongside bills 7 and 9.
        new HRBaseServiceHelper(FAST).save(new DynamicObject[] {edited(FAST, 10, "isviewflow", true)});
        ok(run(APPLY, "terminate", new Object[] {7L, 9L, 10L}));
        // Bill 10 ends with activity status 0 but certification status 3.
        assertEquals("F 3 3 3 1 0 3", fields(7, "billstatus,quitstatus,activitystatus,certificationstatus,terminator_id")
            + " " + fields(10, "activitystatus,certificationstatus"));
        assertTrue(bill(7).getDate("terminationtime") != null);
        String journal = journal();
        // Only bill 9's termination sends a message (to user 12); bills 7 and 10 send none.
        assertEquals("[messages] htm_quitapply_term to user 12 李四 about LZ-009", Arrays.stream(journal.split("\n"))
            .filter(line -> line.startsWith("[messages]")).collect(Collectors.joining("\n")), journal);
        // None of these bills started a workflow, so nothing is abandoned.
        assertFalse(journal.contains("abandon"), journal);
    }

    @Test
    void effectRetryMakesTheChangeEffective() {
        // Retrying the effect on fast bill 10 sets quit status 2 and sync result 1, links employee
        // file 8 and the effective date, and moves labour status from 1 to 1110.
        ok(run("htm_quitapplyfast", "effectretry", 10));
        assertEquals("2 1 8 2027-01-01", fields(10, "quitstatus,synresult,b_ermanfile_id,b_effectivedate"));
        assertEquals("[person change] effect htm_quitapplybasebill LZ-010 (bill 10, person 8): effective, "
            + "labor status 1 -> 1110", journal());
    }

    @Test
    void revokeStopsAtTheLicenceCheck() {
        // Confirming bill 9 first makes it quit and sets relation 2's labour status to 1080.
        run("htm_quithandle", "confirmquit", 9);
        journal();
        OperationResult result = run(APPLY, "revoke", 9);
        assertFalse(result.isSuccess());
        assertEquals("许可校验未通过：当前环境没有可用的许可，无法执行该操作。", result.getMessage());
        // The licence check stops revoke before anything changes: bill 9 keeps quit status 2,
        // isconfirmed 1 and labour status 1080, and no rollback is journaled.
        assertEquals("2 1", fields(9, "quitstatus,isconfirmed"));
        assertFalse(journal().contains("rollback"));
        assertEquals(1080L, new HRBaseServiceHelper("hrpi_empentrel").queryOne("laborrelstatus", 2L)
            .getLong("laborrelstatus"));
    }
}
