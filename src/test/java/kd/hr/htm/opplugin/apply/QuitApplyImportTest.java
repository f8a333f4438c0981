package kd.hr.htm.opplugin.apply;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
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

class QuitApplyImportTest extends QuitTestSupport {
    private static final String APPLY = "htm_quitapply";

    /** 去掉该人员已有的离职单，再读入导入行 */
    private static List<JSONObject> rows(String file, long billOfPerson) throws IOException {
        new HRBaseServiceHelper("htm_quitapplybasebill").deleteByFilter(
            new QFilter[] {new QFilter("id", "=", billOfPerson)});
        return JSON.parseArray(new String(Files.readAllBytes(Paths.get("stubs/sample/" + file)),
            StandardCharsets.UTF_8), JSONObject.class);
    }

    @Test
    void oldImportSavesTheGoodRowAndLogsTheOthers() throws IOException {
        FormView view = new FormView();
        QuitApplyImportOp plugin = (QuitApplyImportOp) new QuitApplyImportOp().setContext(RequestContext.get(),
            new ImportContext(APPLY, view), new ArrayList<>());
        assertEquals(Boolean.FALSE, view.getVisible("radiofield2"));
        List<ImportBillData> data = new ArrayList<>();
        for (JSONObject row : rows("import-old.json", 1)) {
            data.add(new ImportBillData(row, data.size() + 1));
        }
        ImportLogger logger = new ImportLogger();
        ApiResult result = plugin.importRows(data, logger);
        assertEquals("[11]", String.valueOf(result.getData()));
        assertEquals(Arrays.asList("第2行：变动操作填写有误，请修改。", "第3行：暂不支持导入离职申请类型为“员工申请”的数据。"),
            logger.getLogs());
        assertEquals("[2, 3]", logger.getFailedRows().toString());
        assertEquals("htm_quitapply-000001 1 1 1 1 张三", QuitApplyOperationsTest.fields(11,
            "billno,person_id,affaction_id,quitapplier_id,applytype,name"));
    }

    @Test
    void newImportSavesTheGoodRowAndLogsTheOthers() throws IOException {
        ImportLog log = new ImportLog();
        OperationResult result = ImportEngine.importRows(new NewQuitApplyImportOp(), APPLY, rows("import-new.json", 7), log);
        assertEquals("[11]", result.getSuccessPkIds().toString());
        assertEquals(Arrays.asList("htm_quitapply 第2行：变动操作填写有误，请修改。",
            "htm_quitapply 第3行：暂不支持导入离职申请类型为“员工申请”的数据。"), log.getLogs());
        assertEquals("htm_quitapply-000001 5 5 2 孙七", QuitApplyOperationsTest.fields(11,
            "billno,person_id,ermanfile_id,synresult,name"));
        assertEquals("[QUIT01]", Arrays.stream(ImportEngine.lookUp(new NewQuitApplyImportOp(), APPLY, "hpfs_chgaction"))
            .map(a -> a.getString("number")).collect(Collectors.toList()).toString());
    }
}
