/* Stand-in for the host platform: the form-import plug-in base; save turns rows into bills and runs the form's save. */
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import standin.ImportEngine;

/**
 * 表单导入插件基类
 */
public class BatchImportPlugin {
    private ImportContext context;

    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
        this.context = ctx;
        return this;
    }

    /** 把各行转为表单的单据（引用按行中的属性查找），以导入方式执行表单的保存；失败的行写入日志 */
    protected ApiResult save(List<ImportBillData> rows, ImportLogger logger) {
        String form = context.getFormId();
        List<ImportBillData> kept = new ArrayList<>();
        List<DynamicObject> bills = new ArrayList<>();
        for (ImportBillData row : rows) {
            try {
                bills.add(ImportEngine.toBill(form, row.getData(), ImportEngine::findOne));
                kept.add(row);
            } catch (KDBizException e) {
                logger.log(row.getStartIndex(), e.getMessage()).fail();
            }
        }
        if (bills.isEmpty()) {
            return ApiResult.success(new ArrayList<>());
        }
        OperateOption option = OperateOption.create();
        option.setVariableValue("batchimport", "true");
        OperationResult result = OperationServiceHelper.executeOperate("save", form,
            bills.toArray(new DynamicObject[0]), option);
        for (OperationResult.OperateInfo info : result.getMessages()) {
            logger.log(kept.get(info.getDataEntityIndex()).getStartIndex(), info.getMessage());
            if (!"warning".equals(info.getLevel())) {
                logger.fail();
            }
        }
        if (result.getSuccessPkIds().isEmpty()) {
            return ApiResult.fail(result.getMessage() == null ? "没有导入成功的数据。" : result.getMessage());
        }
        return ApiResult.success(result.getSuccessPkIds());
    }

    /** stand-in：导入入口（由启动类调用） */
    public ApiResult importRows(List<ImportBillData> rows, ImportLogger logger) {
        return save(rows, logger);
    }
}
