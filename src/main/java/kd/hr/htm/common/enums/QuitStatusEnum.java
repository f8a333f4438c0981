/*
 * Stored values of the bill field quitstatus: pending ("1"), resigned ("2") and terminated ("3").
 */
package kd.hr.htm.common.enums;

/**
 * 离职状态（单据字段 quitstatus 的存储值）
 */
public enum QuitStatusEnum {
    /** 待离职 */
    PENDING("1"),
    /** 已离职 */
    RESIGNED("2"),
    /** 已终止 */
    TERMINATED("3");

    private final String status;

    QuitStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
