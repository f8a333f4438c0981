/* Stand-in for the host platform: the base of a validator; it collects messages per bill for the pipeline. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

/**
 * 校验器基类：validate() 对 getDataEntities() 逐单校验，用 add*Message 报告
 */
public abstract class AbstractValidator {
    public static final String FATAL = "fatal";
    public static final String ERROR = "error";
    public static final String WARNING = "warning";

    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private OperateOption option;
    private ValidateContext validateContext;
    private final List<Message> messages = new ArrayList<>();

    public abstract void validate();

    /** stand-in：由操作管线在校验前调用 */
    public void initialize(ValidateContext validateContext, OperateOption option) {
        this.validateContext = validateContext;
        this.option = option;
    }

    /** stand-in：本次要校验的单据（仍有效的单据） */
    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
        messages.clear();
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        messages.add(new Message(dataEntity, FATAL, message));
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        messages.add(new Message(dataEntity, ERROR, message));
    }

    public void addWarningMessage(ExtendedDataEntity dataEntity, String message) {
        messages.add(new Message(dataEntity, WARNING, message));
    }

    /** stand-in：本次校验报告的信息 */
    public List<Message> getValidateMessages() {
        return messages;
    }

    /** 一条校验信息：单据、级别（fatal/error/warning）、文本 */
    public static class Message {
        public final ExtendedDataEntity dataEntity;
        public final String level;
        public final String text;

        Message(ExtendedDataEntity dataEntity, String level, String text) {
            this.dataEntity = dataEntity;
            this.level = level;
            this.text = text;
        }
    }
}
