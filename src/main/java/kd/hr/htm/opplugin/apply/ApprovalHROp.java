/*
 * Prepares the HR-stage approval of quit applications. It loads the quit dates, type, reason,
 * billstatus, affaction, the a-prefixed and b-prefixed employment fields and alaborrelstatus. It
 * registers EmpQuitInfoValidator and EmpErmanInfoValidator, which check the loaded entities. The
 * class saves nothing itself.
 */
package kd.hr.htm.opplugin.apply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.hr.htm.opplugin.validate.EmpErmanInfoValidator;
import kd.hr.htm.opplugin.validate.EmpQuitInfoValidator;

public class ApprovalHROp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // The validators registered below work on entities loaded with these keys, so any field
        // they check belongs in this list.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("lastworkdate");
        fieldKeys.add("contractenddate");
        fieldKeys.add("quittype");
        fieldKeys.add("quitreason");
        fieldKeys.add("billstatus");
        fieldKeys.add("affaction");
        fieldKeys.add("ahrbu");
        fieldKeys.add("aaffiliateadminorg");
        fieldKeys.add("aempgroup");
        fieldKeys.add("adependency");
        fieldKeys.add("adependencytype");
        // 前快照
        fieldKeys.add("baffiliateadminorg");
        fieldKeys.add("bhrbu");
        fieldKeys.add("bempgroup");
        fieldKeys.add("bdependency");
        fieldKeys.add("bdependencytype");

        //劳动关系状态(之后)
        fieldKeys.add("alaborrelstatus");
    }

    /**
     * Both validators are added on every run; the supervisor stage in ApprovalSupervisorOp
     * registers only EmpQuitInfoValidator.
     */
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new EmpQuitInfoValidator());
        args.addValidator(new EmpErmanInfoValidator());
    }

    /**
     * Applies the same rule as in ApprovalHRInitOp: each empty a-prefixed field takes its
     * b-prefixed snapshot value and filled fields stay unchanged. Nothing is saved here, so the
     * entity must be persisted separately.
     */
    public void copyBeforeErmanInfoToAfter(DynamicObject dy) {
        if (ObjectUtils.isEmpty(dy.get("aaffiliateadminorg"))) {
            dy.set("aaffiliateadminorg", dy.get("baffiliateadminorg"));
        }
        if (ObjectUtils.isEmpty(dy.get("ahrbu"))) {
            dy.set("ahrbu", dy.get("bhrbu"));
        }
        if (ObjectUtils.isEmpty(dy.get("aempgroup"))) {
            dy.set("aempgroup", dy.get("bempgroup"));
        }
        if (ObjectUtils.isEmpty(dy.get("adependency"))) {
            dy.set("adependency", dy.get("bdependency"));
        }
        if (ObjectUtils.isEmpty(dy.get("adependencytype"))) {
            dy.set("adependencytype", dy.get("bdependencytype"));
        }
    }

}
