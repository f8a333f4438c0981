/*
 * Runs inside the HR audit operation's transaction: it stamps the current user as auditor on the
 * quit application and saves it, and when the contract end date on the form differs from the
 * stored one it notifies staffing, personnel-change and user-message services. The comparison and
 * the auditor stamp use only the first entity. Any failure in the notification step is rethrown as
 * a KDBizException from within the transaction.
 */
package kd.hr.htm.opplugin.apply;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.context.RequestContext;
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
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.business.mq.sender.PerChgSend;
import kd.hr.htm.business.util.SendMessageUtil;
import kd.hr.htm.common.enums.PerChgEnum;

/**
 * hr审核—更新员工信息
 */
public class ApprovalEmpAuditOp extends HRDataBaseOp {
    private static final Log LOGGER = LogFactory.getLog(ApprovalEmpAuditOp.class);

    /**
     * 1.首先更新申请单
     * 2、合同结束日期变更时触发事件
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // 更新前，查数据库
        DynamicObject beforeExcuteData = QuitApplyHelper.getInstance().queryOne("contractenddate",dataEntities[0].getLong("id"));
        boolean isenddateChanged = false;

        LOGGER.info("before.contractenddate ={}, after.contractenddate= {}",dataEntities[0].getDate("contractenddate"),beforeExcuteData.getDate("contractenddate"));
        if (!HRDateTimeUtils.dayEquals(dataEntities[0].getDate("contractenddate"), beforeExcuteData.getDate("contractenddate"))) {
            isenddateChanged = true;
        }

        // 更新离职申请单的审核人信息
        updateQuitApply(args);

        if (isenddateChanged) {
            // 合同结束修改，触发事件
            contractDateChangeEvent(args);
        }
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("contractenddate");
        fieldKeys.add("person");
        fieldKeys.add("auditor");
        fieldKeys.add("personnumber");
        fieldKeys.add("depemp");
        fieldKeys.add("dephis");
        fieldKeys.add("poshis");
        fieldKeys.add("jobhis");
        fieldKeys.add("joblevel");
        fieldKeys.add("laborreltype");
        fieldKeys.add("isviewflow");
        fieldKeys.add("employee");
        fieldKeys.add("cmpemp");
        fieldKeys.add("billno");
        fieldKeys.add("istoblacklist");
        fieldKeys.add("toblacklistid");
        fieldKeys.add("toblacklistreasondes");
        QuitApplyHelper.getInstance().addCommonPropField(args);
        // 管理范围字段用配置
        String staffAdminorgKey = IQuitStaffService.getInstance().getStaffAdminorgKey(billEntityType.getProperties());
        if (!HRStringUtils.isEmpty(staffAdminorgKey)) {
            fieldKeys.add(staffAdminorgKey);
        }
    }

    /**
     * 合同结束事件修改修改事件
     * 合同修改
     */
    private void contractDateChangeEvent(BeginOperationTransactionArgs args) {
        // The staffing message and the personnel-change message cover the whole array, while the
        // user message is built only from the first entity.
        DynamicObject[] dataEntities = args.getDataEntities();
        DynamicObject quitApplyDy = dataEntities[0];
        try {
            // 调编制接口，发送离职单修改消息
            IQuitStaffService.getInstance().sendQuitBillModifyMsg(args.getDataEntities());
            // 修改离职申请单，人员异动
            PerChgSend.perChanged(dataEntities, PerChgEnum.MODIFYEFFECT.getValue(), "htm_quitapplybasebill");
            // 合同修改，发送消息
            if (quitApplyDy.getBoolean("isviewflow")) {
                SendMessageUtil.sendMsg(
                    new DynamicObject[] {quitApplyDy}, Lists.newArrayList(
                        quitApplyDy.getLong("person.id")), "htm_modifyenddate");
            }

        } catch (TCCTryException exception) {
            LOGGER.error(exception);
            KdtxException kdtxException = (KdtxException)exception.getCause();
            if (KDBizException.class.equals(kdtxException.getCause().getClass())) {
                KDBizException bizException = (KDBizException)kdtxException.getCause();
                ErrorCode errorCode = bizException.getErrorCode();
                String code = errorCode.getCode();
                if (HRStringUtils.equals(code, "hrmp.haos.wrongParams")) {
                    throw new KDBizException(exception,
                        new ErrorCode(code, ResManager.loadKDString("编制调用参数错误。", "QuitApplySubmitOp_0", "hr-htm-opplugin")));
                } else {
                    // 直接抛出异常
                    throw new KDBizException(exception, new ErrorCode(code, ResManager.loadKDString("编制释放异常", "QuitApplySubmitOp_1", "hr-htm-opplugin")));
                }
            } else {
                // When the inner cause is not a KDBizException, the exception is only logged and a
                // plain release-failure message is thrown without an error code.
                throw new KDBizException(ResManager.loadKDString("编制释放异常", "QuitApplySubmitOp_1", "hr-htm-opplugin"));
            }
        } catch (Exception exception) {
            LOGGER.error(exception);
            throw new KDBizException(ResManager.loadKDString("编制释放异常", "QuitApplySubmitOp_1", "hr-htm-opplugin"));
        }
    }

    /**
     * 更新离职申请单
     */
    private void updateQuitApply(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // Only the first entity gets the current user as auditor, but the update saves every
        // entity in the array.
        dataEntities[0].set("auditor", RequestContext.get().getCurrUserId());
        QuitApplyHelper.getInstance().update(dataEntities);
    }

}
