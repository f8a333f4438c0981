package kd.hr.htm.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.exception.TCCTryException;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.htm.QuitTestSupport;
import kd.hr.htm.business.application.IDevParamConfigExternalService;
import kd.hr.htm.business.application.IHtmToHrcsAppService;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IPersonInfoService;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.business.domain.service.handle.IQuitHandleService;
import kd.hr.htm.business.domain.service.hpfs.IHpfsDataDomainService;
import kd.hr.htm.business.domain.service.proxy.impl.QuitApplyRevokeService;
import kd.hr.htm.business.domain.service.quit.IQuitRevokeCallBizRpcService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.business.servicehelper.HPFSTemplatePropertyHandler;
import kd.hr.htm.business.util.SendMessageUtil;
import standin.Store;

class QuitBusinessServicesTest extends QuitTestSupport {

    private static final String BILL = "htm_quitapplybasebill";

    @Test
    void revokeWithDataModelRefusesUnresignedBills() {
        IQuitApplyService service = IQuitApplyService.getInstance();
        Tuple<Boolean, String> refused = service.handleRevokeWithDataModel(load(BILL, 8L, 9L), null);
        assertEquals(Boolean.FALSE, refused.item1);
        assertEquals("单据LZ-009的离职状态不是已离职，不能反生效。", refused.item2);
        assertEquals("2,1", row(BILL, 8, "quitstatus,isconfirmed"));
        assertTrue(service.handleRevokeWithDataModel(load(BILL, 8L), null).item1);
        assertEquals("3,0,0", row(BILL, 8, "quitstatus,isconfirmed,terminationreason_id"));
    }

    @Test
    void rejectToSubmitRefusedByStaffingLeavesBillUnchanged() {
        set(BILL, 6, "billstatus", "G", "quitstatus", "3", "terminationdetail", "驳回");
        assertThrows(TCCTryException.class,
            () -> IQuitApplyService.getInstance().rejectToSubmit(load("htm_quitapply", 6L)[0]));
        assertEquals("G,3,驳回", row(BILL, 6, "billstatus,quitstatus,terminationdetail"));
        assertEquals("", journal());
    }

    @Test
    void terminateWorkFlowAndHandleTermination() {
        WorkflowServiceHelper.tryTriggerProcess("9", "submit", "htm_quitapply", null);
        journal();
        DynamicObject bill9 = load("htm_quitapply", 9L)[0];
        IQuitApplyService.getInstance().terminateWorkFlow(bill9);
        assertEquals("[workflow] abandon bill 9: 1 process(es) abandoned", journal());
        assertEquals("3,1,C", row(BILL, 9, "certificationstatus,quitstatus,billstatus"));
        assertEquals("1", bill9.getString("certificationstatus"));

        RequestContext.get().setCurrUserId(15L);
        IQuitApplyService.getInstance().handleTermination(7L);
        assertEquals("F,F,3,15,3", row(BILL, 7, "billstatus,auditstatus,quitstatus,terminator_id,activitystatus"));
        assertNotNull(bill(7).getDate("terminationtime"));
        assertEquals("cancelled", row("haos_quitplan", 1, "status"));
        assertEquals("[staffing] leave off: bill LZ-007 person 5\n[person change] termination "
            + "htm_quitapplybasebill LZ-007 (bill 7, person 5): terminated", journal());
    }

    @Test
    void validateServiceRules() {
        IQuitApplyValidateService service = IQuitApplyValidateService.getInstance();
        assertEquals("BCD", Stream.of("A", "B", "C", "D", "E", "F", "G", null).filter(service::isProcessing)
            .collect(Collectors.joining()));
        assertEquals("{1=true, 3=false, 99=false}",
            new TreeMap<>(service.isIncumbentEmployee(Arrays.asList(1L, 3L, 99L))).toString());

        DynamicObject[] bills = {bill(1), bill(7), edited(BILL, 2, "contractenddate", "2020-03-01"),
            edited(BILL, 5, "contractenddate", "2022-06-01"), edited(BILL, 4, "person", 99L, "contractenddate", "2000-01-01")};
        Map<Long, String> checks = new TreeMap<>();
        service.contractEnddateValidate(bills).forEach((id, check) -> checks.put(id, check.item1 + " " + check.item2));
        assertEquals("{1=true null, 2=false 劳动关系结束日期不能早于入职日期“2020-03-02”。, 4=true null, 5=true null, "
            + "7=true null}", checks.toString());

        Store.load(JSON.parseObject("{hpfs_perchgrecord:[{entity:'hdm_x',bill:5,person:7,status:'recorded',"
            + "businessname:'调动',blocking:true},{entity:'hdm_y',bill:1,person:7,status:'recorded',"
            + "businessname:'调岗',blocking:true}]}"));
        assertEquals("{1={}, 7={error=调动、调岗, warning=兼职}, 8={}}",
            new TreeMap<>(service.newPerchgValidate(new DynamicObject[] {bill(1), bill(5), bill(10)})).toString());
        assertEquals("{8={error=离职}}",
            service.newPerchgValidate(new DynamicObject[] {edited(BILL, 4, "person", 8L)}).toString());
    }

