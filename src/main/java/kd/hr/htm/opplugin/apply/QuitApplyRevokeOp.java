/*
 * Reverses the effect of quit applications. onPreparePropertys adds the fields later steps need,
 * including the staff admin-org field when one is found on the bill type. After the transaction,
 * the bills are reloaded by id with a wider field list and handled in a fixed order. The steps
 * are: certificate count update, per-bill rollback in the hpfs data domain, status handling driven
 * by the returnData option, termination messages, calls to quit data sources, and extension
 * plugins. Any step that reports failure throws KDBizException, which stops the steps after it.
 */
package kd.hr.htm.opplugin.apply;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.hpfs.IHpfsDataDomainService;
import kd.hr.htm.business.domain.service.proxy.impl.QuitApplyRevokeService;
import kd.hr.htm.business.domain.service.quit.IQuitRevokeCallBizRpcService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.sdk.hr.htm.business.apply.IQuitApplyRevokeService;

/**
 * 离职申请--反生效
 */
public class QuitApplyRevokeOp extends HRDataBaseOp {
    private static final Log LOGGER = LogFactory.getLog(QuitApplyRevokeOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("quitstatus");
        fieldKeys.add("billstatus");
        fieldKeys.add("person.id");
        fieldKeys.add("depemp.id");
        //用于字段别名转换
        fieldKeys.add("dephis.boid");
        fieldKeys.add("poshis.id");
        fieldKeys.add("jobhis.id");
        fieldKeys.add("joblevel.id");
        fieldKeys.add("laborreltype.id");
        fieldKeys.add("employee.id");
        fieldKeys.add("bphone");
        fieldKeys.add("person.number");
        fieldKeys.add("bemail");
        fieldKeys.add("name");
        // synresult 表头是否同步账户和员工信息
        fieldKeys.add("synresult");
        // 组织字段
        String staffAdminorgKey = IQuitStaffService.getInstance().getStaffAdminorgKey(billEntityType.getProperties());
        if (!HRStringUtils.isEmpty(staffAdminorgKey)) {
            fieldKeys.add(staffAdminorgKey);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] billDys = e.getDataEntities();
        // Only ids are taken from the operation's objects. dealData reloads the bills itself with
        // its own field list, so the fields prepared above don't limit what it reads.
        List<Long> ids = Arrays.stream(billDys).map(it -> it.getLong("id")).collect(Collectors.toList());
        dealData(ids);
    }

    /**
     * 处理离职申请撤销：证书校验、数据回退、单据处理及后续事件
     */
    private boolean dealData(List<Long> pkIds) {
        // 查询完整的单据
        DynamicObject[] quitApplyDys = QuitApplyHelper.getInstance().query("id,applytype,auditstatus,billstatus,quitstatus,terminator,terminationtime,terminationreason,terminationdetail,activitystatus,interviewstatus,person,personnumber,name,headsculpture,certissuestatus,isviewflow,billno,employee,managescope.id,depemp.id,contractenddate,cmpemp,isconfirmed,affaction,filetranstatus,admintrostatus,synresult", pkIds);

        // 1、更新已使用证书数量，证书数量不足时中断操作
        Map<String, String> verifyCertCountResult = HRCertCommonHelper.updateUsedCertCount("1WTT6K3V3TD/", "htm_quithandle", pkIds.size());
        // The count is raised by the number of bills before any rollback; a FORBIDDEN info type
        // throws with the returned message, so no rollback is attempted.
        if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(verifyCertCountResult.get("infoType"))) {
            throw new KDBizException(verifyCertCountResult.get("message"));
        }

        // 人力数据域：数据回退
        for (DynamicObject quitApplyDy : quitApplyDys) {
            long billId = quitApplyDy.getLong("id");
            long chgActionId = quitApplyDy.getLong("affaction.id");
            String billNo = quitApplyDy.getString("billno");
            // Rollback runs per bill with its id, change action and bill number. The first
            // non-empty message throws, so later bills are not rolled back.
            String msg = IHpfsDataDomainService.getInstance().dataRollback(billId, chgActionId, billNo);
            if (HRStringUtils.isNotEmpty(msg)) {
                throw new KDBizException(msg);
            }
        }

        // 2、依据流程推动结果 returnData 处理单据状态
        // 获取推动流程返回结果
        OperateOption option = this.getOption();
        // returnData is a JSON string read from the operate option, and it defaults to null when
        // not set.
        String returnData = option.getVariableValue("returnData", null);
        LOGGER.info("returnData:{}", returnData);
        Map<String, Object> returnDataMap = ObjectUtils.getObjectFromJSONStr(returnData, Map.class);
        // 处理单据
        Tuple<Boolean, String> quitApplyEntityTuple = IQuitApplyService.getInstance()
                .handleRevokeWithDataModel(quitApplyDys, returnDataMap);
        // item1 false means the bills could not be handled, and item2 holds the message that is
        // thrown.
        if (Boolean.FALSE.equals(quitApplyEntityTuple.item1)) {
            throw new KDBizException(quitApplyEntityTuple.item2);
        }

        // 4、发送员工离职终止消息
        for (DynamicObject quitApplyDy : quitApplyDys) {
            // Messages are sent one bill at a time, and only after status handling succeeded for
            // all bills.
            IQuitStaffService.getInstance().sendQuitTermMsg(quitApplyDy);
        }

        // 5、调用所有可离职数据源的终止影响事件
        IQuitRevokeCallBizRpcService.getInstance()
                .callRpcService(quitApplyDys);

        // 6、离职申请终止后扩展事件
        HRPluginProxy<IQuitApplyRevokeService> pluginProxy = HRPlugInProxyFactory.create(new QuitApplyRevokeService(),
                IQuitApplyRevokeService.class,"kd.sdk.hr.htm.business.apply.IQuitApplyRevokeService", null);
        // The proxy wraps the default QuitApplyRevokeService under the SDK interface name, and
        // callReplace runs afterApplyRevoke with the original id list; the lambda returns null
        // because the hook has no result.
        pluginProxy.callReplace((service) -> {
            service.afterApplyRevoke(pkIds);
            return null;
        });
        return true;
    }
}
