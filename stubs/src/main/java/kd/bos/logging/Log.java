/* Stand-in for the host platform: a logger writing one line per call to System.err. */
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    /** {} 依次替换为参数 */
    public void info(String format, Object... args) {
        StringBuilder text = new StringBuilder();
        int from = 0;
        int argIndex = 0;
        int at;
        while (format != null && args != null && argIndex < args.length && (at = format.indexOf("{}", from)) >= 0) {
            text.append(format, from, at).append(args[argIndex++]);
            from = at + 2;
        }
        text.append(format == null ? "null" : format.substring(from));
        write("INFO", text.toString());
    }

    public void error(Throwable throwable) {
        write("ERROR", String.valueOf(throwable));
    }

    public void error(String message, Throwable throwable) {
        write("ERROR", message + " " + throwable);
    }

    private void write(String level, String text) {
        System.err.println("[" + level + "] " + name + " - " + text.replace('\n', ' '));
    }
}
