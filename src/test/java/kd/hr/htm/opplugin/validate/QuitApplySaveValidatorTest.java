/*
 * Tests the save validator in the mode run with "batchimport=true": it fills a new bill from the
 * person's employee file and related services and rejects rows it cannot resolve. A plain save
 * fills nothing. The after-quit labour status comes from the change rule of the row's action. No
 * match gives a configuration message, and more than one match gives an ambiguity message that
 * lists them. The row builder mirrors an imported bill.
 */
package kd.hr.htm.opplugin.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.QuitTestSupport;

class QuitApplySaveValidatorTest extends QuitTestSupport {

    /** 张三、孙七的单据 1、7 会被当作重复，先移除 */
    @BeforeEach
    void freePersons() {
        // Both bills are removed before each test because they would make the new rows duplicates.
        new HRBaseServiceHelper("htm_quitapplybasebill").deleteByFilter(new QFilter[] {
            new QFilter("id", "in", Arrays.asList(1L, 7L))});
    }

    /** 像导入那样建的新单据：员工档案、组织 100、变动操作 1，再加上 name, value 对 */
    private static DynamicObject row(long ermanfile, Object... fieldValues) {
        DynamicObject row = new HRBaseServiceHelper("htm_quitapply").generateEmptyDynamicObject();
        row.set("ermanfile_id", ermanfile);
        row.set("org_id", 100L);
        row.set("affaction_id", 1L);
        row.set("applytype", "1");
        for (int i = 0; i < fieldValues.length; i += 2) {
            // Pairs are applied after the defaults, so they override them; for example,
            // affaction_id 2.
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    private static OperationResult save(DynamicObject... rows) {
        // The "batchimport=true" option selects the import mode; plainSaveFillsNothing saves
        // without it.
        return run("htm_quitapply", "save", rows, "batchimport=true");
    }

    private static String stored(DynamicObject row, String fields) {
        DynamicObject bill = bill(row.getLong("id"));
        // Dates print as yyyy-MM-dd with %tF, and null as "null".
        return Arrays.stream(fields.split(",")).map(f -> bill.get(f) instanceof Date
            ? String.format("%tF", bill.get(f)) : String.valueOf(bill.get(f))).collect(Collectors.joining(" "));
    }

    private static List<String> rowMessages(OperationResult result) {
        // The index is the row's 0-based position in the array that was saved.
        return result.getMessages().stream().map(i -> i.getDataEntityIndex() + ": " + i.getMessage())
            .collect(Collectors.toList());
    }

    @Test
    void importFillsTheBillFromThePersonServices() {
        DynamicObject row = row(1L, "billno", "LZ-100", "istoblacklist", true, "aphone", "139");
        assertEquals("[]", messages(save(row)).toString());
        // Most fields come from person 1's data. The barcode copies billno LZ-100, the given
        // aphone 139 is kept, aemail copies the personal email, and istoblacklist sets operator 1.
        assertEquals("1 1 张三 E001 LZ-100 100 10 31 41 1 1 10 1 61 51 1010 1 2019-07-01 1080 100 1 7.5 "
                + "13800000001 zhangsan@example.com 139 zhangsan@example.com 1 1",
            stored(row, "person_id,employee_id,name,personnumber,barcode,cmphis_id,dephis_id,poshis_id,jobhis_id,"
                + "cmpemp_id,depemp_id,baffiliateadminorg_id,ermanfile_id,joblevel_id,baselocation_id,laborreltype_id,"
                + "laborrelstatus_id,enterdate,alaborrelstatus_id,bhrbu_id,bempgroup_id,companylen,bphone,bemail,"
                + "aphone,aemail,toblacklistoperator_id,managescope_id"));
    }

    @Test
    void plainSaveFillsNothing() {
        DynamicObject row = row(1L, "person_id", 1L);
        assertEquals("[]", messages(run("htm_quitapply", "save", new DynamicObject[] {row})).toString());
        // Without batchimport nothing is filled: name and companylen stay null and the ids stay 0.
        assertEquals("null 0 0 null", stored(row, "name,depemp_id,alaborrelstatus_id,companylen"));
    }

    @Test
    void afterQuitStatusByRelationTypeOrChangeRule() {
        HRBaseServiceHelper rules = new HRBaseServiceHelper("hpfs_chgrule");
        DynamicObject rule = rules.queryOne("", 1L);
        // Rule 1 now maps the after-quit status to 1110.
        rule.set("value", 1110L);
        rules.save(new DynamicObject[] {rule});
        DynamicObject newAction = row(1L, "affaction_id", 2L);
        DynamicObject intern = row(5L);
        assertEquals("[]", messages(save(newAction, intern)).toString());
        assertEquals("1110", stored(newAction, "alaborrelstatus_id"));
        // The row with action 2 and the row for employee file 5 both get 1110.
        assertEquals("1110", stored(intern, "alaborrelstatus_id"));

        // Id 0 makes save insert a second rule instead of updating rule 1. Two candidates (1110
        // and 1080) give the ambiguity message.
        rule.set("id", 0L);
        rule.set("value", 1080L);
        rules.save(new DynamicObject[] {rule});
        assertEquals("[0: 该员工匹配到多条离职后的“用工关系状态”为“实习结束,离职”的数据，请明确值输入。]",
            rowMessages(save(row(1L, "affaction_id", 2L))).toString());

        // 映射值的记录已不存在，或只映射了别的字段：都算未配置
        rules.deleteByFilter(null);
        rule.set("value", 9L);
        // Value 9 points to no status record.
        rules.save(new DynamicObject[] {rule});
        String empty = "[0: 离职后用工关系状态为空，请完善“协商解除”配置，请联系业务管理员处理，配置路径：“核心人力云>核心人事基础服务>"
            + "基础资料>变动操作”。]";
        assertEquals(empty, rowMessages(save(row(1L, "affaction_id", 2L))).toString());
        rule.set("value", 1080L);
        // This rule maps laborreltype, not laborrelstatus, so it is ignored too.
        rule.set("fieldkey", "laborreltype");
        rules.save(new DynamicObject[] {rule});
        assertEquals(empty, rowMessages(save(row(1L, "affaction_id", 2L))).toString());
    }

    @Test
    void rowsWithoutFileOrOutsideTheOrgAreRejected() {
        HRBaseServiceHelper files = new HRBaseServiceHelper("hspm_ermanfile");
        DynamicObject file = files.queryOne("", 5L);
        file.set("isprimary", false);
        // File 5 is no longer primary.
        files.save(new DynamicObject[] {file});
        // Messages come in the order 2, 1, 0. Rows 0 and 2 have no primary file, and row 1's org
        // 200 is outside the managing organisation's scope.
        assertEquals(Arrays.asList("2: 该人员无生效中的主任职档案。",
                "1: 检测到当前所选人员不在人事管理组织的管理权限范围内，请重新选择或者切换人事管理组织。",
                "0: 该人员无生效中的主任职档案。"),
            rowMessages(save(row(5L), row(1L, "org_id", 200L), row(2L))));
        // Employee file 0 is treated as no employee number at all.
        assertEquals("[0: 获取人员信息失败：未传入员工编号。]", rowMessages(save(row(0L))).toString());
    }
}
