/* Stand-in for the host platform: gives the logger of a class. */
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        return new Log(clazz.getSimpleName());
    }
}
