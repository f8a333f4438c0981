/* Stand-in for the labor-contract service (hlcm) as a quit data source: records, per person, that the quit
 * was revoked ("hlcm_quitrevoke": bill, billno, person, employee, revoketime) */
package standin.hr.hlcm;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Journal;

public class IHLCMQuitRevokeService {

    /** The quits were revoked. */
    public void quitRevoked(List<Map<String, Object>> revokes) {
        HRBaseServiceHelper records = new HRBaseServiceHelper("hlcm_quitrevoke");
        for (Map<String, Object> revoke : revokes) {
            DynamicObject record = records.generateEmptyDynamicObject();
            record.set("bill", revoke.get("billid"));
            record.set("billno", revoke.get("billno"));
            record.set("person", revoke.get("person"));
            record.set("employee", revoke.get("employee"));
            record.set("revoketime", new Date());
            records.save(new DynamicObject[] {record});
            Journal.record("datasource", "hlcm: quit " + revoke.get("billno") + " of person " + revoke.get("person")
                + " revoked, recorded");
        }
    }
}
