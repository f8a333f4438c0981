/*
 * Kinds of person-change events sent for quit bills: submit, modifyeffect and termination.
 */
package kd.hr.htm.common.enums;

/**
 * 发送给人事变动的离职单事件类型
 */
public enum PerChgEnum {
    /** 提交 */
    SUBMIT("submit"),
    /** 修改生效 */
    MODIFYEFFECT("modifyeffect"),
    /** 终止 */
    TERMINATION("termination");

    private final String value;

    PerChgEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
