/* Stand-in for the host platform: the answer of a staffing query (the reasons a use of headcount is flagged). */
package kd.hr.hbp.common.model.org.staff;

import java.util.List;

public class StaffQueryOutParam {
    private List<String> reasonList;

    public List<String> getReasonList() {
        return reasonList;
    }

    public void setReasonList(List<String> reasonList) {
        this.reasonList = reasonList;
    }

    @Override
    public String toString() {
        return "StaffQueryOutParam{reasonList=" + reasonList + "}";
    }
}
