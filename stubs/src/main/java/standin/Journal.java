/* Stand-in internals: the journal - what the stand-in services were told, one line each. */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Journal {
    private static final List<String> LINES = new ArrayList<>();

    private Journal() {
    }

    public static synchronized void record(String service, String text) {
        LINES.add("[" + service + "] " + text);
    }

    /** 取出并清空 */
    public static synchronized List<String> drain() {
        List<String> lines = new ArrayList<>(LINES);
        LINES.clear();
        return lines;
    }
}
