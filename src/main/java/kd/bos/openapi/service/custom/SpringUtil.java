/*
 * Runs a custom API: the API model cached under the request URL names the controller class and
 * the method. The method runs on the class's singleton instance, each parameter bound by its name
 * from the request data and converted to its type. A parameter marked @NotNull or
 * @ApiParam(required = true) that the request lacks is refused with Data_Invalid. A CustomApiResult
 * return becomes a success with its data or a failure with its code and message; any other return
 * value is the data itself. The result carries the time the method took.
 */
package kd.bos.openapi.service.custom;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;

import javax.validation.constraints.NotNull;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.api.model.OpenApiResponse;
import kd.bos.openapi.api.params.ApiCustomParam;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.base.custom.cache.CustomApiCacheUtil;
import kd.bos.openapi.base.dataservice.OpenApiDataUtil;
import kd.bos.openapi.base.model.ApiModel;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.orm.util.ReflectionUtils;

public class SpringUtil {

    public static ApiServiceData<Object> invoke(ApiCustomParam param) {
        ApiModel api = OpenApiDataUtil.getApiModelFromCache(param.getRequest().getServiceApiData().getUrl());
        Class<?> cls = CustomApiCacheUtil.getOrRegister(api.getClassName());
        Method method = CustomApiParseUtil.getMethod(cls, api.getMethodName());
        JSONObject data = new JSONObject(param.getRequest().getData());
        Parameter[] parameters = method.getParameters();
        Object[] args = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            Parameter parameter = parameters[i];
            ApiParam apiParam = parameter.getAnnotation(ApiParam.class);
            if (data.get(parameter.getName()) == null
                    && (parameter.isAnnotationPresent(NotNull.class) || apiParam != null && apiParam.required())) {
                throw new OpenApiException(ApiErrorCode.Data_Invalid,
                        ResManager.loadKDString("参数 %1$s 不能为空。", "SpringUtil_0", ResSystemType.SERVICE.getType()),
                        parameter.getName());
            }
            args[i] = data.getObject(parameter.getName(), parameter.getParameterizedType());
        }
        long startTime = System.currentTimeMillis();
        Object result = ReflectionUtils.invokeMethod(method, CustomApiCacheUtil.getOrRegisterSingletonInstance(cls), args);
        long endTime = System.currentTimeMillis();
        if (!(result instanceof CustomApiResult)) {
            return ApiServiceData.ofTrue(ServiceApiContext.getResponse(result), startTime, endTime);
        }
        CustomApiResult<?> customResult = (CustomApiResult<?>) result;
        OpenApiResponse<Object> response = ServiceApiContext.getResponse(customResult.getData());
        return customResult.isStatus() ? ApiServiceData.ofTrue(response, startTime, endTime)
                : ApiServiceData.ofFalse(customResult.getErrorCode(), customResult.getMessage(), response, endTime - startTime);
    }
}
