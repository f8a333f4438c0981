/*
 * Deprecated revoke-submit validator. Its validate method adds no errors, so every application
 * passes.
 */
package kd.hr.htm.opplugin.validate;

import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 离职申请 撤销提交 校验
 */
@Deprecated
public class QuitApplyRevokeValidator extends AbstractValidator {
    private static final Log LOGGER = LogFactory.getLog(QuitApplyRevokeValidator.class);

    @Override
    public void validate() {
    }
}
