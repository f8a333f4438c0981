/*
 * Stored values of the bill field certificationstatus: pending ("1") and terminated ("3").
 */
package kd.hr.htm.common.enums;

/**
 * 离职业务状态（单据字段 certificationstatus 的存储值）
 */
public enum QuitCertificationStatusEnum {
    /** 待离职 */
    PENDING("1"),
    /** 已终止 */
    TERMINATED("3");

    private final String status;

    QuitCertificationStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
