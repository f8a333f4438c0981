/* Stand-in for the host platform: the row log of a form import. */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 导入日志：log 记录一行的信息，fail 把最近记录的行标为失败
 */
public class ImportLogger {
    private final List<String> logs = new ArrayList<>();
    private final Set<Integer> failedRows = new LinkedHashSet<>();
    private int lastRow = -1;

    public ImportLogger log(int rowIndex, String message) {
        logs.add(String.format("第%d行：%s", rowIndex, message));
        lastRow = rowIndex;
        return this;
    }

    public ImportLogger fail() {
        failedRows.add(lastRow);
        return this;
    }

    /** stand-in：记录的信息 */
    public List<String> getLogs() {
        return logs;
    }

    /** stand-in：失败的行 */
    public Set<Integer> getFailedRows() {
        return failedRows;
    }
}
