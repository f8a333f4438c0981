/*
 * Stored value of the bill field isconfirmed; only CONFIRMED ("1") is defined.
 */
package kd.hr.htm.common.enums;

/**
 * 是否已确认离职（单据字段 isconfirmed 的存储值）
 */
public enum IsConfirmedEnum {
    /** 已确认 */
    CONFIRMED("1");

    private final String status;

    IsConfirmedEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
