/*
 * Sends quit messages: each person with a user (bos_user) gets one message of the given template
 * through the message service, carrying that person's bill ids and numbers. Persons without a user
 * are logged and skipped.
 */
package kd.hr.htm.business.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;

/**
 * 离职单消息发送
 */
public class SendMessageUtil {
    /**
     * Logs persons skipped for having no user, together with the template key.
     */
    private static final Log LOGGER = LogFactory.getLog(SendMessageUtil.class);

    private SendMessageUtil() {
    }

    /**
     * 按消息模板给各人员的用户发一条消息，内容为该人员的离职单
     */
    public static void sendMsg(DynamicObject[] bills, List<Long> personIds, String templateKey) {
        // An empty person list sends nothing and skips the user query.
        if (HRCollUtil.isEmpty(personIds)) {
            return;
        }
        // One query fetches the users of all listed persons.
        DynamicObject[] users = new HRBaseServiceHelper("bos_user").query("id,person",
            new QFilter[] {new QFilter("person", "in", personIds)});
        Map<Long, Long> userIdByPerson = new HashMap<>(users.length);
        for (DynamicObject user : users) {
            // If two users point to the same person, the later row overwrites the earlier, so that
            // person's messages go to one user only.
            userIdByPerson.put(user.getLong("person"), user.getLong("id"));
        }
        // Iterates the given person ids, not the users found, so a person listed twice gets two
        // messages.
        for (Long personId : personIds) {
            Long userId = userIdByPerson.get(personId);
            if (userId == null) {
                LOGGER.info("sendMsg: person {} has no user, template {}", personId, templateKey);
                continue;
            }
            List<Long> billIds = new ArrayList<>(1);
            List<String> billNos = new ArrayList<>(1);
            // Each person's bills are found by scanning every bill: person 7 with bills 11 (A) and
            // 12 (B) gets ids [11, 12] and numbers "A,B".
            for (DynamicObject bill : bills) {
                if (personId.equals(bill.getLong("person"))) {
                    billIds.add(bill.getLong("id"));
                    billNos.add(bill.getString("billno"));
                }
            }
            // One message per person, with the bill ids as a list and the bill numbers as one
            // comma-joined string.
            HRMServiceHelper.invokeHRService("hrcs", "IHRCSMsgService", "sendMessage",
                new Object[] {templateKey, userId, billIds, String.join(",", billNos)});
        }
    }
}
