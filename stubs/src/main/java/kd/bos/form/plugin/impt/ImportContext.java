/* Stand-in for the host platform: the context of a form import (the form and its import view). */
package kd.bos.form.plugin.impt;

import kd.bos.mvc.form.FormView;

public class ImportContext {
    private final String formId;
    /** 导入界面；插件按字段名 view 反射读取 */
    private final FormView view;

    public ImportContext(String formId, FormView view) {
        this.formId = formId;
        this.view = view;
    }

    public String getFormId() {
        return formId;
    }
}
