/*
 * After the submit operation commits, sets billstatus to "D" on every quit application in the
 * operation and saves them together through QuitApplyHelper. onPreparePropertys loads billstatus
 * plus the helper's common fields, so the set and the update act on a loaded property.
 */
package kd.hr.htm.opplugin.apply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;

/** 
 * 
 * 提交后操作
*/
public class ApprovalAuditingOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("billstatus");
        QuitApplyHelper.getInstance().addCommonPropField(args);
    }

    /** 
     * 操作执行完成后事务提交后
    */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs evt) {
        DynamicObject[] dataEntities = evt.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("billstatus", "D");
        }
        QuitApplyHelper.getInstance().update(dataEntities);
    }
}
