/* Stand-in for the host platform: the HR import engine, and the row-to-bill conversion both imports use. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/**
 * HR 导入引擎：自定义校验、引用基础资料解析（经插件的 beforeQueryRefBd）、组装单据、beforeCallOperation、保存。
 * 行数据：普通字段按字段名；引用为 {"importprop": "number"|"id"|"name", 该属性: 值}（无 importprop 时取 number、id、name
 * 中有的那个）；下拉字段为值或显示名称。
 */
public final class ImportEngine {
    /** 引用单元格解析为被引用的记录；找不到时抛 KDBizException */
    public interface RefResolver {
        DynamicObject resolve(FieldProp field, String prop, Object value);
    }

    private ImportEngine() {
    }

    /** 用插件把行导入为表单的单据并执行保存；行日志写入 log */
    public static OperationResult importRows(HRImportPlugin plugin, String form, List<JSONObject> rowJsons,
                                             ImportLog log) {
        List<ImportBillData> rows = new ArrayList<>();
        for (int i = 0; i < rowJsons.size(); i++) {
            rows.add(new ImportBillData(new JSONObject().fluentPut(form, rowJsons.get(i)), form, form, i + 1, i + 1));
        }
        BeforeInitValidatorEventArgs initArgs = new BeforeInitValidatorEventArgs();
        plugin.beforeInitValidator(initArgs);
        AbstractValidateHandler custom = initArgs.getValidator(ValidatorEnum.CUSTOM_VALIDATOR);
        if (custom != null && custom.setValidatorRole() == ValidatorOrderEnum.BEFORE) {
            custom.validate(rows, log);
        }
        // 引擎自身的校验：行数据的形状
        rows.removeIf(row -> {
            if (row.getData().get(form) instanceof JSONObject) {
                return false;
            }
            log.writeRowLog(row.getSheetName(), row.getStartIndex(), row.getEndIndex(), "数据格式错误：缺少实体 " + form + " 的数据。");
            return true;
        });
        if (custom != null && custom.setValidatorRole() == ValidatorOrderEnum.AFTER) {
            custom.validate(rows, log);
        }

        // 按字段、属性成批查询被引用的基础资料
        MainEntityType type = Metadata.type(form);
        Map<String, Set<Object>> wanted = new LinkedHashMap<>();
        for (ImportBillData row : rows) {
            JSONObject json = row.getData().getJSONObject(form);
            for (String key : json.keySet()) {
                FieldProp field = type.getField(key);
                if (field != null && field.isReference() && json.get(key) instanceof JSONObject) {
                    JSONObject cell = json.getJSONObject(key);
                    String prop = prop(cell);
                    if (!isBlank(cell.get(prop))) {
                        wanted.computeIfAbsent(key + "." + prop, k -> new LinkedHashSet<>()).add(cell.get(prop));
                    }
                }
            }
        }
        Map<String, Map<String, DynamicObject>> found = new HashMap<>();
        for (Map.Entry<String, Set<Object>> entry : wanted.entrySet()) {
            String[] fieldAndProp = entry.getKey().split("\\.", 2);
            String baseData = type.getField(fieldAndProp[0]).getBaseEntityId();
            BeforeQueryRefBdEventArgs args = new BeforeQueryRefBdEventArgs(baseData, form, rows,
                new QFilter[]{new QFilter(fieldAndProp[1], "in", entry.getValue())}, true);
            plugin.beforeQueryRefBd(args);
            Map<String, DynamicObject> byValue = new HashMap<>();
            for (DynamicObject record : new HRBaseServiceHelper(baseData).query("", args.getFilters())) {
                byValue.putIfAbsent(String.valueOf(record.get(fieldAndProp[1])), record);
            }
            found.put(entry.getKey(), byValue);
        }

        // 组装单据；引用找不到的行失败
        List<ImportBillData> kept = new ArrayList<>();
        List<DynamicObject> bills = new ArrayList<>();
        for (ImportBillData row : rows) {
            try {
                bills.add(toBill(form, row.getData().getJSONObject(form), (field, prop, value) -> {
                    DynamicObject record = found.get(field.getName() + "." + prop).get(String.valueOf(value));
                    if (record == null) {
                        throw notFound(field, value);
                    }
                    return record;
                }));
                kept.add(row);
            } catch (KDBizException e) {
                log.writeRowLog(row.getSheetName(), row.getStartIndex(), row.getEndIndex(), e.getMessage());
            }
        }
        OperationResult result = new OperationResult();
        if (bills.isEmpty()) {
            result.setSuccess(false);
            result.setMessage("没有可导入的数据。");
            return result;
        }
        DynamicObject[] billArray = bills.toArray(new DynamicObject[0]);
        Map<String, Object> options = new HashMap<>();
        options.put(form, OperateOption.create());
        plugin.beforeCallOperation(new BeforeCallOperationEventArgs(kept, billArray, options));
        result = OperationServiceHelper.executeOperate("save", form, billArray, (OperateOption) options.get(form));
        for (OperationResult.OperateInfo info : result.getMessages()) {
            ImportBillData row = kept.get(info.getDataEntityIndex());
            log.writeRowLog(row.getSheetName(), row.getStartIndex(), row.getEndIndex(), info.getMessage());
        }
        return result;
    }

