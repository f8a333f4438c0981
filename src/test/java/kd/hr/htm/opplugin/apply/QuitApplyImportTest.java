/*
 * Tests the two ways quit applications are imported: the form import QuitApplyImportOp, fed
 * ImportBillData rows through an ImportContext, and NewQuitApplyImportOp, run by ImportEngine with
 * an ImportLog. Each test first calls rows, which clears the person's stored bill and reads a JSON
 * sample. In both paths the first row is saved as bill 11, and rows 2 and 3 are logged as
 * failures. Other tests cover an empty applier, quick-quit numbering, the template's base-data
 * lists and a change-action lookup that fails every row.
 */
package kd.hr.htm.opplugin.apply;

import static kd.hr.htm.opplugin.apply.QuitApplyOperationsTest.fields;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.QuitTestSupport;
import kd.hr.impt.common.dto.ImportLog;
import standin.ImportEngine;
import standin.Store;

class QuitApplyImportTest extends QuitTestSupport {
    private static final String APPLY = "htm_quitapply";

    /** 去掉该人员已有的离职单，再读入导入行 */
    private static List<JSONObject> rows(String file, long billOfPerson) throws IOException {
        new HRBaseServiceHelper("htm_quitapplybasebill").deleteByFilter(
            new QFilter[] {new QFilter("id", "=", billOfPerson)});
        // The path is relative to the working directory and the bytes are decoded as UTF-8 so the
        // Chinese values survive. List order is file order, so index 0 is import row 1.
        return JSON.parseArray(new String(Files.readAllBytes(Paths.get("stubs/sample/" + file)),
            StandardCharsets.UTF_8), JSONObject.class);
    }

    /** 旧的表单导入 */
    private static ApiResult importOld(FormView view, List<JSONObject> rows, ImportLogger logger) {
        List<ImportBillData> data = new ArrayList<>();
        for (JSONObject row : rows) {
            // The row number is taken before add, so rows are numbered 1, 2, 3, matching the "第2行"
            // row numbers in the logs.
            data.add(new ImportBillData(row, data.size() + 1));
        }
        // setContext returns the operation, so the context must be set in the same chain before
        // importRows runs.
        return new QuitApplyImportOp().setContext(RequestContext.get(), new ImportContext(APPLY, view),
            new ArrayList<>()).importRows(data, logger);
    }

    @Test
    void oldImportSavesTheGoodRowAndLogsTheOthers() throws IOException {
        FormView view = new FormView();
        ImportLogger logger = new ImportLogger();
        ApiResult result = importOld(view, rows("import-old.json", 1), logger);
        // The old path also hides radiofield2 on the form view it was given.
        assertEquals(Boolean.FALSE, view.getVisible("radiofield2"));
        assertEquals("[11]", String.valueOf(result.getData()));
        assertEquals(Arrays.asList("第2行：变动操作填写有误，请修改。", "第3行：暂不支持导入离职申请类型为“员工申请”的数据。"),
            logger.getLogs());
        // Failed rows use the same 1-based numbers that ImportBillData was built with.
        assertEquals("[2, 3]", logger.getFailedRows().toString());
        // Bill 11 gets the first number of the htm_quitapply rule, with person, change action,
        // applier and apply type all 1.
        assertEquals("htm_quitapply-000001 1 1 1 1 张三", fields(11,
            "billno,person_id,affaction_id,quitapplier_id,applytype,name"));
    }

    @Test
    void newImportSavesTheGoodRowAndLogsTheOthers() throws IOException {
        ImportLog log = new ImportLog();
        // Removing bill 7 frees the person in import-new.json.
        OperationResult result = ImportEngine.importRows(new NewQuitApplyImportOp(), APPLY, rows("import-new.json", 7), log);
        assertEquals("[11]", result.getSuccessPkIds().toString());
        // Unlike the old path, each log line is prefixed with the entity name.
        assertEquals(Arrays.asList("htm_quitapply 第2行：变动操作填写有误，请修改。",
            "htm_quitapply 第3行：暂不支持导入离职申请类型为“员工申请”的数据。"), log.getLogs());
        assertEquals("htm_quitapply-000001 5 5 2 孙七", fields(11,
            "billno,person_id,ermanfile_id,synresult,name"));
        // By default the template lists change action QUIT01 and organisation HR01.
        assertEquals("[QUIT01] [HR01]", lookUp("hpfs_chgaction") + " " + lookUp("bos_org"));
        // Loading a hpfs_config row with isnewtemplate true changes the store, so the next lookUp
        // lists QUIT02 instead.
        Store.load(JSON.parseObject("{hpfs_config:[{id:1,isnewtemplate:true}]}"));
        assertEquals("[QUIT02]", lookUp("hpfs_chgaction"));
    }

