/* Stand-in for the host platform (HR import engine): the row log of an import. */
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;

public class ImportLog {
    private final List<String> logs = new ArrayList<>();

    public void writeRowLog(String sheetName, int startIndex, int endIndex, String message) {
        String rows = startIndex == endIndex ? String.valueOf(startIndex) : startIndex + "-" + endIndex;
        logs.add(String.format("%s 第%s行：%s", sheetName, rows, message));
    }

    /** stand-in：记录的行日志 */
    public List<String> getLogs() {
        return logs;
    }
}
