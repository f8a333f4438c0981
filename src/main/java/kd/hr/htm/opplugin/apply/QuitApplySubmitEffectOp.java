/*
 * Submit-and-take-effect operation for quit application bills. Inside the operation transaction it
 * stamps each bill as submitted and pending, publishes a personnel-change event, then sends the
 * submit message through the quit staff service. onPreparePropertys must list every field later
 * read or written, so that it is loaded onto the entities handed to beginOperationTransaction. Any
 * failure of the submit message is rethrown as a KDBizException, which aborts the operation.
 */
package kd.hr.htm.opplugin.apply;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.exception.KdtxException;
import kd.bos.kdtx.common.exception.TCCTryException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.business.mq.sender.PerChgSend;
import kd.hr.htm.common.enums.PerChgEnum;
import kd.hr.htm.common.enums.QuitCertificationStatusEnum;

public class QuitApplySubmitEffectOp extends HRDataBaseOp {

    private static final Log LOGGER = LogFactory.getLog(QuitApplySubmitEffectOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Fields not listed here are not loaded onto the data entities, so the statuses and dates
        // written in beginOperationTransaction and the history fields passed on to the services
        // must appear here.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("person");
        fieldKeys.add("ermanfile");
        fieldKeys.add("affaction");
        fieldKeys.add("employee");
        fieldKeys.add("depemp");
        fieldKeys.add("cmpemp");
        fieldKeys.add("name");// 员工姓名
        fieldKeys.add("applytype");// 申请类型
        fieldKeys.add("contractenddate");// 合同结束日期
        fieldKeys.add("billstatus");// 单据状态
        fieldKeys.add("auditstatus");// 审核状态
        fieldKeys.add("poshis");// 岗位经历
        fieldKeys.add("jobhis");// 任职经历
        fieldKeys.add("dephis");// 组织经历
        fieldKeys.add("joblevel");// 任职级别
        fieldKeys.add("laborreltype");// 劳动关系类型
        fieldKeys.add("certificationstatus");// 离职业务状态
        fieldKeys.add("alaborrelstatus");// 劳动关系状态
        fieldKeys.add("submitdate");
        IQuitStaffService service = IQuitStaffService.getInstance();
        // The staff admin-org field key is resolved from the bill's own properties; when the
        // service returns an empty key, no extra field is loaded.
        String staffAdminorgKey = service.getStaffAdminorgKey(this.billEntityType.getProperties());
        if (!HRStringUtils.isEmpty(staffAdminorgKey)) {
            fieldKeys.add(staffAdminorgKey);
        }
    }

    /**
     * This operation registers no validators.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {

        DynamicObject[] dataEntities = args.getDataEntities();

        // Status fields are written before the change event and the submit message, so both
        // receive entities already marked as submitted: billstatus and auditstatus set to C, and
        // certificationstatus set to pending.
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("submitdate", new Date());
            dataEntity.set("billstatus", "C");
            dataEntity.set("auditstatus", "C");
            // 离职业务状态：待离职
            dataEntity.set("certificationstatus", QuitCertificationStatusEnum.PENDING.getStatus());
        }

        // 数字化劳动力字段变更
        PerChgSend.perChanged(dataEntities, PerChgEnum.SUBMIT.getValue(), "htm_quitapplybasebill");

        IQuitStaffService service = IQuitStaffService.getInstance();
        // 提交发送MQ,告知业务侧提交
        try {
            // The submit message runs inside this transaction; any exception it throws leaves this
            // method and aborts the operation.
            service.sendQuitSubmitMsg(dataEntities);
        } catch (TCCTryException exception) {
            LOGGER.error(exception);
            KdtxException kdtxException = (KdtxException)exception.getCause();
            Class<? extends Throwable> causeClass = kdtxException.getCause().getClass();
            if (KDBizException.class.equals(causeClass)) {
                KDBizException bizException = (KDBizException)kdtxException.getCause();
                ErrorCode errorCode = bizException.getErrorCode();
                String code = errorCode.getCode();
                // The wrong-params code gets its own parameter-error message; every other code
                // keeps its code and gets the generic release-failure message.
                if (HRStringUtils.equals(code, "hrmp.haos.wrongParams")) {
                    throw new KDBizException(exception,
                        new ErrorCode(code, ResManager.loadKDString("编制调用参数错误。", "QuitApplySubmitOp_0",
                            "hr-htm-opplugin")));
                } else {
                    throw new KDBizException(exception, new ErrorCode(code,
                        ResManager.loadKDString("编制释放异常", "QuitApplySubmitOp_1", "hr-htm-opplugin")));
                }
            }
            throw new KDBizException(ResManager.loadKDString("编制释放异常", "QuitApplySubmitOp_1", "hr-htm-opplugin"));
        } catch (Exception exception) {
            LOGGER.error(exception);
            throw new KDBizException(ResManager.loadKDString("编制释放异常", "QuitApplySubmitOp_1", "hr-htm-opplugin"));
        }
    }

}
