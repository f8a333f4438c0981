/* Stand-in for the host platform: calls to other HR services, dispatched to the classes standin.hr.<app>.<service>. */
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;

/**
 * HR 微服务调用：加载 standin.hr.<app>.<service>，按方法名与参数个数调用其公共实例方法
 */
public class HRMServiceHelper {
    private static final Map<String, Object> REGISTERED = new ConcurrentHashMap<>();

    /** stand-in：以 service 代替 standin.hr.<app>.<service> 的实例；service 为 null 时恢复 */
    public static void register(String appId, String serviceName, Object service) {
        if (service == null) {
            REGISTERED.remove(appId + "." + serviceName);
        } else {
            REGISTERED.put(appId + "." + serviceName, service);
        }
    }

    public static Object invokeHRService(String appId, String serviceName, String methodName, Object[] args) {
        return invoke(appId, serviceName, methodName, args);
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        return invoke(appId, serviceName, methodName, args);
    }

    private static Object invoke(String appId, String serviceName, String methodName, Object[] args) {
        Object[] params = args == null ? new Object[0] : args;
        String className = "standin.hr." + appId + "." + serviceName;
        try {
            Object service = REGISTERED.get(appId + "." + serviceName);
            Class<?> clazz = service == null ? Class.forName(className) : service.getClass();
            for (Method method : clazz.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                    return method.invoke(service == null ? clazz.getDeclaredConstructor().newInstance() : service, params);
                }
            }
            throw new KDBizException("服务 " + className + " 没有方法 " + methodName);
        } catch (InvocationTargetException e) {
            throw HRMServiceHelper.<RuntimeException>rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new KDBizException("无法调用服务 " + className + "." + methodName + "：" + e);
        }
    }

    /** 原样抛出被调用方法的异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
