/* Stand-in for the host platform SDK: extension point that may veto revoking quit bills. */
package kd.sdk.hr.htm.business.handle;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.common.entity.ValidResult;

public interface IHandleService {
    /** 单据 id -> 校验结果 */
    Map<Long, ValidResult> extendValidRevokes(DynamicObject[] bills);
}
