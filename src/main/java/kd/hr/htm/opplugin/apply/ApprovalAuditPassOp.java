/*
 * Marks quit applications as approved after the audit-pass operation commits, by setting
 * billstatus and auditstatus to "C" on every entity and saving them in one update. Activity status
 * is then handled for each bill's id.
 */
package kd.hr.htm.opplugin.apply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;

/** 
 * 
 * 审核通过
*/
public class ApprovalAuditPassOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("billstatus");
        fieldKeys.add("auditstatus");
        QuitApplyHelper.getInstance().addCommonPropField(args);
    }

    /** 
     * 操作执行完成后事务提交后
    */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs evt) {
        DynamicObject[] dataEntities = evt.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("billstatus", "C");
            dataEntity.set("auditstatus", "C");
        }
        QuitApplyHelper.getInstance().update(dataEntities);

        // 处理每个单据的活动状态
        for (DynamicObject dataEntity : dataEntities) {
            IActivityHandleService.getInstance().handleActivityStatus(dataEntity.getLong("id"));
        }
    }
}
