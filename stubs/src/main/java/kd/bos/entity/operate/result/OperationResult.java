/* Stand-in for the host platform: the outcome of an operation - success, messages per bill and overall. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作结果：是否成功、总体信息、每张单据的信息（级别、文本）、通过的单据主键
 */
public class OperationResult {
    private boolean success = true;
    private String message;
    private final List<OperateInfo> messages = new ArrayList<>();
    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** 总体信息（操作中断的原因），没有时为 null */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** 各单据的校验信息 */
    public List<OperateInfo> getMessages() {
        return messages;
    }

    /** 完成操作的单据主键 */
    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /** 一张单据的一条信息 */
    public static class OperateInfo {
        private final Object pkValue;
        private final int dataEntityIndex;
        private final String level;
        private final String message;

        public OperateInfo(Object pkValue, int dataEntityIndex, String level, String message) {
            this.pkValue = pkValue;
            this.dataEntityIndex = dataEntityIndex;
            this.level = level;
            this.message = message;
        }

        public Object getPkValue() {
            return pkValue;
        }

        /** 单据在交给操作的单据数组中的位置 */
        public int getDataEntityIndex() {
            return dataEntityIndex;
        }

        /** fatal、error 或 warning */
        public String getLevel() {
            return level;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "[" + level + "] " + pkValue + ": " + message;
        }
    }
}
