/*
 * Deprecated confirm-quit validator whose validate adds no error for any entity.
 */
package kd.hr.htm.opplugin.validate;

import kd.bos.entity.validate.AbstractValidator;

/**
 * @description: 离职办理确认离职校验器
 */
@Deprecated
public class QuitHandleConfirmQuitValidator extends AbstractValidator {
    @Override
    public void validate() {
    }
}
