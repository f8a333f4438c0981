/*
 * Uses the current employment relations (hrpi_empentrel) for the incumbent check and the start
 * date; an empty contract end date passes. Other in-progress person changes (not these bills) come
 * from the hpfs person-change service, per person as blocking (error) or warning business names.
 */
package kd.hr.htm.business.domain.service.apply.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.common.enums.PerChgStatusEnum;

/**
 * 离职申请校验服务实现：雇佣关系读自人员服务（hrpi_empentrel），进行中的人事变动问人事变动服务（hpfs）
 */
public class QuitApplyValidateServiceImpl implements IQuitApplyValidateService {

    /**
     * This is passed to the hpfs service together with the bill ids so that the changes of these
     * bills are left out.
     */
    private static final String BILL_ENTITY = "htm_quitapplybasebill";

    @Override
    public boolean isProcessing(String billStatus) {
        // A null status, or any status other than these three, gives false.
        return "B".equals(billStatus) || "D".equals(billStatus) || "C".equals(billStatus);
    }

    @Override
    public Map<Long, Boolean> isIncumbentEmployee(List<Long> personIds) {
        Map<Long, Boolean> result = new HashMap<>(personIds.size());
        // Every id starts as FALSE, so persons with no current relation, or with no incumbent one,
        // still appear. If a person has several current relations, any incumbent one makes the
        // result TRUE.
        personIds.forEach(personId -> result.put(personId, Boolean.FALSE));
        for (DynamicObject relation : currentRelations(personIds)) {
            if (relation.getBoolean("laborrelstatus.isincumbent")) {
                result.put(relation.getLong("person.id"), Boolean.TRUE);
            }
        }
        return result;
    }

    @Override
    public Map<Long, Tuple<Boolean, String>> contractEnddateValidate(DynamicObject[] bills) {
        // Start dates come from the current relations of the bills' persons, keyed by person id.
        List<Long> personIds = Arrays.stream(bills).map(bill -> bill.getLong("person.id")).collect(Collectors.toList());
        Map<Long, Date> startDates = new HashMap<>(bills.length);
        for (DynamicObject relation : currentRelations(personIds)) {
            // When one person has several current relations, the start date read last is kept.
            startDates.put(relation.getLong("person.id"), relation.getDate("startdate"));
        }
        Map<Long, Tuple<Boolean, String>> result = new HashMap<>(bills.length);
        for (DynamicObject bill : bills) {
            Date endDate = bill.getDate("contractenddate");
            Date startDate = startDates.get(bill.getLong("person.id"));
            // 为空时通过：结束日期在审批中填写，由审批环节校验
            if (endDate != null && startDate != null && HRDateTimeUtils.dayBefore(endDate, startDate)) {
                // A bill fails only when its end date lies before the person's start date, and the
                // message shows that start date as yyyy-MM-dd.
                result.put(bill.getLong("id"), Tuple.create(Boolean.FALSE, String.format(ResManager.loadKDString(
                        "劳动关系结束日期不能早于入职日期“%1$s”。", "QuitApplyValidateServiceImpl_1", "hr-htm-business"),
                        HRDateTimeUtils.format(startDate, "yyyy-MM-dd"))));
            } else {
                // Empty dates and persons with no current relation pass with a null message.
                result.put(bill.getLong("id"), Tuple.create(Boolean.TRUE, null));
            }
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<Long, Map<String, String>> newPerchgValidate(DynamicObject[] bills) {
        // The LinkedHashSet drops repeated persons but keeps first-seen order, so each person is
        // sent once.
        List<Long> personIds = new ArrayList<>(new LinkedHashSet<>(Arrays.stream(bills)
                .map(bill -> bill.getLong("person.id")).collect(Collectors.toList())));
        List<Long> billIds = Arrays.stream(bills).map(bill -> bill.getLong("id")).collect(Collectors.toList());
        Map<Long, Map<String, String>> result = new HashMap<>(personIds.size());
        // Each person gets an empty map first, so a person with no change in progress maps to an
        // empty map rather than being missing.
        personIds.forEach(personId -> result.put(personId, new HashMap<>(2)));
        // 该人员其他进行中的人事变动（本批单据自身的除外）
        List<Map<String, Object>> changes = (List<Map<String, Object>>) HRMServiceHelper.invokeHRService("hpfs",
                "IHPFSPersonChgService", "listChangesInProgress", new Object[]{personIds, BILL_ENTITY, billIds});
        for (Map<String, Object> change : changes) {
            // Only a blocking value equal to TRUE gives the error status; false, null or any other
            // value gives warning.
            String status = Boolean.TRUE.equals(change.get("blocking"))
                    ? PerChgStatusEnum.ERROR.getStatus() : PerChgStatusEnum.WARNING.getStatus();
            String name = String.valueOf(change.get("businessname"));
            // Names under one status are joined by "、", and a name already in the list is not
            // added again. For example, X, then X, then Y gives "X、Y".
            result.get((Long) change.get("person_id")).merge(status, name,
                    (names, added) -> Arrays.asList(names.split("、")).contains(added) ? names : names + "、" + added);
        }
        return result;
    }

    /** 人员的当前雇佣关系 */
    private DynamicObject[] currentRelations(Collection<Long> personIds) {
        // Only current-version relations are read, and the laborrelstatus reference supplies the
        // isincumbent flag used above.
        return new HRBaseServiceHelper("hrpi_empentrel").query("person,startdate,laborrelstatus", new QFilter[]{
                new QFilter("person", "in", personIds), new QFilter("iscurrentversion", "=", Boolean.TRUE)});
    }
}
