/*
 * Compares the bills' phone (bphone) and email (bemail), or the given contact fields instead, with
 * the person contact records (hrpi_percontact). A bill gets the names of the fields whose value
 * belongs to another person who is still incumbent, joined by "、".
 */
package kd.hr.htm.business.application.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.application.IHtmToHrcsAppService;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;

/**
 * 单据个人信息（bphone、bemail）与其他在职人员的联系信息（hrpi_percontact）比对
 */
public class HtmToHrcsAppServiceImpl implements IHtmToHrcsAppService {

    /** 联系信息字段 -> 单据字段 */
    private static final Map<String, String> BILL_FIELDS = new LinkedHashMap<>(2);

    static {
        // Keys are contact fields of hrpi_percontact and values are the bill fields that hold the
        // same data. Insertion order fixes the order of names in the joined text, phone before
        // email.
        BILL_FIELDS.put("phone", "bphone");
        BILL_FIELDS.put("peremail", "bemail");
    }

    @Override
    public Map<Long, String> checkAndTipByPersonFields(List<DynamicObject> bills, List<String> fieldKeys) {
        // A null fieldKeys falls back to phone and peremail. Any other key is read from the bill
        // under the same name, because getOrDefault returns the key itself.
        List<String> keys = fieldKeys == null ? new ArrayList<>(BILL_FIELDS.keySet()) : fieldKeys;
        Map<Long, String> result = new HashMap<>(bills.size());
        if (bills.isEmpty() || keys.isEmpty()) {
            return result;
        }
        // 各字段上，单据的值 -> 拥有该值的人员
        Map<String, Map<String, Set<Long>>> personsByValue = new HashMap<>(keys.size());
        // Persons from every field are gathered here so that the incumbent check runs once for all
        // of them, not once per field.
        Set<Long> contactPersons = new HashSet<>(16);
        for (String key : keys) {
            Set<String> values = new HashSet<>(bills.size());
            for (DynamicObject bill : bills) {
                String value = bill.getString(BILL_FIELDS.getOrDefault(key, key));
                if (HRStringUtils.isNotEmpty(value)) {
                    values.add(value);
                }
            }
            Map<String, Set<Long>> persons = new HashMap<>(values.size());
            // The per-field map is stored before the empty check, so the lookup in the second loop
            // always finds a map for each key.
            personsByValue.put(key, persons);
            if (values.isEmpty()) {
                continue;
            }
            // There is one query per key, limited to the distinct non-empty values the bills
            // carry.
            DynamicObject[] contacts = new HRBaseServiceHelper("hrpi_percontact").query("person," + key,
                new QFilter[] {new QFilter(key, "in", values)});
            for (DynamicObject contact : contacts) {
                long personId = contact.getLong("person");
                persons.computeIfAbsent(contact.getString(key), k -> new HashSet<>(2)).add(personId);
                contactPersons.add(personId);
            }
        }
        // Every id in contactPersons is a key of this map, because isIncumbentEmployee seeds each
        // id with FALSE, so the unboxing below never meets null.
        Map<Long, Boolean> incumbents = IQuitApplyValidateService.getInstance()
            .isIncumbentEmployee(new ArrayList<>(contactPersons));
        for (DynamicObject bill : bills) {
            long personId = bill.getLong("person");
            List<String> names = new ArrayList<>(keys.size());
            for (String key : keys) {
                Set<Long> persons = personsByValue.get(key).get(bill.getString(BILL_FIELDS.getOrDefault(key, key)));
                if (persons == null) {
                    continue;
                }
                for (Long other : persons) {
                    // A value counts only when someone other than the bill's own person holds it
                    // and that person is incumbent. For example, a bill for person 1 whose phone
                    // is also recorded for incumbent person 2 gets the phone name, while a phone
                    // found only on person 1 adds nothing. The break adds each field name once,
                    // however many others share the value.
                    if (other != personId && incumbents.get(other)) {
                        names.add(getFieldName(key));
                        break;
                    }
                }
            }
            if (!names.isEmpty()) {
                result.put(bill.getLong("id"), String.join("、", names));
            }
        }
        return result;
    }

    /**
     * Keys other than phone and peremail are shown by their raw key.
     */
    private String getFieldName(String key) {
        switch (key) {
            case "phone":
                return ResManager.loadKDString("手机号码", "HtmToHrcsAppServiceImpl_0", "hr-htm-business");
            case "peremail":
                return ResManager.loadKDString("个人邮箱", "HtmToHrcsAppServiceImpl_1", "hr-htm-business");
            default:
                return key;
        }
    }
}
