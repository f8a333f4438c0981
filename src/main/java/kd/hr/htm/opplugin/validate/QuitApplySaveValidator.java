/*
 * When the option variable "batchimport" is true, fills in imported quit-application rows and
 * rejects rows that cannot be matched; ordinary saves get no checks here. doImportProcesses
 * resolves each row's person number to person and employee records. buildBillDataInfo then
 * batch-loads person info, contacts, primary employment files, card fields, employee attachments
 * and change rules, and copies their values onto each row. beforeSaveValidate then rejects rows
 * that still have no primary file. The step order matters: person.id and employee.id must be set
 * before the batch queries, and ermanfile is set only by buildBillDataInfo. Rejected rows are
 * removed from a working list, and LayeringServiceHelper.removeIds receives both the full array
 * and that pruned list.
 */
package kd.hr.htm.opplugin.validate;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.service.hpfs.IHpfsDataDomainService;
import kd.sdk.hr.common.helper.LayeringServiceHelper;

/**
 * 离职申请单-保存校验器
 *
 * <p>
 *     <strong>功能说明：</strong>
 *
 *     校验流程，如下校验
 *     导入数据时：
 *
 *     1、依据人员编号查询任职经历，补充单据中的人员、员工信息
 *     2、构建单据主要数据信息
 *     3、最后校验人员是否存在生效中的主任职档案
 * </p>
 *
 * @see AbstractValidator
 */
public class QuitApplySaveValidator extends AbstractValidator {

    private static final Log LOGGER = LogFactory.getLog(QuitApplySaveValidator.class);
    // 用工关系类型及对应的离职后用工关系状态
    private static final Long LABORRELTYPE_1010 = 1010L;
    private static final Long LABORRELTYPE_1020 = 1020L;
    private static final Long LABORRELSTATUS_1080 = 1080L;
    private static final Long LABORRELSTATUS_1110 = 1110L;
    // 字段后缀
    private static final String SUFFIX_ID = "_id";

    /**
     * Boolean.parseBoolean returns false for a missing (null) variable, so every non-import save
     * skips all of these steps.
     */
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // A mutable copy is needed because the import steps remove rejected rows from this list
        // while the original array stays whole.
        List<ExtendedDataEntity> dataEntityList = Arrays.stream(dataEntities).collect(Collectors.toList());