    @Test
    void importsARowThatLeavesTheApplierEmpty() throws IOException {
        List<JSONObject> oldRows = rows("import-old.json", 1);
        oldRows.get(0).remove("quitapplier");
        // Without quitapplier the row still saves; in each path it is the first saved bill, 11.
        assertEquals("[11]", String.valueOf(importOld(new FormView(), oldRows, new ImportLogger()).getData()));
        List<JSONObject> newRows = rows("import-new.json", 7);
        newRows.get(0).remove("quitapplier");
        // This test has already saved bill 11, so the new path's row becomes bill 12.
        assertEquals("[12]", ImportEngine.importRows(new NewQuitApplyImportOp(), APPLY, newRows, new ImportLog())
            .getSuccessPkIds().toString());
    }

    /** 模板中基础资料的下拉列表 */
    private static String lookUp(String baseData) {
        // The number of each entry is kept, and List.toString renders them as "[QUIT01]".
        return Arrays.stream(ImportEngine.lookUp(new NewQuitApplyImportOp(), APPLY, baseData))
            .map(a -> a.getString("number")).collect(Collectors.toList()).toString();
    }

    @Test
    void oldImportNumbersQuickRowsByTheirOwnRule() throws IOException {
        // Only the deletion matters here: bill 7 is removed so its person is free; the rows read
        // are discarded.
        rows("import-new.json", 7);
        // The old rows carry the quick type as "2"; the new test passes the text "快速离职".
        List<JSONObject> rows = quickThenApply(rows("import-old.json", 1), "2");
        // 无主档案的编号
        JSONObject e003 = JSON.parseObject("{number:'E003'}");
        // fluentPut returns the row, so put chains onto it and sets the applier to the same E003
        // number.
        rows.get(2).fluentPut("ermanfile", e003).put("quitapplier", e003);
        importOld(new FormView(), rows, new ImportLogger());
        assertQuickThenApply();
    }

    @Test
    void newImportNumbersQuickRowsByTheirOwnRule() throws IOException {
        // The old sample's bill 1 is removed for the same reason; its rows are discarded.
        rows("import-old.json", 1);
        ImportEngine.importRows(new NewQuitApplyImportOp(), APPLY, quickThenApply(rows("import-new.json", 7), "快速离职"),
            new ImportLog());
        assertQuickThenApply();
    }

    /** 第1行改为带两个标志的快速离职，第2行改为有效的变动操作 */
    private static List<JSONObject> quickThenApply(List<JSONObject> rows, String quick) {
        // The first row becomes a quick quit with both flags set.
        rows.get(0).fluentPut("applytype", quick).fluentPut("isviewflow", true).put("istoblacklist", true);
        // QUIT01 makes row 2's change action valid, so it saves instead of failing.
        rows.get(1).getJSONObject("affaction").put("number", "QUIT01");
        return rows;
    }

    private static void assertQuickThenApply() {
        // Bill 11 is numbered by the htm_quitapplyfast rule and expects today as its quit date.
        // Bill 12 keeps the htm_quitapply rule and has no expected date. The result is
        // "htm_quitapplyfast-000001 <today> true true htm_quitapply-000001 null".
        assertEquals("htm_quitapplyfast-000001 " + LocalDate.now() + " true true htm_quitapply-000001 null",
            fields(11, "billno,expectquitdate,isviewflow,istoblacklist") + " "
                + fields(12, "billno,expectquitdate"));
    }

    @Test
    void oldImportDropsEveryRowWhenTheChangeActionsCannotBeLookedUp() throws IOException {
        List<JSONObject> rows = rows("import-old.json", 1);
        // A "code" lookup on row 1's change action is not supported, so every row fails. No ids
        // come back, the failed rows are 1, 2 and 3, and the third log line names "code".
        rows.get(0).getJSONObject("affaction").put("importprop", "code");
        ImportLogger logger = new ImportLogger();
        assertEquals("[] [1, 2, 3]", importOld(new FormView(), rows, logger).getData() + " " + logger.getFailedRows());
        assertEquals("第3行：不支持按“code”查询变动操作。", logger.getLogs().get(2));
    }
}
