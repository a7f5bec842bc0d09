/*
 * Stand-in for the host platform's RPC: creates the named class in this JVM and calls the named
 * method with the JSON array of arguments converted to its parameter types. An unknown class or
 * method is a KDException; the method's own exception is handed on as it is.
 */
package kd.bos.service.invoke.rpc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class InvokeServiceHelper {

    public static Object invokeJsonData(String appId, String className, String methodName, String reqJson) throws Exception {
        Class<?> cls;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new KDException(new ErrorCode("bos.rpc.classNotFound", "service %s of app %s does not exist"), className, appId);
        }
        JSONArray args = reqJson == null || reqJson.trim().isEmpty() ? new JSONArray() : JSON.parseArray(reqJson);
        for (Method method : cls.getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = new Object[args.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = args.getObject(i, method.getGenericParameterTypes()[i]);
            }
            try {
                Object target = Modifier.isStatic(method.getModifiers()) ? null : cls.getDeclaredConstructor().newInstance();
                return method.invoke(target, values);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        }
        throw new KDException(new ErrorCode("bos.rpc.methodNotFound", "method %s of %s with %s arguments does not exist"),
            methodName, className, args.size());
    }
}
