/*
 * Reads a custom API controller class by reflection for the API designer. A mapped method is a
 * public method carrying @ApiGetMapping; its URL is the class's @ApiMapping path followed by the
 * method's own path. The request params are the method's parameters, named as compiled (the build
 * keeps parameter names) and described by @ApiParam. The response params are the fields of the
 * response body type, which a CustomApiResult<T> return names as its type argument. A method name
 * that two mapped methods share is refused, since it could not say which one to run.
 */
package kd.bos.openapi.service.custom;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.base.custom.cache.CustomApiCacheUtil;
import kd.bos.openapi.base.custom.info.CustomApiInfo;
import kd.bos.openapi.base.custom.info.CustomApiParam;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.result.CustomApiResult;

public class CustomApiParseUtil {

    public static CustomApiInfo getCustomApiInfo(String className, String methodName) {
        Class<?> cls = CustomApiCacheUtil.getOrRegister(className);
        Method method = getMethod(cls, methodName);
        ApiMapping classMapping = cls.getAnnotation(ApiMapping.class);
        ApiGetMapping mapping = method.getAnnotation(ApiGetMapping.class);
        CustomApiInfo info = new CustomApiInfo();
        info.setUrl((classMapping == null ? "" : classMapping.value()) + mapping.value());
        info.setHttpMethod("GET");
        info.setDesc(mapping.desc());
        info.setRequest(getRequest(className, methodName));
        info.setResponse(getResponse(className, methodName));
        return info;
    }

    public static Set<String> getMethodNames(String className) {
        return Arrays.stream(CustomApiCacheUtil.getOrRegister(className).getMethods())
                .filter(m -> m.isAnnotationPresent(ApiGetMapping.class))
                .map(Method::getName).collect(Collectors.toCollection(TreeSet::new));
    }

    public static List<CustomApiParam> getRequest(String className, String methodName) {
        List<CustomApiParam> params = new ArrayList<>();
        for (Parameter parameter : getMethod(CustomApiCacheUtil.getOrRegister(className), methodName).getParameters()) {
            params.add(toParam(parameter.getName(), parameter.getType(), parameter.getAnnotation(ApiParam.class)));
        }
        return params;
    }

    public static List<CustomApiParam> getResponse(String className, String methodName) {
        Method method = getMethod(CustomApiCacheUtil.getOrRegister(className), methodName);
        Type body = method.getGenericReturnType();
        // CustomApiResult<T> only wraps the body: its fields are those of T.
        if (body instanceof ParameterizedType && ((ParameterizedType) body).getRawType() == CustomApiResult.class) {
            body = ((ParameterizedType) body).getActualTypeArguments()[0];
        }
        List<CustomApiParam> params = new ArrayList<>();
        if (body instanceof Class) {
            for (Field field : ((Class<?>) body).getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    params.add(toParam(field.getName(), field.getType(), field.getAnnotation(ApiParam.class)));
                }
            }
        }
        return params;
    }

    /** The one mapped method of that name; SpringUtil runs the same one. */
    static Method getMethod(Class<?> cls, String methodName) {
        List<Method> methods = Arrays.stream(cls.getMethods())
                .filter(m -> m.getName().equals(methodName) && m.isAnnotationPresent(ApiGetMapping.class))
                .collect(Collectors.toList());
        if (methods.isEmpty()) {
            throw new OpenApiException(ApiErrorCode.PLUGIN_ERROR, cls.getName() + "#" + methodName + " not found.");
        }
        if (methods.size() > 1) {
            throw new OpenApiException(ApiErrorCode.Data_Invalid,
                    ResManager.loadKDString("类 %1$s 中找到多个同名方法 %2$s", "CustomApiParseUtil_16", ResSystemType.SERVICE.getType()),
                    cls.getName(), methodName);
        }
        return methods.get(0);
    }

    private static CustomApiParam toParam(String name, Class<?> type, ApiParam apiParam) {
        CustomApiParam param = new CustomApiParam();
        param.setName(name);
        param.setType(type.getSimpleName());
        if (apiParam != null) {
            param.setDesc(apiParam.value());
            param.setRequired(apiParam.required());
        }
        return param;
    }
}
