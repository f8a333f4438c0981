/* Stand-in for the host platform: the operation pipeline (plug-ins, validators, the operation's own step). */
package kd.bos.servicehelper.operation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.common.helper.LayeringServiceHelper;
import kd.sdk.hr.common.validator.AbstractLayeringBaseValidator;
import standin.Metadata;

/**
 * 执行表单操作：创建插件、准备字段、校验（插件添加的校验器先，分层校验器逐层），再执行事务前、操作本身、事务后。
 * 操作定义（kind、plugins、validators）取自表单元数据。
 */
public class OperationServiceHelper {
    private static final Log LOGGER = LogFactory.getLog(OperationServiceHelper.class);

    /** 对给定的单据执行操作（单据按原样使用） */
    public static OperationResult executeOperate(String key, String form, DynamicObject[] bills, OperateOption option) {
        return execute(key, form, bills, null, option);
    }

    /** 对给定主键的单据执行操作（按准备的字段加载） */
    public static OperationResult executeOperate(String key, String form, Object[] ids, OperateOption option) {
        return execute(key, form, null, ids, option);
    }

    private static OperationResult execute(String key, String form, DynamicObject[] bills, Object[] ids,
                                           OperateOption givenOption) {
        OperationResult result = new OperationResult();
        JSONObject spec = Metadata.operation(form, key);
        if (spec == null) {
            return fail(result, String.format(ResManager.loadKDString("表单 %1$s 没有操作 %2$s。",
                "OperationServiceHelper_0", "bos-stand-in"), form, key));
        }
        OperateOption option = givenOption == null ? OperateOption.create() : givenOption;
        MainEntityType type = EntityMetadataCache.getDataEntityType(form);
        try {
            // 插件与分层校验器
            List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
            for (String name : names(spec.getJSONArray("plugins"))) {
                AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) newInstance(name);
                plugIn.initialize(type, option);
                plugIns.add(plugIn);
            }
            ValidateContext context = new ValidateContext(type);
            List<List<AbstractValidator>> layers = new ArrayList<>();
            JSONArray layerSpecs = spec.getJSONArray("validators");
            for (int i = 0; layerSpecs != null && i < layerSpecs.size(); i++) {
                List<AbstractValidator> layer = new ArrayList<>();
                for (String name : names(layerSpecs.getJSONArray(i))) {
                    AbstractValidator validator = (AbstractValidator) newInstance(name);
                    validator.initialize(context, option);
                    layer.add(validator);
                }
                layers.add(layer);
            }

            // 准备字段
            Set<String> fieldKeys = new LinkedHashSet<>(Arrays.asList("id", "billno", "billstatus"));
            PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs(new ArrayList<>());
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.onPreparePropertys(prepareArgs);
            }
            fieldKeys.addAll(prepareArgs.getFieldKeys());
            for (List<AbstractValidator> layer : layers) {
                for (AbstractValidator validator : layer) {
                    if (validator instanceof AbstractLayeringBaseValidator) {
                        fieldKeys.addAll(((AbstractLayeringBaseValidator) validator).preparePropertys());
                    }
                }
            }

            // 插件添加的校验器在分层校验器之前，作为第一层
            AddValidatorsEventArgs addArgs = new AddValidatorsEventArgs();
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.onAddValidators(addArgs);
            }
            for (AbstractValidator validator : addArgs.getValidators()) {
                validator.initialize(context, option);
            }
            layers.add(0, addArgs.getValidators());

            if (bills == null) {
                bills = new HRBaseServiceHelper(form).query(String.join(",", fieldKeys),
                    new QFilter[]{new QFilter("id", "in", Arrays.asList(ids))});
            }
            DynamicObject[] passed = validate(bills, layers, option, result);
            if (passed.length == 0) {
                result.setSuccess(false);
                if (bills.length == 0) {
                    result.setMessage(ResManager.loadKDString("没有要操作的单据。", "OperationServiceHelper_1",
                        "bos-stand-in"));
                }
                return result;
            }

            BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(passed);
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.beginOperationTransaction(beginArgs);
            }
            doKind(spec.getString("kind"), form, type, passed);
            AfterOperationArgs afterArgs = new AfterOperationArgs(key, passed);
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.afterExecuteOperationTransaction(afterArgs);
            }
            for (DynamicObject bill : passed) {
                result.getSuccessPkIds().add(bill.getPkValue());
            }
            return result;
        } catch (RuntimeException e) {
            LOGGER.error("operation " + form + "." + key + " stopped", e);
            return fail(result, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    /** 逐层校验；致命错误和错误使单据退出操作，警告只报告。返回仍然有效的单据 */
    private static DynamicObject[] validate(DynamicObject[] bills, List<List<AbstractValidator>> layers,
                                            OperateOption option, OperationResult result) {
        Map<ExtendedDataEntity, Integer> index = new IdentityHashMap<>();
        List<ExtendedDataEntity> alive = new ArrayList<>();
        for (int i = 0; i < bills.length; i++) {
            ExtendedDataEntity entity = new ExtendedDataEntity(bills[i]);
            index.put(entity, i);
            alive.add(entity);
        }
        Set<ExtendedDataEntity> skipped = Collections.newSetFromMap(new IdentityHashMap<>());
        for (List<AbstractValidator> layer : layers) {
            for (AbstractValidator validator : layer) {
                List<ExtendedDataEntity> seen = new ArrayList<>(alive);
                seen.removeAll(skipped);
                if (seen.isEmpty()) {
                    continue;
                }
                validator.setDataEntities(seen.toArray(new ExtendedDataEntity[0]));
                validator.validate();
                for (AbstractValidator.Message message : validator.getValidateMessages()) {
                    result.getMessages().add(new OperationResult.OperateInfo(message.dataEntity.getDataEntity()
                        .getPkValue(), index.get(message.dataEntity), message.level, message.text));
                    if (!AbstractValidator.WARNING.equals(message.level)) {
                        alive.remove(message.dataEntity);
                        result.setSuccess(false);
                    }
                }
            }
            skipped.addAll(LayeringServiceHelper.takeRemoved(option));
        }
        return alive.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
    }

    /** 操作本身（新单据没有单据编号时按表单的编码规则取号）：save 保存；submit、unsubmit、audit 置单据状态后保存；donothing 不做事 */
    private static void doKind(String kind, String form, MainEntityType type, DynamicObject[] bills) {
        String status;
        switch (kind == null ? "donothing" : kind) {
            case "save":
                status = null;
                break;
            case "submit":
                status = "B";
                break;
            case "unsubmit":
                status = "A";
                break;
            case "audit":
                status = "C";
                break;
            default:
                return;
        }
        for (DynamicObject bill : bills) {
            if (status != null) {
                bill.set("billstatus", status);
            }
            if (bill.getLong("id") == 0L && HRStringUtils.isEmpty(bill.getString("billno"))) {
                bill.set("billno", CodeRuleServiceHelper.getBatchNumber(form, bill, null, 1)[0]);
            }
            if (bill.getLong("id") == 0L && type.getAllFields().containsKey("creator")) {
                bill.set("creator", RequestContext.get().getCurrUserId());
                bill.set("createtime", new Date());
            }
        }
        new HRBaseServiceHelper(form).save(bills);
    }

    private static List<String> names(JSONArray array) {
        return array == null ? Collections.emptyList() : array.toJavaList(String.class);
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    private static OperationResult fail(OperationResult result, String message) {
        result.setSuccess(false);
        result.setMessage(message);
        return result;
    }
}
