/*
 * Tests the layered validators behind submit, save, confirmquit, modifysave, terminate and revoke.
 * put edits or inserts store records to set up each case. op runs an operation on ids, and submit
 * submits one edited bill. Messages read "level index: text". Where a bill fails, the tests check
 * that the others in the same call still proceed. Revoke cases that pass every validator end at
 * the licence check, so LICENCE closes their message lists.
 */
package kd.hr.htm.opplugin.validate.layering;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonMap;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.QuitTestSupport;
import kd.sdk.hr.common.entity.ValidResult;
import kd.sdk.hr.htm.business.handle.IHandleService;

class QuitLayeringValidatorsTest extends QuitTestSupport {
    private static final String HR = "htm_quitapply";
    private static final String EMP = "htm_quitapplyemp";
    private static final String HANDLE = "htm_quithandle";
    private static final String BILLS = "htm_quitapplybasebill";
    private static final String LICENCE = "许可校验未通过：当前环境没有可用的许可，无法执行该操作。";

    /** 改存储中的记录（id 0：新记录） */
    private static void put(String entity, long id, Object... fv) {
        HRBaseServiceHelper h = new HRBaseServiceHelper(entity);
        // queryOne with an empty field list loads the whole record to edit.
        DynamicObject o = id == 0 ? h.generateEmptyDynamicObject() : h.queryOne("", id);
        for (int i = 0; i < fv.length; i += 2) {
            o.set((String) fv[i], fv[i + 1]);
        }
        h.save(new DynamicObject[] {o});
    }

    private static List<String> op(String form, String key, long... ids) {
        // The long ids are boxed into an Object[] for run.
        return messages(run(form, key, LongStream.of(ids).boxed().toArray()));
    }

    private static List<String> submit(String form, long id, Object... fv) {
        return messages(run(form, "submit", new DynamicObject[] {edited(form, id, fv)}));
    }

    @Test
    void duplicationValidator() {
        assertEquals(asList("fatal 2: 所选人员“李四”已经存在于离职单据“LZ-009”中。"), op(HR, "save", 2));
        assertEquals(asList("fatal 3: 您的离职申请提交失败，请联系“刘芳”。"), op(EMP, "submit", 3));
    }

    @Test
    void empRepeatValidatorWhenDuplicationKeepsTheBillItself() {
        put(BILLS, 9, "quitstatus", "3");
        // With bill 9 at quit status 3, bill 3's check finds LZ-002.
        assertEquals(asList("fatal 3: 您已经存在离职单据（编号：LZ-002）中。"), op(EMP, "save", 3));
        // 孙七没有别的离职单
        assertEquals(emptyList(), op(EMP, "save", 7));
    }

    @Test
    void incumbentValidator() {
        // Bill 4 is rejected, while bill 1 in the same call is still submitted.
        assertEquals(asList("fatal 4: 只可为在职人员发起离职申请。"), op(HR, "submit", 1, 4));
        assertEquals("B", bill(1).getString("billstatus"));
        assertEquals("A", bill(4).getString("billstatus"));
    }

    @Test
    void perChgValidator() {
        assertEquals(asList("error 5: “吴九”已有进行中的调动，不可发起离职。", "warning 5: “吴九”已有进行中的兼职，是否继续？"),
            op(HR, "submit", 5));
        // With applytype 3 only the blocking transfer error remains; the part-time warning is not
        // raised.
        assertEquals(asList("error 5: “吴九”已有进行中的调动，不可发起离职。"), submit(HR, 5, "applytype", "3"));
        put("hpfs_perchgrecord", 1, "status", "effective");
        // Marking record 1 effective removes the error, so the submit passes with just the
        // warning.
        assertEquals(asList("warning 5: “吴九”已有进行中的兼职，是否继续？"), op(HR, "submit", 5));
        assertEquals("B", bill(5).getString("billstatus"));
        // 多项进行中的变动各列一次
        put("hpfs_perchgrecord", 1, "status", "recorded");
        put("hpfs_perchgrecord", 0, "person", 7L, "status", "recorded", "businessname", "晋升", "blocking", true);
        put("hpfs_perchgrecord", 0, "person", 7L, "status", "recorded", "businessname", "调动", "blocking", true);
        assertEquals(asList("error 5: “吴九”已有进行中的调动、晋升，不可发起离职。"), submit(HR, 5, "applytype", "3"));
        // 单据自身的变动（LZ-010 已记下的离职）不算进行中的其他变动
        assertEquals(emptyList(), op(HR, "submit", 10));
    }

