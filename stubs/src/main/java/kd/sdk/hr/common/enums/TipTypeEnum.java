/* Stand-in for the host platform SDK: the kinds of tip of a check result. */
package kd.sdk.hr.common.enums;

public enum TipTypeEnum {
    WARNING("warning");

    private final String name;

    TipTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
