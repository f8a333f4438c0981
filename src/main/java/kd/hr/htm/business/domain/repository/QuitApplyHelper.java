/*
 * Repository of the quit bills (htm_quitapplybasebill): adds the common quit fields to a load,
 * saves bills, queries by id or filter or through the form of an apply type, and finds the bills
 * of employment files that are still in the quit process (quit status not terminated).
 */
package kd.hr.htm.business.domain.repository;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.common.enums.QuitApplyTypeEnum;
import kd.hr.htm.common.enums.QuitStatusEnum;

/**
 * 离职申请单仓储：读写 htm_quitapplybasebill
 */
public class QuitApplyHelper {

    private static final String ENTITY = "htm_quitapplybasebill";

    /** 每个离职操作都要读的字段 */
    private static final List<String> COMMON_FIELDS = Arrays.asList(
            "id", "billno", "billstatus", "auditstatus", "quitstatus", "applytype", "person", "ermanfile", "name");

    /** 判断人员是否已在离职流程中时读取的字段 */
    private static final String EXIST_BILL_FIELDS = "id,ermanfile,name,billno,creator";

    private static final QuitApplyHelper INSTANCE = new QuitApplyHelper();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(ENTITY);

    private QuitApplyHelper() {
    }

    public static QuitApplyHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 加载数据包时加入离职操作的公共字段
     */
    public void addCommonPropField(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        for (String field : COMMON_FIELDS) {
            if (!fieldKeys.contains(field)) {
                fieldKeys.add(field);
            }
        }
    }

    /**
     * 保存单据（按 id 合并已加载的字段）
     */
    public void update(DynamicObject[] bills) {
        serviceHelper.update(bills);
    }

    public DynamicObject[] query(String fields, List<Long> ids) {
        return query(fields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return serviceHelper.query(fields, filters);
    }

    public DynamicObject queryOne(String fields, long id) {
        return serviceHelper.queryOne(fields, Long.valueOf(id));
    }

    /**
     * 按申请类型对应的表单加载单据，所得对象的类型即该表单；未知类型按 HR 申请表单加载
     */
    public DynamicObject[] queryOfApply(String fields, List<Long> ids, String applyType) {
        QuitApplyTypeEnum type = QuitApplyTypeEnum.of(applyType);
        String formId = (type == null ? QuitApplyTypeEnum.APPLY : type).getFormId();
        return new HRBaseServiceHelper(formId).query(fields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * 这些任职档案仍在离职流程中（未终止）的单据
     */
    public DynamicObject[] getExistBillsNew(List<Long> ermanfileIds) {
        return query(EXIST_BILL_FIELDS, new QFilter[]{new QFilter("ermanfile", "in", ermanfileIds),
                new QFilter("quitstatus", "!=", QuitStatusEnum.TERMINATED.getStatus())});
    }

    /**
     * 该任职档案仍在离职流程中、且不是 billId 本身的第一张单据，没有时返回 null
     */
    public DynamicObject getEmpBillNew(long ermanfileId, long billId) {
        DynamicObject[] bills = query(EXIST_BILL_FIELDS, new QFilter[]{new QFilter("ermanfile", "=", ermanfileId),
                new QFilter("quitstatus", "!=", QuitStatusEnum.TERMINATED.getStatus()),
                new QFilter("id", "!=", billId)});
        return bills.length == 0 ? null : bills[0];
    }
}