    @Test
    void contractEndDateValidator() {
        assertEquals(asList("error 1: 劳动关系结束日期不能早于入职日期“2019-07-01”。"),
            submit(HR, 1, "contractenddate", "2019-06-30"));
        assertEquals("A", bill(1).getString("billstatus"));
    }

    @Test
    void contractEndDateCompareEnterDateValidator() {
        assertEquals(asList("error 1: 劳动关系结束日应晚于或等于入职日期。"), submit(HR, 1, "enterdate", "2027-04-01"));
        // Only the date counts, so an enter date at 09:00 on the end day passes.
        assertEquals(emptyList(), submit(HR, 1, "enterdate", "2027-03-31 09:00:00"));
    }

    @Test
    void lastWorkDayCompareContractEndDateValidator() {
        assertEquals(asList("error 1: 劳动关系结束日应晚于或等于最后工作日。"), submit(HR, 1, "lastworkdate", "2027-04-01"));
        // A last work day at 18:00 on the end day passes, and bill 1 is submitted.
        assertEquals(emptyList(), submit(HR, 1, "lastworkdate", "2027-03-31 18:00:00"));
        assertEquals("B", bill(1).getString("billstatus"));
    }

    @Test
    void laborStatusValidator() {
        Object[] newAction = {"affaction", 2L, "alaborrelstatus", null, "billstatus", "A"};
        // With action 2 the submit fills the after-quit status 1080 from rule 1.
        assertEquals(emptyList(), submit(HR, 1, newAction));
        assertEquals(1080L, bill(1).getLong("alaborrelstatus"));
        // Moving rule 1 to action 3 leaves action 2 without a status. The HR form rejects this,
        // and the employee form submits anyway.
        put("hpfs_chgrule", 1, "action", 3L);
        assertEquals(asList("error 1: 离职后用工关系状态为空，请完善“协商解除”配置，请联系业务管理员处理，配置路径：“核心人力云>核心人事基础服务>基础资料>变动操作”。"),
            submit(HR, 1, newAction));
        assertEquals(emptyList(), submit(EMP, 1, newAction));
        put("hpfs_chgrule", 1, "action", 2L);
        // A second rule for action 2 maps 1110, so the HR form lists both values.
        put("hpfs_chgrule", 0, "action", 2L, "fieldkey", "laborrelstatus", "entity", "hbss_laborrelstatus", "value", 1110L);
        assertEquals(asList("error 1: 该员工匹配到多条离职后的“用工关系状态”为“离职,实习结束”的数据，请明确值输入。"),
            submit(HR, 1, newAction));
        assertEquals(emptyList(), submit(EMP, 1, newAction));
        // The employee form submits without choosing, leaving the status 0.
        assertEquals(0L, bill(1).getLong("alaborrelstatus"));
    }

    @Test
    void batchRepeatValidator() {
        String msg = ": 无法同时为同一个员工提交多张单据。";
        // Bills 2 and 3 are rejected together, while bill 1 is still submitted.
        assertEquals(asList("fatal 2" + msg, "fatal 3" + msg), op(HR, "submit", 1, 2, 3));
        assertEquals("B", bill(1).getString("billstatus"));
    }

    @Test
    void confirmStatusAndIsConfirmedValidators() {
        String msg = ": 仅可对离职状态为“待离职”且单据状态为”已提交/审批中/审批通过”的单据操作“确认离职”。";
        put(BILLS, 1, "isconfirmed", "1");
        // Bill 9 loses its after-quit status, so its confirmation fails with the generic message
        // after the status checks for bills 1 and 8.
        put(BILLS, 9, "alaborrelstatus", null);
        assertEquals(asList("fatal 1" + msg, "fatal 8" + msg, "确认离职失败。请联系IT管理员查看失败日志后再手动同步离职信息。"),
            op(HANDLE, "confirmquit", 9, 8, 1));
        // Bill 9 is still marked confirmed after that failure, so a second confirmation is stopped
        // as a repeat.
        assertEquals(asList("fatal 9: “李四”已成功确认离职，离职将于“2027-03-01”正式生效，无需重复操作。"),
            op(HANDLE, "confirmquit", 9));
    }

    @Test
    void quitInfoModifyStatusValidator() {
        String msg = ": 仅可对离职状态为“待离职”且单据状态为“已提交/审批中/审批通过”的单据操作“修改离职信息”。";
        // Bills 8 and 1 fail the status check, while bill 9's new date is still saved.
        assertEquals(asList("fatal 8" + msg, "fatal 1" + msg), messages(run(HANDLE, "modifysave", new DynamicObject[] {
            edited(HANDLE, 9, "contractenddate", "2027-03-15"), edited(HANDLE, 8), edited(HANDLE, 1)})));
        assertEquals("2027-03-15", String.format("%tF", bill(9).getDate("contractenddate")));
    }

