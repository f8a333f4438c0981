/* Stand-in for the host platform SDK: extension point called after quit applications are revoked. */
package kd.sdk.hr.htm.business.apply;

import java.util.List;

public interface IQuitApplyRevokeService {
    void afterApplyRevoke(List<Long> billIds);
}
