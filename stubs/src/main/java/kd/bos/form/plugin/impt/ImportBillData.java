/* Stand-in for the host platform: one imported row (its JSON and its row number in the file). */
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {
    private final JSONObject data;
    private final int startIndex;

    public ImportBillData(JSONObject data, int startIndex) {
        this.data = data;
        this.startIndex = startIndex;
    }

    public JSONObject getData() {
        return data;
    }

    public int getStartIndex() {
        return startIndex;
    }
}
