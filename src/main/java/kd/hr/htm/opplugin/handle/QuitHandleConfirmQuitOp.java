/*
 * Confirms resignation for the bills an operation has just processed. onPreparePropertys adds the
 * bill fields the platform must load. After the operation's transaction,
 * afterExecuteOperationTransaction reloads the bills by id from htm_quitapplybasebill and hands
 * them to the quit-handle service's confirmQuit. If that service reports any failed id, the whole
 * operation ends with a single business exception.
 */
package kd.hr.htm.opplugin.handle;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.application.IDevParamConfigExternalService;
import kd.hr.htm.business.domain.repository.CommonRepository;
import kd.hr.htm.business.domain.service.handle.IQuitHandleService;

/**
 * 功能描述：确认离职
 */
public class QuitHandleConfirmQuitOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // The platform loads only the properties named here. Keys are appended to the list it
        // passes in, so any field read later by this operation or by confirmQuit must appear in
        // it.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("quitstatus");
        fieldKeys.add("billstatus");
        fieldKeys.add("name");
        fieldKeys.add("contractenddate");
        fieldKeys.add("isconfirmed");
        fieldKeys.add("isviewflow");
        fieldKeys.add("person");
        fieldKeys.add("auditstatus");
        fieldKeys.add("personnumber");
        fieldKeys.add("headsculpture");
        fieldKeys.add("affaction");
        fieldKeys.add("quittype");
        fieldKeys.add("quitreason");
        fieldKeys.add("ahrbu");
        fieldKeys.add("aaffiliateadminorg");
        fieldKeys.add("aempgroup");
        fieldKeys.add("adependency");
        fieldKeys.add("adependencytype");
        fieldKeys.add("applytype");
        fieldKeys.add("depemp");
        fieldKeys.add("cmpemp");
        fieldKeys.add("lastworkdate");
        fieldKeys.add("whereabouts");
        fieldKeys.add("aphone");
        fieldKeys.add("aemail");
        fieldKeys.add("quitreasondetail");
        fieldKeys.add("baffiliateadminorg");
        fieldKeys.add("quiteffectdate");
        fieldKeys.add("creator");
        fieldKeys.add("cmphis");
        fieldKeys.add("createtime");
        fieldKeys.add("employee");
        fieldKeys.add("billno");
        fieldKeys.add("org");
        fieldKeys.add("dephis");
        fieldKeys.add("poshis");
        fieldKeys.add("jobhis");
        fieldKeys.add("joblevel");
        fieldKeys.add("laborreltype");
        fieldKeys.add("istoblacklist");
        fieldKeys.add("toblacklistid");
        fieldKeys.add("toblacklistreasondes");
        fieldKeys.add("toblacklistoperator");
        fieldKeys.add("ermanfile");
        fieldKeys.add("b_ermanfile");
        fieldKeys.add("b_effectivedate");
        fieldKeys.add("synresult");
    }

    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs args) {
        // The bills are read again by id rather than taken from args. confirmQuit therefore works
        // on the stored records, built from the ids of every entity in the operation.
        DynamicObject[] dataEntities = CommonRepository.queryDynamicObjects(
            "htm_quitapplybasebill", "", new QFilter[]{
                new QFilter("id", "in", Arrays.stream(args.getDataEntities()).map(
                    item -> item.getLong("id")).collect(Collectors.toList()))});
        //是否需要发起离职流程
        IDevParamConfigExternalService.getInstance().getValueByKey("htm_isfinishworkflow");
        // confirmQuit returns the ids it could not confirm. An empty list means every bill
        // succeeded.
        List<Long> failIds = IQuitHandleService.getInstance().confirmQuit(dataEntities);
        // One failed id is enough to throw. The message does not name the failed bills; it asks
        // for the failure log and a manual sync of the resignation data.
        if (!failIds.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("确认离职失败。请联系IT管理员查看失败日志后再手动同步离职信息。", "QuitHandleConfirmQuitOp_0", "hr-htm-opplugin"));
        }
    }
}
