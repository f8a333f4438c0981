/*
 * Blocks termination of a quit application that is already confirmed. validate takes each
 * entity, reloads its stored record by id through QuitApplyHelper, and adds a fatal error when
 * isconfirmed equals the CONFIRMED status.
 */
package kd.hr.htm.opplugin.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.common.enums.IsConfirmedEnum;

/**
 * @description: 离职申请单-终止校验器
 */
@Deprecated
public class TerminationValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            terminationValidate(dataEntity);
        }
    }

    private void terminationValidate(ExtendedDataEntity dataEntity) {
        // The confirmation flag is read from the stored record by id, not from the entity passed
        // in.
        DynamicObject quitApply = QuitApplyHelper.getInstance().
                queryOne("quitstatus,auditstatus,billstatus,isconfirmed", dataEntity.getDataEntity().getLong("id"));
        // 已确认离职的单据不能终止
        if (IsConfirmedEnum.CONFIRMED.getStatus().equals(quitApply.getString("isconfirmed"))){
            addFatalErrorMessage(dataEntity, ResManager.loadKDString("已确认离职，无法进行“终止”操作。",
                    "QuitApplyTerminationValidator_3",
                    "hr-htm-opplugin"));
        }
    }
}
