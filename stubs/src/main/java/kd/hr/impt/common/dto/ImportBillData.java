/* Stand-in for the host platform (HR import engine): one imported bill, its JSON keyed by the main entity id. */
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {
    private final JSONObject data;
    private final String mainEntityId;
    private final String sheetName;
    private final int startIndex;
    private final int endIndex;

    public ImportBillData(JSONObject data, String mainEntityId, String sheetName, int startIndex, int endIndex) {
        this.data = data;
        this.mainEntityId = mainEntityId;
        this.sheetName = sheetName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    /** {主实体标识: 行数据} */
    public JSONObject getData() {
        return data;
    }

    public String getMainEntityId() {
        return mainEntityId;
    }

    public String getSheetName() {
        return sheetName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
