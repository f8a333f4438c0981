/*
 * Deprecated validator whose validate adds no message for any entity.
 */
package kd.hr.htm.opplugin.validate;

import kd.bos.entity.validate.AbstractValidator;

@Deprecated
public class QuitApplySubmitEffectValidator extends AbstractValidator {
    @Override
    public void validate() {
    }
}
