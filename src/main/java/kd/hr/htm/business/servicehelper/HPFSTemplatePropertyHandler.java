/*
 * Person-change template helpers: isNewTemplate asks the hpfs service whether the new template is
 * on. setPerChgInfo makes the bills' changes effective, fills b_ermanfile and b_effectivedate from
 * the answer, and throws KDBizException for a bill whose change failed.
 */
package kd.hr.htm.business.servicehelper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.htm.business.mq.sender.PerChgSend;

/**
 * 人事变动模板相关属性处理
 */
public class HPFSTemplatePropertyHandler {

    private static final String BILL_ENTITY = "htm_quitapplybasebill";

    private HPFSTemplatePropertyHandler() {
    }

    /**
     * 人事变动服务是否启用新变动操作模板
     */
    public static boolean isNewTemplate() {
        return Boolean.TRUE.equals(HRMServiceHelper.invokeHRService("hpfs", "IHPFSPersonChgService",
                "isNewTemplate", new Object[0]));
    }

    /**
     * 生效重试：请 hpfs 使已记录的变动生效，并按其记录填写单据的变动信息（b_ermanfile, b_effectivedate）
     */
    public static void setPerChgInfo(DynamicObject[] bills) {
        Map<Long, Map<String, Object>> results = PerChgSend.effect(bills, BILL_ENTITY);
        for (DynamicObject bill : bills) {
            Map<String, Object> result = results.get(bill.getLong("id"));
            if (result == null) {
                continue;
            }
            if (!Boolean.TRUE.equals(result.get("success"))) {
                throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”人事变动生效失败：%2$s",
                        "HPFSTemplatePropertyHandler_0", "hr-htm-business"), bill.getString("name"), result.get("msg")));
            }
            bill.set("b_ermanfile", result.get("ermanfile_id"));
            bill.set("b_effectivedate", result.get("effectivedate"));
        }
    }
}
