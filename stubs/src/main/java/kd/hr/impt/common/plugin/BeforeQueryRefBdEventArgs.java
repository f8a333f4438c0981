/* Stand-in for the host platform (HR import engine): the look-up of a referenced base data, filters changeable. */
package kd.hr.impt.common.plugin;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.dto.ImportBillData;

public class BeforeQueryRefBdEventArgs {
    private final String baseDataName;
    private final String entityId;
    private final List<ImportBillData> billDataList;
    private final boolean importInvoke;
    private QFilter[] filters;

    public BeforeQueryRefBdEventArgs(String baseDataName, String entityId, List<ImportBillData> billDataList,
                                     QFilter[] filters, boolean importInvoke) {
        this.baseDataName = baseDataName;
        this.entityId = entityId;
        this.billDataList = billDataList;
        this.filters = filters;
        this.importInvoke = importInvoke;
    }

    /** 被引用的基础资料实体 */
    public String getBaseDataName() {
        return baseDataName;
    }

    /** 导入的主实体 */
    public String getEntityId() {
        return entityId;
    }

    public List<ImportBillData> getBillDataList() {
        return billDataList;
    }

    /** 导入时为 true；模板中的下拉选择为 false */
    public boolean isImportInvoke() {
        return importInvoke;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }
}