        OperateOption option = getOption();
        Map<String,String> variables = option.getVariables();
        if (Boolean.parseBoolean(variables.get("batchimport"))) {
            // 导入校验 填充数据等
            doImportProcesses(dataEntityList);
            // Gets the untouched array and the pruned list, so it can compare which entities the
            // import checks dropped.
            LayeringServiceHelper.removeIds(option, Arrays.asList(dataEntities), dataEntityList);
        }
    }

    private void doImportProcesses(List<ExtendedDataEntity> dataEntityList) {
        //补充人员Id及对应关系Id
        List<String> numberList = dataEntityList.stream()
                .map(i -> i.getDataEntity().getString("ermanfile.number"))
                .filter(j -> HRStringUtils.isNotEmpty(j)).collect(Collectors.toList());

        // One remote call maps person numbers to depemp records; rows with a blank number are left
        // out of the query and later find no match.
        Map<String, Object> dataMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIDepempService", "queryDepEmpIdByEmpNumbers", new Object[]{new ArrayList<>(numberList)});

        // On failure every row gets the service's msg as a fatal error and no row is removed,
        // because nothing further is filled in.
        if (!(Boolean) dataMap.get("success")) {
            dataEntityList.stream().forEach(item ->
                    addFatalErrorMessage(item,
                            MessageFormat.format(
                                    ResManager.loadKDString("获取人员信息失败：{0}",
                                            "QuitApplySaveValidator_7", "hr-htm-opplugin"),
                                    dataMap.get("msg"))));
            return;
        }
        //查询人员信息
        Map<String, DynamicObject> depempMap = (Map<String, DynamicObject>) dataMap.get("data");

        // A null or empty data map is treated as "no match", so every row is then rejected with
        // the no-primary-file message.
        boolean isDepempEmpty = depempMap == null || depempMap.isEmpty();
        int expectedSize = isDepempEmpty ? 0 : depempMap.size();

        List<Long> personIds = Lists.newArrayListWithExpectedSize(expectedSize);
        List<Long> employeeIds = Lists.newArrayListWithExpectedSize(expectedSize);

        Iterator<ExtendedDataEntity> it = dataEntityList.iterator();
        while (it.hasNext()) {
            ExtendedDataEntity importData = it.next();
            DynamicObject dy = importData.getDataEntity();

            String personNumber = dy.getString("ermanfile.number");
            // The ermanfile reference is cleared before the lookup and is reassigned only in
            // buildBillDataInfo, which beforeSaveValidate relies on.
            dy.set("ermanfile", null);

            DynamicObject depemp = isDepempEmpty ? null : depempMap.get(personNumber);

            if (depemp == null) {
                addFatalErrorMessage(importData,
                        ResManager.loadKDString("该人员无生效中的主任职档案。",
                                "QuitApplySaveValidator_6",
                                "hr-htm-opplugin"));
                // Removing through the iterator means the later batch queries and loops see only
                // matched rows.
                it.remove();
                continue;
            }
            // The ids are collected only as query keys and are not tied to row positions; two rows
            // for the same person add the id twice.
            Long personId = depemp.getLong("person.id");
            dy.set("person", depemp.get("person"));
            personIds.add(personId);

            Long employeeId = depemp.getLong("employee.id");
            employeeIds.add(employeeId);
            dy.set("employee", depemp.get("employee"));
        }

        // Must run after the loop above has set person and employee, because it reads person.id
        // and employee.id from each row.
        this.buildBillDataInfo(dataEntityList, personIds, employeeIds);

        beforeSaveValidate(dataEntityList);
    }

    /**
     * 补充校验
     */
    private void beforeSaveValidate(List<ExtendedDataEntity> dataEntityList) {
        // Rows whose person had no primary file in buildBillDataInfo still hold a null ermanfile
        // here and are rejected and removed.
        Iterator<ExtendedDataEntity> it = dataEntityList.iterator();
        while (it.hasNext()) {
            ExtendedDataEntity next = it.next();
            DynamicObject quitApply = next.getDataEntity();
            if (quitApply.get("ermanfile") == null) {
                addFatalErrorMessage(next,
                        ResManager.loadKDString("该人员无生效中的主任职档案。",
                                "QuitApplySaveValidator_6",
                                "hr-htm-opplugin"));
                it.remove();
            }
        }
    }

    /**
     * 批量查询数据组装离职申请单
     */
    private void buildBillDataInfo(List<ExtendedDataEntity> dataEntityList,
                                    List<Long> personIds, List<Long> employeeIds) {
        // All rows may already have been removed; returning here avoids every remote call.
        if (HRCollUtil.isEmpty(dataEntityList)){
            return;
        }

        // 批量查询人员信息表数据
        List<Map<String, Object>> listPersonInfos = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIPersonService", "listPersonInfos", new Object[]{personIds});
        // Grouped by person_id; each row later reads only the first record in its group.
        Map<Long, List<Map<String, Object>>> personInfoMap =
                listPersonInfos.stream().collect(Collectors.groupingBy(i -> Long.parseLong(i.get("person_id").toString())));

        List<Map<String, Object>> percontactList = (List<Map<String, Object>>)HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIPersonService", "listBatchPersonAttachs", new Object[]{personIds, null, "hrpi_percontact"});
        Map<Long, List<Map<String, Object>>> percontactListMap =
                percontactList.stream().collect(Collectors.groupingBy(i -> Long.parseLong(i.get("person_id").toString())));

        //  批量查询主任职数据
        Map<Long, DynamicObject> primaryErManFileMap = (Map<Long, DynamicObject>)HRMServiceHelper.invokeHRService("hspm", "IHSPMService",
                "listPrimaryErmanFile", new Object[]{personIds});

        // 批量查询主任职信息
        List<Long> ermanFileIds = primaryErManFileMap.values().stream()
                .map(dynamicObject -> dynamicObject.getLong("id"))
                .collect(Collectors.toList());
        // Card fields are looked up by primary-file id, which the row loop reads from the
        // ermanfile it assigned.
        List<Map<String, Object>> ermanFileList =
                (List<Map<String, Object>>)HRMServiceHelper.invokeHRService("hspm", "IHSPMService",
                        "getCardFields", new Object[]{ermanFileIds});
        Map<Long, List<Map<String, Object>>> ermanFileListMap =
                ermanFileList.stream().collect(Collectors.groupingBy(i -> Long.parseLong(i.get("id").toString())));

        // 批量查询常驻地数据
        Map<Long, Map<String, Object>> baselocationMap =
                listBatchEmployeeAttachs(employeeIds, "hrpi_baselocation");

        // 批量查询任职信息数据
        Map<Long, Map<String, Object>> empjobrelMap =
                listBatchEmployeeAttachs(employeeIds, "hrpi_empjobrel");

        // 批量查询雇佣关系数据
        Map<Long, Map<String, Object>> empentrelMap =
                listBatchEmployeeAttachs(employeeIds, "hrpi_empentrel");

        // 缓存管理范围数据
        Map<Long, Map<String, Object>> cmpempCacheMap = new HashMap<>(16);

        // 查询变动操作对应的变动规则
        List<Long> collectIds = dataEntityList.stream()
                .map(entity -> entity.getDataEntity().getLong("affaction.id")).collect(Collectors.toList());
        // The rules are keyed by affaction id and then by field key;
        // validateLaborrelStatusByAffaction reads the "laborrelstatus" entry.
        Map<Long, Map<String, DynamicObjectCollection>> newChgRuleByActionIds = IHpfsDataDomainService.getInstance()
                .getNewChgRuleByActionIds(collectIds);


        Iterator<ExtendedDataEntity> it = dataEntityList.iterator();
        while (it.hasNext()) {
            ExtendedDataEntity item = it.next();
            DynamicObject dy = item.getDataEntity();
            long personId = dy.getLong("person.id");
            // A missing primary file leaves ermanfile null and skips all filling, so
            // beforeSaveValidate rejects the row afterwards.
            DynamicObject ermanFile = primaryErManFileMap.get(personId);
            dy.set("ermanfile", ermanFile);
            if (ermanFile == null) {
                continue;
            }
            Long employeeId = dy.getLong("employee.id");
            // 字段赋值处理
            dy.set("name", ermanFile.get("person.name"));
            dy.set("personnumber", ermanFile.get("person.number"));
            dy.set("headsculpture", ermanFile.get("person.headsculpture"));
            // The barcode field simply takes the bill number.
            dy.set("barcode", dy.getString("billno"));
            // 人员信息表
            Map<String, Object> personInfo = personInfoMap.containsKey(personId) ? personInfoMap.get(personId).get(0) : new HashMap<>(16);
            setPersonInfo(dy,personInfo);
            // 管理范围
            Long cmpempId = (Long) personInfo.get("cmpemp" + SUFFIX_ID);
            Map<String, Object> cmpempInfo = cmpempCacheMap.get(cmpempId);
            if (HRMapUtils.isEmpty(cmpempInfo)) {
                List<Map<String, Object>> cmpempList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                        "hrpi", "IHRPIPersonSyncService", "listFieldsInfo", new Object[]{
                                "managingscope", "hrpi_cmpemp", personInfo.get("cmpemp" + SUFFIX_ID), null, null});
                if (HRCollUtil.isNotEmpty(cmpempList)) {
                    cmpempInfo = cmpempList.get(0);
                    cmpempCacheMap.put(cmpempId, cmpempList.get(0));
                }
            }
            // The row's managescope_id is overwritten only when the fetched managingscope_id is
            // non-null; otherwise the imported value stays.
            setFieldValueIfNotEmpty(cmpempInfo, dy, "managescope" + SUFFIX_ID, "managingscope" + SUFFIX_ID);
            // 任职信息表
            setFieldValueIfNotEmpty(empjobrelMap.get(employeeId), dy, "joblevel" + SUFFIX_ID, "joblevel" + SUFFIX_ID);
            // 常驻地表
            setFieldValueIfNotEmpty(baselocationMap.get(employeeId), dy, "baselocation" + SUFFIX_ID, "location" + SUFFIX_ID);
            // 雇佣关系信息
           String result = setEmpEntrelInfoNew(dy, empentrelMap.get(employeeId), newChgRuleByActionIds);

           // A labor-status message flags the row as fatal but, unlike the org check below, leaves
           // it in the list, so later fields are still filled.
           if (HRStringUtils.isNotEmpty(result)) {
               addFatalErrorMessage(item, result);
           }

            //主任职档案信息
            if (HRCollUtil.isNotEmpty(ermanFileListMap.get(ermanFile.getLong("id")))) {
                Map<String, Object> ermanFileInfo = ermanFileListMap.get(ermanFile.getLong("id")).get(0);
                // The row's org must equal the primary file's org_id. For example, row org 100 and
                // file org 200 gives the permission error, and the row is removed before its file
                // info is copied.
                if (dy.getLong("org.id") != (Long) ermanFileInfo.get("org" + SUFFIX_ID)) {
                    String failMsg = ResManager.loadKDString(
                            "检测到当前所选人员不在人事管理组织的管理权限范围内，请重新选择或者切换人事管理组织。",
                            "QuitApplySaveValidator_5",
                            "hr-htm-opplugin");
                    addFatalErrorMessage(item, failMsg);
                    it.remove();
                    continue;
                }
                setErmanFileInfo(dy,ermanFileListMap.get(ermanFile.getLong("id")).get(0));
            }

            //黑名单信息
            if (Boolean.TRUE.equals(dy.getBoolean("istoblacklist"))) {
                // The current user is recorded as the blacklist operator only when istoblacklist
                // is true.
                dy.set("toblacklistoperator_id", RequestContext.get().getCurrUserId());
            }
            // entservicelen goes through its string form and is rounded half up to one decimal:
            // 3.25 becomes 3.3, and null becomes 0.0.
            dy.set("companylen", new BigDecimal(personInfo.get("entservicelen") == null ? "0" :
                    personInfo.get("entservicelen") + "").setScale(1, RoundingMode.HALF_UP));

            if (HRCollUtil.isNotEmpty(percontactListMap.get(personId))) {
                // The before phone and email come from the first contact record. The after values
                // are filled from them only when the imported after values are blank.
                dy.set("bphone", percontactListMap.get(personId).get(0).get("phone"));
                dy.set("bemail", percontactListMap.get(personId).get(0).get("peremail"));
                if (HRStringUtils.isBlank(dy.getString("aphone"))){
                    dy.set("aphone",dy.getString("bphone"));
                }
                if (HRStringUtils.isBlank(dy.getString("aemail"))){
                    dy.set("aemail",dy.getString("bemail"));
                }
            }
        }
    }

    /**
     * 批量查询员工附表，按员工Id组织
     */
    private Map<Long, Map<String, Object>> listBatchEmployeeAttachs(
            List<Long> employeeIds, String page) {
        // Called once per attachment page, so each page costs one remote call for all employees
        // together.
        List<Map<String, Object>> dataList = (List<Map<String, Object>>)HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIEmployeeService", "listBatchEmployeeAttachs",
                new Object[]{employeeIds,null,page});

        // If an employee has several records, the last one in the returned list wins, because put
        // overwrites earlier entries.
        Map<Long, Map<String, Object>> dataMap = new HashMap<>(employeeIds.size());
        for (Map<String, Object> item : dataList) {
            dataMap.put(Long.parseLong(item.get("employee_id").toString()), item);
        }
        return dataMap;
    }

    /**
     * 为导入的dy行键设置人员信息值
     *
     * @param dy 导入的Dy行
     * @param personInfo 人员信息
     */
    private void setPersonInfo(DynamicObject dy, Map<String, Object> personInfo) {
        // Does nothing when the person-info map is empty. Both dephis_id and baffiliateadminorg_id
        // take adminorg_id, and depemp_id reads the key "depemp" without the suffix.
        if (Objects.isNull(dy) || HRMapUtils.isEmpty(personInfo)) {
            return;
        }
        dy.set("cmphis"+SUFFIX_ID, personInfo.get("company"+SUFFIX_ID));
        dy.set("dephis"+SUFFIX_ID, personInfo.get("adminorg"+SUFFIX_ID));
        dy.set("poshis"+SUFFIX_ID, personInfo.get("position"+SUFFIX_ID));
        dy.set("jobhis"+SUFFIX_ID, personInfo.get("job"+SUFFIX_ID));
        dy.set("gender" + SUFFIX_ID, personInfo.get("gender" + SUFFIX_ID));
        dy.set("cmpemp"+SUFFIX_ID, personInfo.get("cmpemp"+SUFFIX_ID));
        dy.set("depemp"+SUFFIX_ID, personInfo.get("depemp"));
        dy.set("nationality"+SUFFIX_ID, personInfo.get("nationality"+SUFFIX_ID));
        dy.set("baffiliateadminorg"+SUFFIX_ID, personInfo.get("adminorg"+SUFFIX_ID));
    }

    /**
     * 设置主任职档案主信息
     *
     * @param dy 离职申请 Dy行
     * @param ermanFileInfo 主任职档案信息
     */
    private void setErmanFileInfo(DynamicObject dy, Map<String, Object> ermanFileInfo) {
        // Copies the primary file's org, employee group and dependency fields into the before-quit
        // fields; an empty map changes nothing.
        if (Objects.isNull(dy) || HRMapUtils.isEmpty(ermanFileInfo)) {
            return;
        }
        dy.set("bhrbu"+SUFFIX_ID, ermanFileInfo.get("org"+SUFFIX_ID));
        dy.set("bempgroup"+SUFFIX_ID, ermanFileInfo.get("empgroup"+SUFFIX_ID));
        dy.set("bdependency"+SUFFIX_ID, ermanFileInfo.get("dependency"+SUFFIX_ID));
        dy.set("bdependencytype"+SUFFIX_ID, ermanFileInfo.get("dependencytype"+SUFFIX_ID));
    }

    /**
     * Copies the employment relation fields and sets the after-quit status from the type constants
     * alone, with no change-rule lookup.
     */
    private void setEmpEntrelInfo(DynamicObject dy, Map<String, Object> empentrelInfo) {
        if (Objects.isNull(dy) || HRMapUtils.isEmpty(empentrelInfo)) {
            return;
        }
        Long laborreltypeId = Long.parseLong(empentrelInfo.get("laborreltype"+SUFFIX_ID).toString());
        dy.set("laborreltype"+SUFFIX_ID, laborreltypeId);
        dy.set("laborrelstatus"+SUFFIX_ID, empentrelInfo.get("laborrelstatus"+SUFFIX_ID));
        dy.set("enterdate", empentrelInfo.get("startdate"));
        if (LABORRELTYPE_1010.equals(laborreltypeId)) {
            dy.set("alaborrelstatus"+SUFFIX_ID,LABORRELSTATUS_1080);
        }
        if (LABORRELTYPE_1020.equals(laborreltypeId)) {
            dy.set("alaborrelstatus"+SUFFIX_ID,LABORRELSTATUS_1110);
        }
    }
    /**
     * Returns an empty string when there is no relation data or when the row already has an
     * after-quit status. Otherwise it returns whatever text validateLaborrelStatusByAffaction
     * gives, where non-empty means an error.
     */
    public String setEmpEntrelInfoNew(DynamicObject dy, Map<String, Object> empentrelInfo,
                                      Map<Long, Map<String, DynamicObjectCollection>> newChgRuleByActionIds) {
        if (Objects.isNull(dy) || HRMapUtils.isEmpty(empentrelInfo)) {
            return "";
        }
        Long laborreltypeId = Long.parseLong(empentrelInfo.get("laborreltype"+SUFFIX_ID).toString());
        dy.set("laborreltype"+SUFFIX_ID, laborreltypeId);
        dy.set("laborrelstatus"+SUFFIX_ID, empentrelInfo.get("laborrelstatus"+SUFFIX_ID));
        dy.set("enterdate", empentrelInfo.get("startdate"));
        // An after-quit status supplied in the import takes precedence over change rules and type
        // defaults.
        if (!HRObjectUtils.isEmpty(dy.getDynamicObject("alaborrelstatus"))) {
            return "";
        }
        return this.validateLaborrelStatusByAffaction(dy, newChgRuleByActionIds, laborreltypeId);
    }

    /**
     * For a new-style change action, the after-quit status must come from exactly one configured
     * rule value; otherwise the type defaults apply. It returns error text, or an empty string on
     * success.
     */
    public String validateLaborrelStatusByAffaction(DynamicObject dy,
                                                    Map<Long, Map<String, DynamicObjectCollection>> newChgRuleByActionIds,
                                                    Long laborreltypeId) {
        // 新变动操作从变动规则中取离职后用工关系状态，否则按用工关系类型取默认值
        if (Boolean.TRUE.equals(dy.getBoolean("affaction.isnewchgaction"))) {
            Map<String, DynamicObjectCollection> defultValuesMap =
                    newChgRuleByActionIds.get(dy.getLong("affaction.id"));
            // No rules for this affaction id gives the configuration error, with the change action's name in
            // place of %1$s.
            if (HRMapUtils.isEmpty(defultValuesMap)){
                return String.format(ResManager.loadKDString("离职后用工关系状态为空，请完善“%1$s”配置，" +
                                        "请联系业务管理员处理，配置路径：“核心人力云>核心人事基础服务>" +
                                        "基础资料>变动操作”。",
                                "LaborStatusValidatorHelper_1", "hr-htm-opplugin"),
                        dy.getString("affaction.name"));
            }
            LOGGER.info("setEmpEntrelInfoNew defultValuesMap");
            DynamicObjectCollection mapDefultValues = HRMapUtils.isEmpty(defultValuesMap)?
                    new DynamicObjectCollection() : defultValuesMap.get("laborrelstatus");
            // 用工关系校验
            if (HRCollUtil.isEmpty(mapDefultValues)){
                return String.format(ResManager.loadKDString("离职后用工关系状态为空，请完善“%1$s”配置，" +
                                        "请联系业务管理员处理，配置路径：“核心人力云>核心人事基础服务>" +
                                        "基础资料>变动操作”。",
                                "LaborStatusValidatorHelper_1", "hr-htm-opplugin"),
                        dy.getString("affaction.name"));
            }
            // Exactly one configured status is required. Two statuses named A and B produce the
            // ambiguity message listing "A,B".
            if (mapDefultValues.size()!=1){
                String laborrelStatusNames = mapDefultValues
                        .stream().map(i -> i.getString("name")).collect(Collectors.joining(","));
                return String.format(
                        ResManager.loadKDString("该员工匹配到多条离职后的“用工关系状态”为“%1$s”的数据，请明确值输入。",
                                "LaborStatusValidatorHelper_0",
                                "hr-htm-opplugin"),laborrelStatusNames);
            }
            // Sets the status object itself, not just its id, taken from the single rule value.
            dy.set("alaborrelstatus", mapDefultValues.get(0));
        }else {
            // Types other than 1010 and 1020 leave the after-quit status unset and still return an
            // empty string.
            if (LABORRELTYPE_1010.equals(laborreltypeId)) {
                dy.set("alaborrelstatus"+SUFFIX_ID,LABORRELSTATUS_1080);
            }
            if (LABORRELTYPE_1020.equals(laborreltypeId)) {
                dy.set("alaborrelstatus"+SUFFIX_ID,LABORRELSTATUS_1110);
            }
        }
        return "";
    }

    /**
     * 为导入的dy行键设置值
     *
     * @param dataMap 数据Map
     * @param target 原始Dy行
     * @param fieldName DY 字段名
     * @param valueKey 对应值的Key
     */
    private void setFieldValueIfNotEmpty(Map<String, Object> dataMap, DynamicObject target,
                                         String fieldName, String valueKey) {
        // A null value under valueKey leaves the target field unchanged, so imported values are
        // never cleared.
        if (HRMapUtils.isEmpty(dataMap) || Objects.isNull(dataMap.get(valueKey))) {
            return;
        }
        target.set(fieldName, dataMap.get(valueKey));
    }

}
