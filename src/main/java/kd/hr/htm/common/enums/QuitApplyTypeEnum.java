/*
 * Quit apply types (HR, quick, employee) with the stored value of applytype and the form of each
 * type; of() finds a type by stored value and returns null for an unknown one.
 */
package kd.hr.htm.common.enums;

/**
 * 离职申请类型：getName() 为单据字段 applytype 的存储值，getFormId() 为该类型单据的表单
 */
public enum QuitApplyTypeEnum {
    /** HR申请 */
    APPLY("1", "htm_quitapply"),
    /** 快速离职 */
    QUICK("2", "htm_quitapplyfast"),
    /** 员工申请 */
    EMP("3", "htm_quitapplyemp");

    private final String name;
    private final String formId;

    QuitApplyTypeEnum(String name, String formId) {
        this.name = name;
        this.formId = formId;
    }

    public String getName() {
        return name;
    }

    public String getFormId() {
        return formId;
    }

    /**
     * 按存储值取申请类型，未知值返回 null
     */
    public static QuitApplyTypeEnum of(String name) {
        for (QuitApplyTypeEnum type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return null;
    }
}
