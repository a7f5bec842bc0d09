/* Stand-in for the host platform: classes by name and one singleton instance per class. */
package kd.bos.openapi.base.custom.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;

public class CustomApiCacheUtil {

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    public static Class<?> getOrRegister(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new OpenApiException(e, ApiErrorCode.PLUGIN_ERROR, "class " + className + " not found.");
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getOrRegisterSingletonInstance(String className) {
        return (T) getOrRegisterSingletonInstance(getOrRegister(className));
    }

    @SuppressWarnings("unchecked")
    public static <T> T getOrRegisterSingletonInstance(Class<T> cls) {
        return (T) INSTANCES.computeIfAbsent(cls, c -> {
            try {
                return c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new OpenApiException(e, ApiErrorCode.PLUGIN_ERROR, "class " + c.getName() + " cannot be created.");
            }
        });
    }
}
