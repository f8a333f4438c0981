/*
 * Prepares the supervisor-stage approval of quit applications by loading the quit dates, type,
 * reason, billstatus, affaction and alaborrelstatus and registering EmpQuitInfoValidator. Unlike
 * ApprovalHROp, it loads no employment snapshot fields and adds no EmpErmanInfoValidator.
 */
package kd.hr.htm.opplugin.apply;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.opplugin.validate.EmpQuitInfoValidator;

public class ApprovalSupervisorOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("lastworkdate");
        fieldKeys.add("contractenddate");
        fieldKeys.add("quittype");
        fieldKeys.add("billstatus");
        fieldKeys.add("quitreason");
        fieldKeys.add("affaction");

        //劳动关系状态(之后)
        fieldKeys.add("alaborrelstatus");
    }

    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new EmpQuitInfoValidator());
    }

}
