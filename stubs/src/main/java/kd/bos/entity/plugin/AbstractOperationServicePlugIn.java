/* Stand-in for the host platform: the base of an operation plug-in, called by OperationServiceHelper. */
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * 操作插件基类：各事件默认不做事
 */
public abstract class AbstractOperationServicePlugIn {
    /** 操作所在单据（表单）的实体类型 */
    protected MainEntityType billEntityType;
    private OperateOption option;

    /** stand-in：由操作管线在创建插件后调用 */
    public void initialize(MainEntityType billEntityType, OperateOption option) {
        this.billEntityType = billEntityType;
        this.option = option;
    }

    public OperateOption getOption() {
        return option;
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}
