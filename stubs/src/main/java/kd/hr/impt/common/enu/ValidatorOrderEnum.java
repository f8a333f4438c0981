/* Stand-in for the host platform (HR import engine): when a custom handler runs - before or after the engine's own checks. */
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
    BEFORE,
    AFTER
}
