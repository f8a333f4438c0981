/*
 * Retries making a quit application effective. Before loading, every field of the
 * htm_quitapplybasebill entity is added to the data to load, so later steps see the full bill. A
 * BusinessPerChgTplRetryValidator is appended to the default validators. Inside the transaction,
 * person-change information is set on the bills through HPFSTemplatePropertyHandler. After the
 * transaction step, each bill is passed one at a time to PerChgSuccessHelper.handleSuccess.
 */
package kd.hr.htm.opplugin.apply;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.htm.business.servicehelper.HPFSTemplatePropertyHandler;
import kd.hr.htm.business.servicehelper.PerChgSuccessHelper;
import kd.sdk.hr.hpfs.opplugin.BusinessPerChgTplRetryValidator;

/**
 * 离职申请--生效重试
 */
public class QuitApplyEffectRetryOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        //获取要加载数据包的字段集合
        List<String> fieldKeys = evt.getFieldKeys();
        // 获取目标服务实体：离职申请--基础信息
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("htm_quitapplybasebill");
        Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
        // Appends every field key of the base-info entity, not only the ones the operation would
        // load on its own.
        fieldKeys.addAll(allFields.keySet());
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.getValidators().add(new BusinessPerChgTplRetryValidator());
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        HPFSTemplatePropertyHandler.setPerChgInfo(e.getDataEntities());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] quitApplyDys = e.getDataEntities();
        Arrays.stream(quitApplyDys).forEach(PerChgSuccessHelper::handleSuccess);
    }
}