    @Test
    void confirmQuitKeepsFailedBillsPending() {
        set("hrpi_empentrel", 1, "iscurrentversion", false);
        List<Long> failed = IQuitHandleService.getInstance().confirmQuit(load("htm_quithandle", 1L, 4L, 9L));
        assertEquals(Arrays.asList(1L, 4L), failed);
        assertEquals("1,null,1,null", row(BILL, 1, "quitstatus,synresult") + "," + row(BILL, 4, "quitstatus,synresult"));
        assertEquals("2,1,1", row(BILL, 9, "quitstatus,synresult,isconfirmed"));
        assertEquals("1,1110,1080", row("hrpi_empentrel", 1, "laborrelstatus_id") + ","
            + row("hrpi_empentrel", 4, "laborrelstatus_id") + "," + row("hrpi_empentrel", 2, "laborrelstatus_id"));
    }

    @Test
    void changeRulesByAction() {
        Store.load(JSON.parseObject("{hpfs_chgrule:[{action:2,fieldkey:'laborrelstatus',entity:'hbss_laborrelstatus',"
            + "value:1110},{action:1,fieldkey:'laborrelstatus',entity:'hbss_laborrelstatus',value:9999}]}"));
        IHpfsDataDomainService service = IHpfsDataDomainService.getInstance();
        Map<Long, Map<String, DynamicObjectCollection>> rules = service.getNewChgRuleByActionIds(Arrays.asList(1L, 2L, 3L));
        assertEquals("[2]", rules.keySet().toString());
        assertEquals("[1080, 1110]", ids(rules.get(2L).get("laborrelstatus")));
        assertEquals("[1080, 1110]", ids(service.gettNewChgRuleMapDefultValues(2, "laborrelstatus")));
        assertEquals("[]", ids(service.gettNewChgRuleMapDefultValues(2, "aempgroup")));
        assertEquals("[]", ids(service.gettNewChgRuleMapDefultValues(1, "laborrelstatus")));
    }

    @Test
    void revokeStepsBehindTheLicenceCheck() {
        IQuitHandleService.getInstance().confirmQuit(load("htm_quithandle", 9L));
        Store.load(JSON.parseObject("{hpfs_perchgrecord:[{entity:'htm_quitapplybasebill',bill:8,billno:'LZ-008',"
            + "person:3,action:1,status:'effective',empentrel:3,beforestatus:1,laborrelstatus:1080}]}"));
        set(BILL, 8, "synresult", "2");
        set("bos_user", 12, "enable", false);
        journal();
        List<Long> ids = Arrays.asList(8L, 9L);
        DynamicObject[] bills = QuitApplyHelper.getInstance().query("", ids);
        IHpfsDataDomainService hpfs = IHpfsDataDomainService.getInstance();
        for (DynamicObject bill : bills) {
            assertEquals("", hpfs.dataRollback(bill.getLong("id"), bill.getLong("affaction.id"), bill.getString("billno")));
        }
        assertTrue(IQuitApplyService.getInstance().handleRevokeWithDataModel(bills,
            JSON.parseObject("{'terminationreason.id':1,terminationdetail:'撤回'}")).item1);
        for (DynamicObject bill : bills) {
            IQuitStaffService.getInstance().sendQuitTermMsg(bill);
        }
        IQuitRevokeCallBizRpcService.getInstance().callRpcService(bills);
        new QuitApplyRevokeService().afterApplyRevoke(ids);
        assertEquals(String.join("\n",
            "[person change] rollback htm_quitapplybasebill LZ-008 (bill 8, person 3): rolledback",
            "[person change] rollback htm_quitapplybasebill LZ-009 (bill 9, person 2): rolledback",
            "[staffing] leave off: bill LZ-008 person 3 (no planned leave)",
            "[staffing] leave off: bill LZ-009 person 2",
            "[datasource] hlcm: quit LZ-008 of person 3 revoked, recorded",
            "[datasource] hlcm: quit LZ-009 of person 2 revoked, recorded",
            "[accounts] user 12 李四 of person 2 enabled"), journal());
        assertEquals("1,1", row("hrpi_empentrel", 3, "laborrelstatus_id") + "," + row("hrpi_empentrel", 2, "laborrelstatus_id"));
        assertEquals("3,1,撤回,0", row(BILL, 9, "quitstatus,terminationreason_id,terminationdetail,isconfirmed"));
        assertEquals("3,1,撤回,0", row(BILL, 8, "quitstatus,terminationreason_id,terminationdetail,isconfirmed"));
        assertEquals("cancelled,false", row("haos_quitplan", 2, "status") + "," + row("bos_user", 13, "enable"));
        assertEquals("单据“LZ-009”没有已生效的人事变动，无法回退。", hpfs.dataRollback(9, 1, "LZ-009"));
    }

