/* Stand-in for the HR message service: keeps each message sent ("hrcs_message": template, receiver, bills,
 * billnos, sendtime) in the store. */
package standin.hr.hrcs;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Journal;

public class IHRCSMsgService {

    /** One message of the template to the user about the bills. */
    public Long sendMessage(String templateKey, Long userId, List<Long> billIds, String billNos) {
        HRBaseServiceHelper messages = new HRBaseServiceHelper("hrcs_message");
        DynamicObject message = messages.generateEmptyDynamicObject();
        message.set("template", templateKey);
        message.set("receiver", userId);
        message.set("bills", billIds.toString());
        message.set("billnos", billNos);
        message.set("sendtime", new Date());
        Long id = (Long) messages.save(new DynamicObject[] {message})[0];
        DynamicObject user = new HRBaseServiceHelper("bos_user").queryOne("name", userId);
        Journal.record("messages", templateKey + " to user " + userId + (user == null ? "" : " " + user.getString("name"))
            + " about " + billNos);
        return id;
    }
}
