/*
 * Termination operation that only loads the quit status, bill status and apply type fields; the
 * batch termination operation extends it.
 */
package kd.hr.htm.opplugin.apply;

import java.util.List;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class QuitApplyTerminationOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("quitstatus");// 离职状态
        fieldKeys.add("billstatus");// 单据状态
        fieldKeys.add("applytype");// 申请类型
    }

}