    /** 模板中基础资料的下拉列表（非导入调用）：插件过滤后的记录 */
    public static DynamicObject[] lookUp(HRImportPlugin plugin, String form, String baseData) {
        BeforeQueryRefBdEventArgs args = new BeforeQueryRefBdEventArgs(baseData, form, new ArrayList<>(),
            new QFilter[0], false);
        plugin.beforeQueryRefBd(args);
        return new HRBaseServiceHelper(baseData).query("", args.getFilters());
    }

    /** 把一行数据转成表单的新单据：引用经 resolver 解析，下拉显示名称转为值，非字段的键忽略 */
    public static DynamicObject toBill(String form, JSONObject row, RefResolver resolver) {
        MainEntityType type = Metadata.type(form);
        DynamicObject bill = new HRBaseServiceHelper(form).generateEmptyDynamicObject();
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            FieldProp field = type.getField(entry.getKey());
            Object value = entry.getValue();
            if (field == null || field.isMulti() || isBlank(value)) {
                continue;
            }
            if (field.isReference() && value instanceof JSONObject) {
                JSONObject cell = (JSONObject) value;
                String prop = prop(cell);
                if (!isBlank(cell.get(prop))) {
                    bill.set(field.getName(), resolver.resolve(field, prop, cell.get(prop)));
                }
            } else if (field instanceof ComboProp) {
                bill.set(field.getName(), comboValue((ComboProp) field, value.toString()));
            } else {
                bill.set(field.getName(), value);
            }
        }
        return bill;
    }

    /** 逐个查询引用的 resolver（旧导入使用） */
    public static DynamicObject findOne(FieldProp field, String prop, Object value) {
        DynamicObject record = new HRBaseServiceHelper(field.getBaseEntityId()).queryOne("",
            new QFilter[]{new QFilter(prop, "=", value)});
        if (record == null) {
            throw notFound(field, value);
        }
        return record;
    }

    private static String prop(JSONObject cell) {
        String prop = cell.getString("importprop");
        if (prop != null) {
            return prop;
        }
        return cell.containsKey("number") ? "number" : cell.containsKey("id") ? "id" : "name";
    }

    private static String comboValue(ComboProp field, String text) {
        for (ValueMapItem item : field.getComboItems()) {
            if (text.equals(item.getName().getLocaleValue())) {
                return item.getValue();
            }
        }
        return text;
    }

    private static KDBizException notFound(FieldProp field, Object value) {
        return new KDBizException(String.format("“%s”的值 %s 不存在。", field.getDisplayName().getLocaleValue(), value));
    }

    private static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }
}
