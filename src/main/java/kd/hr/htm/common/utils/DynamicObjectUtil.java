/*
 * Bill object helper: mustInputValidate lists the empty fields among the given keys by display
 * name and returns false with a "please fill in" message, or true when all are filled.
 */
package kd.hr.htm.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;

/**
 * 单据对象工具
 */
public class DynamicObjectUtil {

    private DynamicObjectUtil() {
    }

    /**
     * 必录校验：fieldKeys 中为空的字段按元数据显示名列出。
     *
     * @return 全部已填时 (true, "")，否则 (false, 提示信息)
     */
    public static Tuple<Boolean, String> mustInputValidate(DynamicObject bill, Set<String> fieldKeys) {
        List<String> emptyNames = new ArrayList<>(fieldKeys.size());
        for (String fieldKey : fieldKeys) {
            if (ObjectUtils.isEmpty(bill.get(fieldKey))) {
                IDataEntityProperty property = bill.getDataEntityType().getAllFields().get(fieldKey);
                String displayName = property == null ? fieldKey : property.getDisplayName().getLocaleValue();
                emptyNames.add("“" + displayName + "”");
            }
        }
        if (emptyNames.isEmpty()) {
            return Tuple.create(Boolean.TRUE, "");
        }
        return Tuple.create(Boolean.FALSE, String.format(ResManager.loadKDString("请填写%s。",
                "DynamicObjectUtil_0", "hr-htm-business"), String.join("、", emptyNames)));
    }
}
