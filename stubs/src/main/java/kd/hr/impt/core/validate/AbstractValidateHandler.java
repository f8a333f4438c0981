/* Stand-in for the host platform (HR import engine): a custom row check; it removes the rows it rejects. */
package kd.hr.impt.core.validate;

import java.util.List;

import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;

public abstract class AbstractValidateHandler {
    /** 在引擎自身校验之前还是之后执行 */
    public abstract ValidatorOrderEnum setValidatorRole();

    public abstract void validate(List<ImportBillData> rows, ImportLog logger);
}
