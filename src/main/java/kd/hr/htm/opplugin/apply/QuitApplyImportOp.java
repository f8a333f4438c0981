/*
 * Handles batch import of quit applications through the form-import plugin. setContext hides two
 * radio fields on the import view by reflection before the normal setup runs. save resolves every
 * row's change action in one call to the hpfs person-change service, and every employee and
 * applier number in one person-file lookup. It then walks the rows: each is validated and
 * rewritten to reference ids, and failing rows are logged and removed. The remaining rows are
 * split by apply type into normal and quick lists, each list gets a batch of bill numbers, and the
 * parent save runs on what is left.
 */
package kd.hr.htm.opplugin.apply;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.service.apply.IPersonInfoService;
import kd.hr.htm.business.servicehelper.HPFSTemplatePropertyHandler;
import kd.hr.htm.common.enums.QuitApplyTypeEnum;

/**
 * 离职申请导入插件
 */
public class QuitApplyImportOp extends BatchImportPlugin {
    private static final Log LOGGER = LogFactory.getLog(QuitApplyImportOp.class);

    @Override
    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
        try {
            // 隐藏状态
            Field view = ctx.getClass().getDeclaredField("view");
            ReflectionUtils.makeAccessible(view);
            FormView formView = (FormView) view.get(ctx);
            formView.setVisible(false, "radiofield1","radiofield2");
        }  catch (NoSuchFieldException | IllegalAccessException e) {
            LOGGER.error("QuitApplyImportOp setContext error", e);
        }
        return super.setContext(rc, ctx, startArgs);
    }

    @Override
    protected ApiResult save(List<ImportBillData> rowdatas,ImportLogger logger) {

        LOGGER.info("###QuitApplyImportOp.save, data size is : [{}]", rowdatas.size());
        List<ImportBillData> quitApply = new ArrayList<>(rowdatas.size());
        List<ImportBillData> fastQuitApply = new ArrayList<>(rowdatas.size());
        // 批量获取变动操作
        JSONObject affactionJson = rowdatas.get(0).getData().getJSONObject("affaction");
        String type = affactionJson.getString("importprop");
        Set<String> affactionKeySet = rowdatas
                .stream()
                .map(item -> item.getData().getJSONObject("affaction").getString(type))
                .collect(Collectors.toSet());

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("sign", type);
        requestMap.put("values", affactionKeySet);
        requestMap.put("isNewChgAction", HPFSTemplatePropertyHandler.isNewTemplate());
        // Sends the distinct key values, the key kind and the template flag in one call. The
        // result map carries success and errorMsg, plus data, which maps each key value to its
        // change action as used in validation.
        Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs",
                "IHPFSPersonChgService", "getChgActionByNumberOrName", new Object[]{requestMap});
        LOGGER.info("QuitApplyImportOp.save query affaction end,result:{}", result);
        Boolean isAffactionSuccess = (Boolean) result.get("success");

        List<String> empnumberList = new ArrayList<>();
        rowdatas.stream().forEach(row -> {
            JSONObject data = row.getData();
            // 添加员工编号
            empnumberList.add(data.getJSONObject("ermanfile").getString("number"));
            // 添加申请人编号
            if (data.getJSONObject("quitapplier") != null) {
                empnumberList.add(data.getJSONObject("quitapplier").getString("number"));
            }
        });

        // 查询人员信息
        LOGGER.info("listPrimaryErmanFilesByEmpnumbers.param={}",empnumberList);
        DynamicObject[] ermanfiles = IPersonInfoService.getInstance().listPrimaryErmanFilesByEmpnumbers(empnumberList.stream().distinct().collect(Collectors.toList()));
        // toMap needs each returned file number to be unique; a duplicate raises
        // IllegalStateException.
        Map<String, DynamicObject> ermanfileMap = Arrays.stream(ermanfiles).collect(Collectors.toMap(dy -> dy.getString("number"), Function.identity()));
        LOGGER.info("listPrimaryErmanFilesByEmpnumbers.result={}",Arrays.stream(ermanfiles).map(dy -> dy.getLong("id")).collect(Collectors.toList()));

        // 校验数据 & 创建编号
        String errorMsg = (String) result.get("errorMsg");
        // Rows are removed through the iterator, so the list later passed to super.save holds only
        // rows that passed; removing through the list itself while looping would throw
        // ConcurrentModificationException.
        for (Iterator<ImportBillData> it = rowdatas.iterator(); it.hasNext(); ) {
            ImportBillData importBillData = it.next();
            // 异常处理
            if (!isAffactionSuccess) {
                // When the change-action lookup failed, every row is logged with the service's
                // errorMsg and dropped, so nothing is saved.
                logger.log(importBillData.getStartIndex(), errorMsg);
                logger.fail(); // 标记该条数据改为失败状态
                it.remove();
                continue;
            }

            // 数据校验
            if (Boolean.FALSE.equals(validateImportBillData(importBillData, logger, (Map<String, DynamicObject>) result.get("data"), ermanfileMap))) {
                // 校验不通过
                it.remove();
                continue;
            }

            // Rows whose type is neither APPLY nor QUICK stay in rowdatas but get no bill number
            // here.
            String applyType = importBillData.getData().getString("applytype");
            if (QuitApplyTypeEnum.APPLY.getName().equals(applyType)) {
                quitApply.add(importBillData);
            }
            if (QuitApplyTypeEnum.QUICK.getName().equals(applyType)) {
                fastQuitApply.add(importBillData);
            }
        }

        // 生成单据编号
        this.generateBillNo(quitApply, "htm_quitapply");
        this.generateBillNo(fastQuitApply, "htm_quitapplyfast");

        return super.save(rowdatas, logger);
    }

    /**
     * Rewrites one row in place to reference records by id and fills defaults. It logs, marks a
     * failure and returns false when the change action is unknown or the type is EMP. For example,
     * affaction {importprop: number, number: X} becomes {importprop: id, id: the resolved action's
     * id}.
     */
    private boolean validateImportBillData(ImportBillData importBillData, ImportLogger impLogger, Map<String, DynamicObject> affactionMap, Map<String, DynamicObject> ermanfileMap) {
        // 数据校验
        JSONObject jsonData = importBillData.getData();
        // 处理变动操作
        JSONObject affactionJson = jsonData.getJSONObject("affaction");
        String type = affactionJson.getString("importprop");
        DynamicObject realAffaction = affactionMap.get(affactionJson.getString(type));
        if (realAffaction == null) {
            impLogger.log(importBillData.getStartIndex(), ResManager.loadKDString("变动操作填写有误，请修改。", "QuitApplyImportOp_1", "hr-htm-opplugin"));
            impLogger.fail(); // 标记该条数据改为失败状态
            return false;
        }
        // The original key value stays in the JSON; only importprop and id are added or
        // overwritten.
        affactionJson.put("importprop", "id");
        affactionJson.put("id", realAffaction.getLong("id"));

        // 员工转换
        JSONObject ermanFile = jsonData.getJSONObject("ermanfile");
        String number = ermanFile.getString("number");

        // 校验
        String errorMsg = "";
        String applyType = jsonData.getString("applytype");
        Date expectQuitDate = jsonData.getDate("expectquitdate");
        Boolean isToBlackList = jsonData.getBoolean("istoblacklist");

        // 如果是快速申请，没有的"*预计离职时间"设置默认值当前日期
        if (QuitApplyTypeEnum.QUICK.getName().equals(applyType)) {
            if (Objects.isNull(expectQuitDate)) {
                jsonData.put("expectquitdate", new Date());
            }
        }
        // A missing isviewflow defaults to false; a row that sets it explicitly keeps its value.
        if (Objects.isNull(jsonData.getBoolean("isviewflow"))) {
            jsonData.put("isviewflow", Boolean.FALSE);
        }

        // 是否录入黑名单,如果没有填写就不录入黑名单
        if (HRObjectUtils.isEmpty(isToBlackList)){
            jsonData.put("istoblacklist", Boolean.FALSE);
        }

        // An EMP type only records the message here. The failure is reported at the end, after the
        // id rewrites below have already been applied to the row.
        if (QuitApplyTypeEnum.EMP.getName().equals(applyType)) {
            errorMsg = ResManager.loadKDString("暂不支持导入离职申请类型为“员工申请”的数据。", "QuitApplyImportOp_0",
                    "hr-htm-opplugin");
            impLogger.log(importBillData.getStartIndex(), errorMsg);
        }
        // An employee number with no primary file keeps its imported reference unchanged; only
        // resolved numbers are switched to the file id and given a person id.
        if (null != ermanfileMap && ermanfileMap.containsKey(number)) {
            long ermanfileId = ermanfileMap.get(number).getLong("id");
            ermanFile.put("importprop", "id");
            ermanFile.put("id", ermanfileId);
            // 员工姓名取数的是人员信息的人员姓名字段，如果存在员工姓名与人员信息不一致，需对DynamicObject的person赋值，确保员工姓名字段取到的是正确的值
            jsonData.put("person", new JSONObject().fluentPut("id", ermanfileMap.get(number).getLong("person.id")));
        }

        //处理申请人
        JSONObject quitapplier = jsonData.getJSONObject("quitapplier");
        String quitapplierNumber = quitapplier == null ? null : quitapplier.getString("number");
        // The applier is set to the person id of its primary file, not the file id as for the
        // employee. Blank or unknown applier numbers are left as imported.
        if (ermanfileMap != null && HRStringUtils.isNotEmpty(quitapplierNumber) && ermanfileMap.containsKey(quitapplierNumber)) {
            quitapplier.put("importprop", "id");
            quitapplier.put("id", ermanfileMap.get(quitapplierNumber).getLong("person.id"));
        }

        if (!HRStringUtils.isBlank(errorMsg)) {
            impLogger.fail(); // 标记该条数据改为失败状态
            return false;
        }
        return true;
    }

    /**
     * Asks the code rule service for as many numbers as there are rows and writes them into billno
     * in order; an empty list returns without calling it. The template object always uses
     * htm_quitapply metadata, and entityId is passed separately. Only as many rows as numbers
     * returned are filled.
     */
    private void generateBillNo(List<ImportBillData> quitApply, String entityId) {
        if (HRCollUtil.isEmpty(quitApply)) {
            return;
        }
        DynamicObject dy = new DynamicObject(MetadataServiceHelper.getDataEntityType("htm_quitapply"));
        String[] numberList = CodeRuleServiceHelper.getBatchNumber(entityId, dy, null, quitApply.size());
        for (int i = 0; i < numberList.length; i++) {
            quitApply.get(i).getData().put("billno", numberList[i]);
        }
    }
}