    @Test
    void staffServiceAdminorgKeyAndFullOrg() {
        IQuitStaffService service = IQuitStaffService.getInstance();
        assertEquals("", service.getStaffAdminorgKey(EntityMetadataCache.getDataEntityType("bos_user").getProperties()));
        Map<Long, StaffQueryOutParam> infos = service.queryStaffUseInfos(load("htm_quitapply", 1L, 9L), "NEW");
        assertEquals("[]", infos.get(1L).getReasonList().toString());
        assertEquals("[行政组织编制已满（编制5人，已占用5人），离职单LZ-009撤销后将超编。]", infos.get(2L).getReasonList().toString());
    }

    @Test
    void personFieldClashOnlyWithIncumbentOthers() {
        List<DynamicObject> bills = Arrays.asList(bill(1), edited(BILL, 8, "bemail", "lisi@example.com"));
        IHtmToHrcsAppService service = IHtmToHrcsAppService.getInstance();
        assertEquals("{8=手机号码、个人邮箱}", service.checkAndTipByPersonFields(bills, null).toString());
        set("hrpi_empentrel", 1, "laborrelstatus", 1080L);
        assertEquals("{8=个人邮箱}", service.checkAndTipByPersonFields(bills, null).toString());
    }

    @Test
    void lookupsAndMessages() {
        Store.load(JSON.parseObject("{htm_devparamconfig:[{key:'other',value:'x'}]}"));
        assertNull(IDevParamConfigExternalService.getInstance().getValueByKey("htm_isfinishworkflow"));
        assertEquals("x", IDevParamConfigExternalService.getInstance().getValueByKey("other"));

        set("hspm_ermanfile", 2, "isprimary", false);
        set("hspm_ermanfile", 5, "iscurrentversion", false);
        assertEquals("[1]", ids(Arrays.asList(IPersonInfoService.getInstance()
            .listPrimaryErmanFilesByEmpnumbers(Arrays.asList("E001", "E002", "E005", "E009")))));

        SendMessageUtil.sendMsg(load(BILL, 1L, 4L), Arrays.asList(4L, 1L), "htm_quitapply_term");
        assertEquals("[messages] htm_quitapply_term to user 11 张三 about LZ-001", journal());

        KDBizException e = assertThrows(KDBizException.class,
            () -> HPFSTemplatePropertyHandler.setPerChgInfo(load("htm_quitapply", 4L)));
        assertEquals("“赵六”人事变动生效失败：离职后用工关系状态为空，人事变动无法生效。", e.getMessage());
    }

    private static DynamicObject[] load(String form, Long... ids) {
        return new HRBaseServiceHelper(form).loadDynamicObjectArray(ids);
    }

    private static void set(String entity, long id, Object... fieldValues) {
        DynamicObject record = load(entity, id)[0];
        for (int i = 0; i < fieldValues.length; i += 2) {
            record.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        new HRBaseServiceHelper(entity).save(new DynamicObject[] {record});
    }

    private static String row(String entity, long id, String fields) {
        DynamicObject record = load(entity, id)[0];
        return Arrays.stream(fields.split(",")).map(f -> String.valueOf(record.get(f))).collect(Collectors.joining(","));
    }

    private static String ids(List<DynamicObject> records) {
        return records.stream().map(r -> r.getLong("id")).collect(Collectors.toList()).toString();
    }
}
