/*
 * Validates imported resignation-application rows after the import's own checks (AFTER role).
 * Every distinct change-action (affaction) number is first resolved in one call to the hpfs
 * person-change service. Rows are then dropped, by removing them from rowdatas and writing a row
 * log, when that lookup failed, when their action is unknown, or when their apply type is the
 * employee type. Surviving rows get defaults filled in. They are grouped into normal and quick
 * applications, and each group gets a batch of bill numbers from its code rule.
 */
package kd.hr.htm.opplugin.validate;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.servicehelper.HPFSTemplatePropertyHandler;
import kd.hr.htm.common.enums.QuitApplyTypeEnum;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/**
 * 离职申请导入新校验器
 */
public class NewQuitApplyImportValidator extends AbstractValidateHandler {
    private static final Log LOGGER = LogFactory.getLog(NewQuitApplyImportValidator.class);

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.AFTER;
    }

    @Override
    public void validate(List<ImportBillData> rowdatas, ImportLog logger) {
        LOGGER.info("###QuitApplyImportOp.save, data size is : [{}]", rowdatas.size());
        if (CollectionUtils.isEmpty(rowdatas)) {
            return;
        }
        // All rows are assumed to share the first row's main entity id, which is used as the JSON
        // key for each row's bill data.
        String mainEntityId = rowdatas.get(0).getMainEntityId();
        // The change action is matched by its number. The same attribute is sent as the lookup
        // sign and used to read keys from the result.
        String imptAttr = "number";
        Map<String, Object> result = getResult(rowdatas, mainEntityId, imptAttr);
        LOGGER.info("QuitApplyImportOp.save query affaction end,result:{}", result);
        // The lookup succeeds or fails as a whole. On failure every row is logged with the
        // service's errorMsg and removed.
        Boolean isAffactionSuccess = (Boolean) result.get("success");
        List<ImportBillData> quitApply = new ArrayList<>(rowdatas.size());
        List<ImportBillData> fastQuitApply = new ArrayList<>(rowdatas.size());
        // This maps each apply-type display name to its stored value. An unmatched cell gives a
        // null applyType, which matches no type: such a row passes validation but is put in
        // neither group and gets no bill number.
        Map<String, String> comboMap = getApplyTypeComboValueKey(mainEntityId);
        String errorMsg = (String) result.get("errorMsg");
        Iterator<ImportBillData> it = rowdatas.iterator();
        while (it.hasNext()) {
            ImportBillData importBillData = it.next();
            if (!isAffactionSuccess) {
                logger.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(), errorMsg);
                it.remove();
                continue;
            }
            String applyType = comboMap.get(importBillData.getData().getJSONObject(mainEntityId).getString("applytype"));
            // The data entry maps affaction numbers to the resolved change actions. It is only
            // read for rows that actually carry an affaction.
            if (Boolean.FALSE.equals(validateImportBillData(importBillData, mainEntityId, imptAttr, logger, (Map<String, DynamicObject>) result.get("data"), applyType))) {
                it.remove();
                continue;
            }
            if (QuitApplyTypeEnum.APPLY.getName().equals(applyType)) {
                quitApply.add(importBillData);
            }
            if (QuitApplyTypeEnum.QUICK.getName().equals(applyType)) {
                fastQuitApply.add(importBillData);
            }

        }
        // Normal and quick applications take numbers from different code rules: htm_quitapply and
        // htm_quitapplyfast.
        generateBillNo(quitApply, mainEntityId, "htm_quitapply");
        generateBillNo(fastQuitApply, mainEntityId, "htm_quitapplyfast");
    }

    /**
     * 变动操作：号码
     *
     * @param rowDatas
     * @param mainEntityId
     * @param imptAttr
     * @return
     */
    private Map<String, Object> getResult(List<ImportBillData> rowDatas, String mainEntityId, String imptAttr) {
        // The set removes duplicates, so ten rows sharing one number send a single value to the
        // service.
        Set<String> affactionKeySet = new HashSet<>(10);
        for (ImportBillData rowData : rowDatas) {
            JSONObject dataJson = (JSONObject) rowData.getData().get(mainEntityId);
            JSONObject affactionJson = dataJson.getJSONObject("affaction");
            if (!HRObjectUtils.isEmpty(affactionJson)) {
                affactionKeySet.add(affactionJson.getString(imptAttr));
            }
        }
        // If no row has an affaction, no service call is made and success is reported with no data
        // map. validateImportBillData returns early for such rows, so the missing map is never
        // read.
        if (CollectionUtils.isEmpty(affactionKeySet)) {
            Map<String, Object> result = new HashMap<>(2);
            result.put("success", Boolean.TRUE);
            return result;
        }

        // The request carries the match attribute, the numbers and whether the new change-action
        // template is active.
        Map<String, Object> requestMap = new HashMap<>(16);
        requestMap.put("sign", imptAttr);
        requestMap.put("values", affactionKeySet);
        requestMap.put("isNewChgAction", HPFSTemplatePropertyHandler.isNewTemplate());
        // The returned map is read for success, errorMsg and data, the last keyed by affaction
        // number.
        return (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs", "IHPFSPersonChgService",
                "getChgActionByNumberOrName", new Object[]{requestMap});
    }

    /**
     * Returns false after logging the row when its change action is not found or its type is the
     * employee type. Defaults are written into the row's JSON before the type check, so they are
     * set even on rows that are later rejected.
     */
    private boolean validateImportBillData(ImportBillData importBillData, String mainEntityId, String imptattr, ImportLog logger, Map<String, DynamicObject> affactionMap, String applyType) {
        JSONObject jsonData = (JSONObject) importBillData.getData().get(mainEntityId);
        JSONObject affactionJson = jsonData.getJSONObject("affaction");
        if (HRObjectUtils.isEmpty(affactionJson)) {
            return true;
        }

        DynamicObject realAffaction = affactionMap.get(affactionJson.getString(imptattr));
        if (realAffaction == null) {
            logger.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(),
                    ResManager.loadKDString("变动操作填写有误，请修改。", "QuitApplyImportOp_1", "hr-htm-opplugin"));
            return false;
        }

        String errorMsg = "";
        Date expectQuitDate = jsonData.getDate("expectquitdate");
        Boolean isToBlackList = jsonData.getBoolean("istoblacklist");
        // A quick application without an expected quit date gets the current time.
        if (QuitApplyTypeEnum.QUICK.getName().equals(applyType) && Objects.isNull(expectQuitDate)) {
            jsonData.put("expectquitdate", new Date());
        }
        if (Objects.isNull(jsonData.getBoolean("isviewflow"))) {
            jsonData.put("isviewflow", Boolean.FALSE);
        }

        if (HRObjectUtils.isEmpty(isToBlackList)) {
            //默认不进黑名单
            jsonData.put("istoblacklist", Boolean.FALSE);
        }
        if (QuitApplyTypeEnum.EMP.getName().equals(applyType)) {
            errorMsg = ResManager.loadKDString("暂不支持导入离职申请类型为“员工申请”的数据。", "QuitApplyImportOp_0", "hr-htm-opplugin");
        }
        if (!HRStringUtils.isBlank(errorMsg)) {
            logger.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(), errorMsg);
            return false;
        }

        return true;
    }

    /**
     * One batch call draws exactly as many numbers as there are rows. The i-th number is written
     * into the i-th row's billno. The template object is always built from the htm_quitapply type,
     * while entityId chooses the code rule.
     */
    private void generateBillNo(List<ImportBillData> quitApply, String mainEntityId, String entityId) {
        if (HRCollUtil.isEmpty(quitApply)) {
            return;
        }
        DynamicObject dy = new DynamicObject(MetadataServiceHelper.getDataEntityType("htm_quitapply"));
        String[] numberList = CodeRuleServiceHelper.getBatchNumber(entityId, dy, null, quitApply.size());
        for (int i = 0; i < numberList.length; i++) {
            quitApply.get(i).getData().getJSONObject(mainEntityId).put("billno", numberList[i]);
        }
    }

    /**
     * 获取 申请类型 key
     *
     * @param entityId
     * @return
     */
    private static Map<String, String> getApplyTypeComboValueKey(String entityId) {
        // If the entity has no applytype field, or the field is not a combo, the map is empty and
        // every row's applyType becomes null.
        Map<String, String> items = new HashMap<>(16);
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityId);
        IDataEntityProperty property = dataEntityType.getAllFields().get("applytype");
        if (property instanceof ComboProp) {
            ComboProp comboProp = (ComboProp) property;
            for (ValueMapItem item : comboProp.getComboItems()) {
                items.put(item.getName().getLocaleValue(), item.getValue());
            }
        }
        return items;
    }

}
