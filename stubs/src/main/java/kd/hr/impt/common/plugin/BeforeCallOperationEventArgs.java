/* Stand-in for the host platform (HR import engine): the bills about to be saved and the options of the save. */
package kd.hr.impt.common.plugin;

import java.util.List;
import java.util.Map;

import kd.hr.impt.common.dto.ImportBillData;

public class BeforeCallOperationEventArgs {
    private final List<ImportBillData> importBillDatas;
    private final Object dynamicObjects;
    private final Map<String, Object> operateOptions;

    public BeforeCallOperationEventArgs(List<ImportBillData> importBillDatas, Object dynamicObjects,
                                        Map<String, Object> operateOptions) {
        this.importBillDatas = importBillDatas;
        this.dynamicObjects = dynamicObjects;
        this.operateOptions = operateOptions;
    }

    public List<ImportBillData> getImportBillDatas() {
        return importBillDatas;
    }

    /** DynamicObject[]，与 getImportBillDatas() 一一对应 */
    public Object getDynamicObjects() {
        return dynamicObjects;
    }

    /** 实体标识 -> OperateOption */
    public Map<String, Object> getOperateOptions() {
        return operateOptions;
    }
}
