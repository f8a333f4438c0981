/*
 * After the termination operation commits, passes the first bill's id to
 * IQuitApplyService.handleTermination unless that bill's billstatus is one of the excluded values.
 * onPreparePropertys runs the base preparation first and then adds billstatus for this check.
 */
package kd.hr.htm.opplugin.apply;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;

/** 
 * 
 * 终止操作
*/
public class ApprovalTerminationOp extends HRDataBaseOp {
    private static final Log LOGGER = LogFactory.getLog(ApprovalTerminationOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        super.onPreparePropertys(evt);
        List<String> fieldKeys = evt.getFieldKeys();
        fieldKeys.add("billstatus");
    }

    /** 
     * 操作执行完成后事务提交后
    */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        DynamicObject dynamicObject = dataEntities[0];
        LOGGER.info("ApprovalTerminationOp.bill={}",dynamicObject.getLong("id"));
        // 处于以下单据状态时不做终止处理
        Set<String> statusSet = Stream.of("F", "A", "C", "G", "E")
                .collect(Collectors.toSet());
        if(statusSet.contains(dynamicObject.getString("billstatus"))){
            return;
        }
        IQuitApplyService.getInstance().handleTermination(dynamicObject.getLong("id"));
    }
}
