/*
 * Deprecated termination validator whose validate adds no error for any entity.
 */
package kd.hr.htm.opplugin.validate;

import kd.bos.entity.validate.AbstractValidator;

/**
 * @description: 离职申请单-终止校验器
 */
@Deprecated
public class QuitApplyTerminationValidator extends AbstractValidator {
    @Override
    public void validate() {
    }
}
