/*
 * Handles saving changes to a resignation bill. onPreparePropertys makes sure the fields used
 * later are loaded, including an optional staff admin-org field whose key comes from the bill's
 * properties. beginOperationTransaction compares the contract end date being saved with the stored
 * one. Only when it differs does it call the staff service's modify message (headcount release),
 * then publish a MODIFYEFFECT personnel-change event and, if isviewflow is set, notify the person.
 * A failure in the release step is turned into a business exception before the change event or
 * notice is sent.
 */
package kd.hr.htm.opplugin.handle;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.exception.KdtxException;
import kd.bos.kdtx.common.exception.TCCTryException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.business.mq.sender.PerChgSend;
import kd.hr.htm.business.util.SendMessageUtil;
import kd.hr.htm.common.enums.PerChgEnum;

/**
 * 保存离职变更信息
 */
public class QuitHandleModifySaveOp extends HRDataBaseOp {

    private static final Log LOGGER = LogFactory.getLog(QuitHandleModifySaveOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();

        fieldKeys.add("person");
        fieldKeys.add("depemp");
        fieldKeys.add("poshis");
        fieldKeys.add("jobhis");
        fieldKeys.add("joblevel");
        fieldKeys.add("laborreltype");
        fieldKeys.add("contractenddate");
        fieldKeys.add("isviewflow");
        fieldKeys.add("employee");
        fieldKeys.add("cmpemp");
        fieldKeys.add("billno");
        fieldKeys.add("dephis.boid");
        // The staff service picks this key from the bill entity's properties. An empty result
        // means there is no such field, and nothing is added.
        String staffAdminorgKey = IQuitStaffService.getInstance().getStaffAdminorgKey(billEntityType.getProperties());
        if (!HRStringUtils.isEmpty(staffAdminorgKey)) {
            fieldKeys.add(staffAdminorgKey);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {

        DynamicObject[] dataEntities = args.getDataEntities();
        // Only the first bill is compared and, when its date changed, notified.
        // sendQuitBillModifyMsg and perChanged still receive the whole array.
        DynamicObject quitApplyDy = dataEntities[0];

        // 根据ID获取合同结束日期，与编辑结果合同中结束日期进行对比
        DynamicObject beforeExcuteData = QuitApplyHelper.getInstance()
                .queryOne("contractenddate", dataEntities[0].getLong("id"));

        // Stays false when both dates are empty, or both set on the same day. In that case none of
        // the release, change-event or notice steps run.
        boolean isenddateChanged = false;

        Date currentDate = quitApplyDy.getDate("contractenddate");
        Date beforeDate = beforeExcuteData.getDate("contractenddate");

        // 异或！都为空都不为空返回false
        if (HRObjectUtils.isEmpty(currentDate) ^ HRObjectUtils.isEmpty(beforeDate)) {
            // Exactly one side is empty, for example a stored date of null and a newly entered
            // date. That counts as a change.
            isenddateChanged = true;
        } else if (!HRObjectUtils.isEmpty(currentDate) && !HRDateTimeUtils.dayEquals(currentDate, beforeDate)) {
            // Both dates are set here, since the XOR above was false and currentDate is non-empty.
            // They count as changed only when dayEquals reports different days.
            isenddateChanged = true;
        }

        //合同结束日期有改变
        if (isenddateChanged) {
            try {
                IQuitStaffService.getInstance().sendQuitBillModifyMsg(dataEntities);
            } catch (TCCTryException exception) {
                LOGGER.error(exception);
                // The catch assumes the TCC try exception wraps a KdtxException, which in turn
                // wraps the real cause.
                KdtxException kdtxException = (KdtxException) exception.getCause();
                // The check is an exact class match. A subclass of KDBizException falls to the
                // else branch and gets the generic release-failure message without its error code.
                if (KDBizException.class.equals(kdtxException.getCause().getClass())) {
                    KDBizException bizException = (KDBizException) kdtxException.getCause();
                    ErrorCode errorCode = bizException.getErrorCode();
                    String code = errorCode.getCode();
                    // The wrong-parameters code gets its own message. Any other business code
                    // keeps its code but gets the generic release-failure text.
                    if (HRStringUtils.equals(code, "hrmp.haos.wrongParams")) {
                        throw new KDBizException(exception, new ErrorCode(code,
                                ResManager.loadKDString("编制调用参数错误。", "QuitApplySubmitOp_0",
                                        "hr-htm-opplugin")));
                    }
                    throw new KDBizException(exception, new ErrorCode(code,
                            ResManager.loadKDString("编制释放异常", "QuitApplySubmitOp_1",
                                    "hr-htm-opplugin")));
                } else {
                    throw new KDBizException(ResManager.loadKDString("编制释放异常", "QuitApplySubmitOp_1",
                            "hr-htm-opplugin"));
                }
            } catch (Exception exception) {
                // A KDBizException thrown inside the TCCTryException catch above does not reach
                // this clause. Sibling catch clauses of one try never catch each other's throws,
                // so only other exceptions from the release call end up here.
                LOGGER.error(exception);
                throw new KDBizException(ResManager.loadKDString("编制释放异常", "QuitApplySubmitOp_1",
                        "hr-htm-opplugin"));
            } // 编制释放

            //发送人事异动
            PerChgSend.perChanged(dataEntities, PerChgEnum.MODIFYEFFECT.getValue(), "htm_quitapplybasebill");

            // The notice goes only to the person on the first bill, using the htm_modifyenddate
            // message, and only when that bill's isviewflow flag is true.
            if (quitApplyDy.getBoolean("isviewflow")) {
                SendMessageUtil.sendMsg(new DynamicObject[] {quitApplyDy},
                        Lists.newArrayList(quitApplyDy.getLong("person.id")), "htm_modifyenddate");
            }
        }
    }

}
