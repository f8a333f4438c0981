/* Stand-in for the host platform SDK: extension point for the shared-service tasks of quit bills. */
package kd.sdk.hr.htm.business.handle;

import java.util.List;

public interface IShareTaskService {
    void dealShareTask(String action, String text, List<Long> billIds);
}
