/*
 * confirmQuit marks the bills confirmed and saves them, then asks the person-change service to
 * make the changes effective. Bills that succeed get b_ermanfile and b_effectivedate from the
 * answer and are marked resigned; the ids of the others are logged and returned.
 */
package kd.hr.htm.business.domain.service.handle.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.handle.IQuitHandleService;
import kd.hr.htm.business.mq.sender.PerChgSend;
import kd.hr.htm.business.servicehelper.PerChgSuccessHelper;
import kd.hr.htm.common.enums.IsConfirmedEnum;

/**
 * 离职办理服务实现
 */
public class QuitHandleServiceImpl implements IQuitHandleService {

    private static final Log LOGGER = LogFactory.getLog(QuitHandleServiceImpl.class);
    private static final String BILL_ENTITY = "htm_quitapplybasebill";

    @Override
    public List<Long> confirmQuit(DynamicObject[] bills) {
        List<Long> failIds = new ArrayList<>();
        if (bills == null || bills.length == 0) {
            return failIds;
        }
        for (DynamicObject bill : bills) {
            bill.set("isconfirmed", IsConfirmedEnum.CONFIRMED.getStatus());
        }
        QuitApplyHelper.getInstance().update(bills);
        // 人事变动生效：用工关系状态改为离职后用工关系状态
        Map<Long, Map<String, Object>> results = PerChgSend.effect(bills, BILL_ENTITY);
        for (DynamicObject bill : bills) {
            long billId = bill.getLong("id");
            Map<String, Object> result = results.get(billId);
            if (result != null && Boolean.TRUE.equals(result.get("success"))) {
                bill.set("b_ermanfile", result.get("ermanfile_id"));
                bill.set("b_effectivedate", result.get("effectivedate"));
                PerChgSuccessHelper.handleSuccess(bill);
            } else {
                // 单据保持待离职，可生效重试
                LOGGER.info("confirmQuit failed, billId:{}, msg:{}", billId, result == null ? null : result.get("msg"));
                failIds.add(billId);
            }
        }
        return failIds;
    }
}