    @Test
    void terminationStatusValidator() {
        String msg = ": 仅可对离职状态为“待离职”且单据状态为“已提交/审批中/审批通过/待重新提交”的单据操作“终止离职”。";
        // Status G is allowed, so bill 1 is terminated (quit status 3) while bills 2 and 8 are
        // rejected.
        put(BILLS, 1, "billstatus", "G");
        assertEquals(asList("fatal 2" + msg, "fatal 8" + msg), op(HR, "terminate", 1, 2, 7, 8));
        assertEquals("3", bill(1).getString("quitstatus"));
    }

    @Test
    void revokeStatusAgainOnbrdAndPersonRepeatValidators() {
        String msg = ": 只能对离职状态为“已离职”且同步结果为“同步成功”的单据操作“撤回”。";
        put(BILLS, 4, "quitstatus", "2", "synresult", "2");
        put(BILLS, 9, "synresult", "1");
        // Bills 4 and 9 fail the status check. Bill 8 gets the onboarding warning and is stopped
        // because its phone number matches a person still in service.
        assertEquals(asList("fatal 4" + msg, "fatal 9" + msg, "warning 8: 该员工有进行中的入职单“RZ-001”，是否继续？",
            "fatal 8: 已存在手机号码信息相同的在职人员记录，不允许撤回离职。"), op(HR, "revoke", 9, 8, 4));
        // 只与仍在职的人员相同才算；空的个人邮箱与谁都不相同
        put("hrpi_empentrel", 1, "laborrelstatus", 1080L);
        put("hrpi_percontact", 2, "peremail", null);
        String onbrd = "warning 8: 该员工有进行中的入职单“RZ-001”，是否继续？";
        assertEquals(asList(onbrd, LICENCE), op(HR, "revoke", 8));
        put(BILLS, 8, "bemail", "sunqi@example.com");
        assertEquals(asList(onbrd, "fatal 8: 已存在个人邮箱信息相同的在职人员记录，不允许撤回离职。"), op(HR, "revoke", 8));
        put("hrpi_empentrel", 3, "laborrelstatus", 1L);
        // Once relation 3 is back in service, only this check is reported for bill 8.
        assertEquals(asList("fatal 8: 该员工已重新在职，不可撤销离职。"), op(HR, "revoke", 8));
    }

    @Test
    void staffValidator() {
        // The new phone avoids the duplicate check. Org 20 then has all 5 of its 5 places taken,
        // giving the staffing warning.
        put(BILLS, 8, "bphone", "13900000000", "baffiliateadminorg", 20L);
        assertEquals(asList("warning 8: 该员工有进行中的入职单“RZ-001”，是否继续？",
            "warning 8: 行政组织编制已满（编制5人，已占用5人），离职单LZ-008撤销后将超编。", LICENCE), op(HR, "revoke", 8));
    }

    @Test
    void revokeProxyValidator() {
        put(BILLS, 8, "bphone", "13900000000");
        // Bill 4 now passes the built-in status check, so only the extension can stop it.
        put(BILLS, 4, "quitstatus", "2", "synresult", "1");
        HRPlugInProxyFactory.register(IHandleService.class.getName(), (IHandleService) bills -> {
            Map<Long, ValidResult> results = new HashMap<>();
            results.put(4L, result("error", "扩展：不可撤回"));
            results.put(8L, result("warning", "扩展：请确认"));
            return results;
        });
        // The extension's error becomes fatal for bill 4 and its warning is added for bill 8.
        assertEquals(asList("warning 8: 该员工有进行中的入职单“RZ-001”，是否继续？", "fatal 4: 扩展：不可撤回",
            "warning 8: 扩展：请确认", LICENCE), op(HR, "revoke", 4, 8));
        // 扩展判为通过或没有给出结果的单据照常撤回
        ValidResult ok = result(null, "通过");
        ok.setSuccess(true);
        // clear removes the first extension before the second is registered.
        HRPlugInProxyFactory.clear();
        HRPlugInProxyFactory.register(IHandleService.class.getName(), (IHandleService) bills -> singletonMap(8L, ok));
        assertEquals(asList("warning 8: 该员工有进行中的入职单“RZ-001”，是否继续？", LICENCE), op(HR, "revoke", 4, 8));
    }

    private static ValidResult result(String tipType, String message) {
        // Builds the extension result with the given tip type and message; success is set only
        // where a test sets it.
        ValidResult result = new ValidResult();
        result.setTipType(tipType);
        result.setMessage(message);
        return result;
    }
}
