/*
 * Levels of a person-change check result: error (blocking) and warning.
 */
package kd.hr.htm.common.enums;

/**
 * 人事变动业务校验结果级别
 */
public enum PerChgStatusEnum {
    /** 阻断 */
    ERROR("error"),
    /** 提示 */
    WARNING("warning");

    private final String status;

    PerChgStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
