/*
 * Customises the HR import flow for new quit applications: it installs a custom validator, narrows
 * reference lookups, and prepares bill objects before the operation is called. During import,
 * person-file lookups are limited to the primary files whose employee numbers appear in the
 * imported rows. Outside import, change-action lookups are limited by template version and by the
 * quit-apply bill source. Before the operation runs, each bill is marked and the main entity's
 * option is flagged as batch import. Each bill's person is then set from the primary file matched
 * on employee number, using one batched lookup for all rows.
 */
package kd.hr.htm.opplugin.apply;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.business.domain.service.apply.IPersonInfoService;
import kd.hr.htm.business.servicehelper.HPFSTemplatePropertyHandler;
import kd.hr.htm.opplugin.validate.NewQuitApplyImportValidator;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

/**
 * 导入
 */
public class NewQuitApplyImportOp implements HRImportPlugin {

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // Puts a fresh NewQuitApplyImportValidator into the CUSTOM_VALIDATOR slot each time
        // validators are initialised for this import.
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new NewQuitApplyImportValidator());
    }

    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        HRImportPlugin.super.beforeQueryRefBd(args);
        // Copies the current filters into a mutable list; new conditions are appended and the
        // whole array is set back, so the existing filters are kept alongside the new ones.
        List<QFilter> filterList = Arrays.stream(args.getFilters()).collect(Collectors.toList());
        if (args.isImportInvoke()) {
            // 人员只筛选导入数据中员工编号对应的主档案
            if ("hspm_ermanfile".equals(args.getBaseDataName())) {
                List<String> empNumberList = new ArrayList<>(args.getBillDataList().size());
                args.getBillDataList().forEach(data -> {
                    JSONObject jsonObject = data.getData().getJSONObject(args.getEntityId()).getJSONObject("ermanfile");
                    // Rows without an ermanfile object, or whose object has no number, are
                    // skipped, so the list can be shorter than the row count.
                    if (jsonObject != null && jsonObject.containsKey("number")) {
                        empNumberList.add(jsonObject.getString("number"));
                    }
                });

                // Numbers are de-duplicated before the single service call, and the returned ids
                // become an id-in filter, so only those primary files can be referenced by the
                // import.
                DynamicObject[] dynamicObjects = IPersonInfoService.getInstance().listPrimaryErmanFilesByEmpnumbers(empNumberList.stream().distinct().collect(Collectors.toList()));
                Set<Long> ermanfileIds = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
                filterList.add(new QFilter("id", "in", ermanfileIds));
                args.setFilters(filterList.toArray(new QFilter[0]));
            }
        } else {
            // 变动操作按模板版本及离职申请单据来源过滤
            if ("hpfs_chgaction".equals(args.getBaseDataName())) {
                // New-template imports see only change actions flagged isnewchgaction = 1 and
                // old-template imports only those flagged 0, so the two kinds never mix.
                if (HPFSTemplatePropertyHandler.isNewTemplate()) {
                    filterList.add(new QFilter("isnewchgaction", "=", "1"));
                } else {
                    filterList.add(new QFilter("isnewchgaction", "=", "0"));
                }
                // In both cases the action must also list htm_quitapply among its bill sources.
                filterList.add(new QFilter("mulbillsource.fbasedataid", "=", "htm_quitapply"));
                args.setFilters(filterList.toArray(new QFilter[0]));
            }
        }
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        HRImportPlugin.super.beforeCallOperation(args);

        // 获取DynamicObject
        List<ImportBillData> rowdatas = args.getImportBillDatas();
        // The object array and the row list describe the same bills: rows supply the employee
        // numbers, and the objects receive the values set below.
        DynamicObject[] dys = (DynamicObject[]) args.getDynamicObjects();

        // 导入数据默认不同步员工员工信息、不同步账户
        Arrays.stream(dys).forEach(dy -> {
            dy.set("synresult", "2");
        });

        // 获取标记后的实体标识,用来标记操作为导入操作
        String mainEntityId = rowdatas.get(0).getMainEntityId();
        OperateOption option = (OperateOption) args.getOperateOptions().get(mainEntityId);
        option.setVariableValue("batchimport", "true");

        // 获取所有的员工编号,减少循环中调接口的次数
        List<String> empnumberList = new ArrayList<>();
        rowdatas.forEach(row -> {
            JSONObject data = (JSONObject) row.getData().get(mainEntityId);
            // 添加员工编号
            empnumberList.add(data.getJSONObject("ermanfile").getString("number"));
            // 添加申请人编号
            if (data.getJSONObject("quitapplier") != null) {
                empnumberList.add(data.getJSONObject("quitapplier").getString("number"));
            }
        });

        // 查询人员信息
        DynamicObject[] ermanfiles = IPersonInfoService.getInstance().listPrimaryErmanFilesByEmpnumbers(empnumberList.stream().distinct().collect(Collectors.toList()));
        // toMap keys by file number; if two returned files share a number it raises
        // IllegalStateException.
        Map<String, DynamicObject> ermanfileMap = Arrays.stream(ermanfiles).collect(Collectors.toMap(dy -> dy.getString("number"), Function.identity()));

        // 员工姓名取数的是人员信息的人员姓名字段，如果存在员工姓名与人员信息不一致，需对DynamicObject的person赋值，确保员工姓名字段取到的是正确的值
        for (ImportBillData importBillData : rowdatas) {
            JSONObject jsonData = (JSONObject) importBillData.getData().get(mainEntityId);
            JSONObject ermanFile = jsonData.getJSONObject("ermanfile");
            String number = ermanFile.getString("number");
            if (ermanfileMap.containsKey(number)) {
                for (DynamicObject dy : dys) {
                    if (number.equals(dy.getDynamicObject("ermanfile").getString("number"))) {
                        // An empty hrpi_person object carrying only the id taken from the file's
                        // person.id acts as the reference; no other person fields are filled.
                        DynamicObject personDy = new HRBaseServiceHelper("hrpi_person").generateEmptyDynamicObject();
                        personDy.set("id", ermanfileMap.get(number).getLong("person.id"));
                        dy.set("person",personDy);
                    }
                }
            }
        }

    }



}
