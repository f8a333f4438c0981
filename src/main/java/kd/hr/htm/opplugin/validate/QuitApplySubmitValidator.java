/*
 * Deprecated submit validator; validate is empty, so it never adds an error to any entity during
 * submission.
 */
package kd.hr.htm.opplugin.validate;

import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @description: 离职申请单-提交校验器
 */
@Deprecated
public class QuitApplySubmitValidator extends AbstractValidator {
    private static final Log LOGGER = LogFactory.getLog(QuitApplySubmitValidator.class);
    @Override
    public void validate() {
    }


}
