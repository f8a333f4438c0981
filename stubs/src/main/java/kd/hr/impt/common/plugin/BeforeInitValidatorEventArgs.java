/* Stand-in for the host platform (HR import engine): the validators a plug-in installs. */
package kd.hr.impt.common.plugin;

import java.util.EnumMap;
import java.util.Map;

import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

public class BeforeInitValidatorEventArgs {
    private final Map<ValidatorEnum, AbstractValidateHandler> validators = new EnumMap<>(ValidatorEnum.class);

    public void setValidator(ValidatorEnum slot, AbstractValidateHandler handler) {
        validators.put(slot, handler);
    }

    /** stand-in：该位置的校验器，没有时为 null */
    public AbstractValidateHandler getValidator(ValidatorEnum slot) {
        return validators.get(slot);
    }
}
