/*
 * Yes/no stored value of bill fields such as synresult; only YES ("1") is defined.
 */
package kd.hr.htm.common.enums;

/**
 * 是否（如单据字段 synresult：同步成功）
 */
public enum YesNo {
    /** 是 */
    YES("1");

    private final String value;

    YesNo(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
