/* Stand-in for the host platform (person-change SDK): the effect-retry check of a bill's person change. */
package kd.sdk.hr.hpfs.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Metadata;
import standin.hr.hpfs.IHPFSPersonChgService;

/**
 * 生效重试校验：只有人事变动已记录、尚未生效的单据可重试
 */
public class BusinessPerChgTplRetryValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            DynamicObject record = new HRBaseServiceHelper(IHPFSPersonChgService.RECORD).queryOne("status", new QFilter[]{
                    new QFilter("entity", "=", Metadata.table(bill.getDataEntityType().getName())),
                    new QFilter("bill", "=", bill.getLong("id"))});
            if (record == null || !IHPFSPersonChgService.RECORDED.equals(record.getString("status"))) {
                addErrorMessage(dataEntity, "“" + bill.getString("billno") + "”没有待生效的人事变动，不可生效重试。");
            }
        }
    }
}
