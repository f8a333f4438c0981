/*
 * Before the HR initialization operation saves quit applications, fills each empty a-prefixed
 * employment field from its b-prefixed snapshot counterpart, then saves all entities in one
 * update. onPreparePropertys loads both sets of fields, and copyBeforeErmanInfoToAfter applies the
 * fill rule to one entity at a time.
 */
package kd.hr.htm.opplugin.apply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.common.utils.ObjectUtils;

public class ApprovalHRInitOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Both the a-prefixed targets and the b-prefixed sources must be listed, because
        // copyBeforeErmanInfoToAfter reads and writes only properties loaded here.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("lastworkdate");
        fieldKeys.add("contractenddate");
        fieldKeys.add("quittype");
        fieldKeys.add("quitreason");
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
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            copyBeforeErmanInfoToAfter(dataEntity);

        }
        // One update after the loop saves every filled entity together.
        QuitApplyHelper.getInstance().update(dataEntities);
    }

    /**
     * A field is copied only when ObjectUtils.isEmpty reports its after value as empty, so an
     * entered value is never overwritten, and an empty snapshot is copied as it is. Example:
     * aempgroup empty and bempgroup set, so aempgroup takes bempgroup's value; ahrbu already set,
     * so it stays unchanged.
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
