/*
 * After a person change takes effect, handleSuccess marks the bill resigned and synchronized
 * (synresult yes) and saves it.
 */
package kd.hr.htm.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.common.enums.QuitStatusEnum;
import kd.hr.htm.common.enums.YesNo;

/**
 * 人事变动生效成功后的单据处理
 */
public class PerChgSuccessHelper {

    private PerChgSuccessHelper() {
    }

    /**
     * 变动已生效：单据为已离职、已同步，保存
     */
    public static void handleSuccess(DynamicObject bill) {
        bill.set("quitstatus", QuitStatusEnum.RESIGNED.getStatus());
        bill.set("synresult", YesNo.YES.getValue());
        QuitApplyHelper.getInstance().update(new DynamicObject[]{bill});
    }
}
