/*
 * Save operation for quit applications: it registers QuitApplySaveValidator and adds the person,
 * employment, change action, apply type, blacklist and status fields to the loaded data, so the
 * validator and the save can read them on every bill.
 */
package kd.hr.htm.opplugin.apply;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.opplugin.validate.QuitApplySaveValidator;

/**
 * 离职申请--保存操作
 */
public class QuitApplySaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new QuitApplySaveValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("person");
        fieldKeys.add("employee");
        fieldKeys.add("depemp");
        fieldKeys.add("cmpemp");
        fieldKeys.add("name");
        fieldKeys.add("affaction");
        fieldKeys.add("applytype");
        fieldKeys.add("istoblacklist");
        fieldKeys.add("toblacklistid");
        fieldKeys.add("alaborrelstatus");
        fieldKeys.add("billstatus");
    }

}
