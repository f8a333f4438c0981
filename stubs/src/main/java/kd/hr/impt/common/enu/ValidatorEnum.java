/* Stand-in for the host platform (HR import engine): the validator slots a plug-in may fill. */
package kd.hr.impt.common.enu;

public enum ValidatorEnum {
    CUSTOM_VALIDATOR
}
