/*
 * Lets an installed extension of IHandleService decide whether quit bills may be revoked. All
 * entities go to extendValidRevokes in one call through an HRPluginProxy. The extension's map of
 * ValidResult keyed by bill id is kept in an AtomicReference. Each entity's result then becomes a
 * warning, a fatal error or nothing.
 */
package kd.hr.htm.opplugin.validate.layering.revoke;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;
import kd.sdk.hr.common.entity.ValidResult;
import kd.sdk.hr.common.enums.TipTypeEnum;
import kd.sdk.hr.htm.business.handle.IHandleService;

/**
 * 撤回代理校验
 * 
 * @Description 业务数据校验
 */
public class RevokeProxyValidator extends AbstractQuitLayeringBaseValidator {
    private static final Log LOGGER = LogFactory.getLog(RevokeProxyValidator.class);

    @Override
    public Set<String> preparePropertys() {
        // Loads quitstatus, billstatus, synresult, the listed id fields and the personal fields
        // onto the entities, since the extension receives these same bill objects.
        Set<String> fields = super.preparePropertys();
        fields.add("quitstatus");
        fields.add("billstatus");
        fields.add("person.id");
        fields.add("depemp.id");
        fields.add("dephis.boid");
        fields.add("poshis.id");
        fields.add("jobhis.id");
        fields.add("joblevel.id");
        fields.add("laborreltype.id");
        fields.add("employee.id");
        fields.add("bphone");
        fields.add("person.number");
        fields.add("bemail");
        fields.add("name");
        fields.add("synresult");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();

        if (dataEntities.length < 1) {
            return;
        }
        DynamicObject[] dynamicObjects = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        // 插件扩展
        final HRPluginProxy<IHandleService> handleProxy = HRPlugInProxyFactory.create(null, IHandleService.class, "kd.sdk.hr.htm.business.handle.IHandleService", null);
        // The lambda cannot assign a local variable, so an AtomicReference carries the extension's
        // map out of it. The lambda itself returns null.
        AtomicReference<Map<Long, ValidResult>> handleProxyResults = new AtomicReference<>();
        handleProxy.callReplace(handleService -> {
            handleProxyResults.set(handleService.extendValidRevokes(dynamicObjects));
            return null;
        });

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();

            // 插件执行校验撤回结果进行处理
            if (handleProxyResults.get() != null) {
                // Reached only when the reference is not null. If the lambda never ran or the
                // extension returned null, no entity is flagged.
                ValidResult hrPluginProxyResult = handleProxyResults.get().get(dy.getLong("id"));
                dealValidResult(dataEntity, hrPluginProxyResult);
            }
        }
    }

    /**
     * Does nothing for a null or successful result. A tip type equal to the WARNING name gives a
     * warning. Any other tip type, including null, gives a fatal error carrying the result's
     * message.
     */
    private void dealValidResult(ExtendedDataEntity dataEntity, ValidResult validResult) {
        if (validResult != null && !validResult.isSuccess()) {
            if (TipTypeEnum.WARNING.getName().equals(validResult.getTipType())) {
                addWarningMessage(dataEntity, validResult.getMessage());
            } else {
                addFatalErrorMessage(dataEntity, validResult.getMessage());
            }
        }
    }
}
