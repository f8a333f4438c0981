/* Stand-in for the host platform: the licence server. It ALWAYS refuses - no setting, date or class passes it. */
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

public class HRCertCommonHelper {
    /** 许可校验：始终拒绝 */
    public static Map<String, String> updateUsedCertCount(String appId, String entity, int count) {
        Map<String, String> result = new HashMap<>(2);
        result.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        result.put("message", "许可校验未通过：当前环境没有可用的许可，无法执行该操作。");
        return result;
    }
}
