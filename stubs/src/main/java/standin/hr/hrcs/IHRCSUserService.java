/* Stand-in for the platform's user-account service: enables the users (bos_user.enable) of persons. */
package standin.hr.hrcs;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Journal;

public class IHRCSUserService {

    /** Enables the disabled accounts of these persons; returns the ids of the users enabled. */
    public List<Long> enableUsersByPersonIds(List<Long> personIds) {
        HRBaseServiceHelper users = new HRBaseServiceHelper("bos_user");
        DynamicObject[] found = users.query("id,name,person,enable", new QFilter[] {new QFilter("person", "in", personIds)});
        List<Long> enabled = new ArrayList<>(found.length);
        for (DynamicObject user : found) {
            if (!user.getBoolean("enable")) {
                user.set("enable", Boolean.TRUE);
                users.update(new DynamicObject[] {user});
                enabled.add(user.getLong("id"));
                Journal.record("accounts", "user " + user.getLong("id") + " " + user.getString("name") + " of person "
                    + user.getLong("person") + " enabled");
            }
        }
        return enabled;
    }
}
