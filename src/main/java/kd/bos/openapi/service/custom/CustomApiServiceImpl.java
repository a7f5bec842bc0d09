/*
 * Serves custom API calls and looks up the classes and plugins behind them. execute2 runs the
 * inherited execute pipeline, then may rewrite the response data through privacy mapping. Mapping
 * happens only when privacy translation is active and the API's cached response model is tagged
 * for it. The trace hooks label each call with the API id, form and operation, taken from the API
 * model cached under the request URL. The static helpers forward to CustomApiParseUtil. The
 * instance helpers resolve classes and shared singleton instances through CustomApiCacheUtil, and
 * invokePlugin calls a plugin method by reflection when its name and argument count match.
 */
package kd.bos.openapi.service.custom;

import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.action.util.DataMappingUtil;
import kd.bos.openapi.action.util.PrivacyTransDataUtil;
import kd.bos.openapi.api.CustomApiService;
import kd.bos.openapi.api.params.ApiCustomParam;
import kd.bos.openapi.api.params.ApiParam;
import kd.bos.openapi.api.plugin.ApiDeserializerPlugin;
import kd.bos.openapi.api.plugin.ApiSerializerPlugin;
import kd.bos.openapi.api.plugin.upper.ApiPlugin;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.base.custom.cache.CustomApiCacheUtil;
import kd.bos.openapi.base.custom.info.CustomApiInfo;
import kd.bos.openapi.base.custom.info.CustomApiParam;
import kd.bos.openapi.base.dataservice.OpenApiDataUtil;
import kd.bos.openapi.base.model.ApiModel;
import kd.bos.openapi.base.model.ApiResponseModel;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.constant.ApiOperationType;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.trace.OpenTracePoint;
import kd.bos.openapi.common.util.JacksonUtil;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.service.AbstractApiService;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.script.ProjectInitializerManager;
import kd.sdk.kingscript.host.ScriptProxyFactory;

public class CustomApiServiceImpl extends AbstractApiService<ApiCustomParam, Object> implements CustomApiService {

	@Override
	public ApiServiceData<Object> execute2(ApiCustomParam param) {
		// The privacy mapping below only post-processes the response produced here; it never
		// changes how the call itself runs.
		ApiServiceData<Object> serviceData = this.execute(param);
		String url = param.getRequest().getServiceApiData().getUrl();
		// The API model cached under the request URL supplies the response field definitions used
		// both for the tag check and for the mapping.
		ApiModel api = OpenApiDataUtil.getApiModelFromCache(url);
		List<ApiResponseModel> responseList = api.getResponseList();
		if (PrivacyTransDataUtil.isPrivacyTransData() && PrivacyTransDataUtil.isConfigTransDataTag(responseList)) {

			Object data = serviceData.getResponse().getData();
			// The data is wrapped under the key "data" and converted by Jackson into a plain map,
			// so the mapping util receives generic maps and lists instead of the original objects.
			// The mapped value is then read back from that same key.
			Map<String, Object> result = new HashMap<>();
			result.put("data", data);
			Map<String, Object> resultMap = JacksonUtil.convertValue(result, new TypeReference<Map<String,Object>>() {});
			Map<String, Object> mappingResult =
					DataMappingUtil.privacyTransDataMappingResult(resultMap, responseList, true);
			serviceData.getResponse().setData(mappingResult.get("data"));
		}
		return serviceData;
	}

	@Override
	public ApiServiceData<Object> doExecute(ApiCustomParam param) {
		// The actual dispatch to the target method is delegated entirely to SpringUtil.invoke.
		return SpringUtil.invoke(param);
	}

    @Override
    protected OpenTracePoint getTracePoint(ApiCustomParam param) {
        return OpenTracePoint.CUSTOM_API;
    }

    @Override
    protected Map<String, String> buildTraceLabels(ApiCustomParam param) {
        Map<String, String> labels = super.buildTraceLabels(param);
        // The lookup never throws. When no model is found, all three labels are set to empty
        // strings, so the label set has the same keys either way.
        ApiModel apiModel = getApiModelQuietly(param);
        if (apiModel != null) {
            labels.put("apiId", String.valueOf(apiModel.getId()));
            labels.put("formId", apiModel.getFormId() != null ? apiModel.getFormId() : "");
            labels.put("opType", apiModel.getOperation() != null ? apiModel.getOperation() : "");
        } else {
            labels.put("apiId", "");
            labels.put("formId", "");
            labels.put("opType", "");
        }
        return labels;
    }

    /**
     * Returns null instead of failing for a missing request, missing service data, an empty URL or
     * any exception during lookup, so building trace labels cannot break the API call.
     */
    private ApiModel getApiModelQuietly(ApiCustomParam param) {
        try {
            if (param == null || param.getRequest() == null || param.getRequest().getServiceApiData() == null) {
                return null;
            }
            String url = param.getRequest().getServiceApiData().getUrl();
            if (StringUtil.isEmpty(url)) {
                return null;
            }
            return OpenApiDataUtil.getApiModelFromCache(url);
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * This method and the three static lookups below pass the class and method names unchanged to
     * CustomApiParseUtil.
     */
    public static CustomApiInfo getCustomApiInfo(String className, String methodName) {
		return CustomApiParseUtil.getCustomApiInfo(className, methodName);
	}

	/**
	 * 获取方法名列表
	 */
	public static Set<String> getMethodNames(String className) {
		return CustomApiParseUtil.getMethodNames(className);
	}

	/**
	 * 获取入参
	 */
	public static List<CustomApiParam> getRequest(String className, String methodName) {
		return CustomApiParseUtil.getRequest(className, methodName);
	}

	/**
	 * 获取出参
	 */
	public static List<CustomApiParam> getResponse(String className, String methodName) {
		return CustomApiParseUtil.getResponse(className, methodName);
	}

	/**
	 * An empty name gives null. Otherwise the class is registered once in the cache and its
	 * singleton instance is returned, so repeated calls for the same name share one object.
	 */
	public Object getInstance(String className) {
		if (StringUtil.isEmpty(className)) {
			return null;
		}
		Class pluginClass = CustomApiCacheUtil.getOrRegister(className);
		return CustomApiCacheUtil.getOrRegisterSingletonInstance(pluginClass);
	}

	/**
	 * Works like getInstance, but a class that implements none of ApiPlugin, ApiDeserializerPlugin
	 * or ApiSerializerPlugin is rejected with Data_Invalid before any instance is created.
	 */
	public Object getPluginInstance(String className) {
		if (StringUtil.isEmpty(className)) {
			return null;
		}
		Class pluginClass = CustomApiCacheUtil.getOrRegister(className);
		if (!ApiPlugin.class.isAssignableFrom(pluginClass) && !ApiDeserializerPlugin.class.isAssignableFrom(pluginClass)
				&& !ApiSerializerPlugin.class.isAssignableFrom(pluginClass)) {
			throw new OpenApiException(ApiErrorCode.Data_Invalid,
					ResManager.loadKDString("%1$s插件必须实现 ApiXXXPlugin 或 ApiSerializerPlugin 或 ApiDeserializerPlugin 接口。", "AbstractSaveService_15", ResSystemType.SERVICE.getType()),
					pluginClass.getName());
		}
		return CustomApiCacheUtil.getOrRegisterSingletonInstance(pluginClass);
	}

	public Class<?> getClass(String className) {
		if (StringUtil.isEmpty(className)) {
			return null;
		}
		return CustomApiCacheUtil.getOrRegister(className);
	}

	/**
	 * Passes a null origin type, so the instance always comes from the singleton cache rather than
	 * a script proxy.
	 */
	public Object invokePlugin(String className, String methodName, Object... params) {
		return invokePlugin(className, methodName, null, params);
	}

	public Object invokePlugin(String className, String methodName, Integer pluginOriginType, Object... params) {
		Object instance;
		// 4: script plugin
		if (pluginOriginType != null && 4 == pluginOriginType) {
			instance = ScriptProxyFactory.createPluginProxy(className, ProjectInitializerManager::getEngineAutoDebug);
		} else {
			instance = CustomApiCacheUtil.getOrRegisterSingletonInstance(className);
		}

		// Gathers every declared method in the class hierarchy whose name and parameter count
		// match, with null params counting as zero. Methods are grouped by declaring class in
		// encounter order; parameter types are never compared.
		LinkedHashMap<? extends Class<?>, List<Method>> methodMap =
				Arrays.stream(ReflectionUtils.getAllDeclaredMethods(instance.getClass()))
						.filter(it -> it.getName().equals(methodName)
								&& it.getParameterCount() == (params == null ? 0 : params.length))
						.collect(Collectors.groupingBy(Method::getDeclaringClass,
								LinkedHashMap::new, Collectors.toList()));
		if (methodMap.isEmpty()) {
			throw new OpenApiException(ApiErrorCode.PLUGIN_ERROR, className + "#" + methodName + " not found.");
		}

		// Only the first declaring-class group is used, in the order returned by
		// getAllDeclaredMethods. Two same-arity overloads in that class, for example run(String)
		// and run(Map), raise Data_Invalid instead of one being picked.
		List<Method> methods = methodMap.entrySet().iterator().next().getValue();
		if (methods.size() != 1) {
			throw new OpenApiException(ApiErrorCode.Data_Invalid,
					ResManager.loadKDString("类 %1$s 中找到多个同名方法 %2$s", "CustomApiParseUtil_16", ResSystemType.SERVICE.getType()),
					instance.getClass().getName(), methodName);
		}
		Method method = methods.get(0);
		// Null params becomes an empty array, matching the zero-parameter filter above.
		Object[] args = (params == null ? new Object[0] : params);
		return ReflectionUtils.invokeMethod(method, instance, args);
	}

	public Map<Class<?>, Boolean> getApiPluginResult(String operation, String className) {
		return getApiPluginResult(operation, className, null);
	}

	/**
	 * Reports which plugin interfaces the resolved class implements; for a script plugin the check
	 * uses the runtime class of the proxy.
	 */
	public Map<Class<?>, Boolean> getApiPluginResult(String operation, String className, Integer pluginType) {
		Class<?> aClass;
		// 4: script plugin
		if (pluginType != null && 4 == pluginType) {
			Object pluginProxy =
					ScriptProxyFactory.createPluginProxy(className, ProjectInitializerManager::getEngineAutoDebug);
			aClass = pluginProxy.getClass();
		} else {
			aClass = this.getClass(className);
		}
		Map<Class<?>, Boolean> result = new HashMap<>(16);
		// With an empty operation the map holds only the serializer and deserializer entries. With
		// an operation it also holds that operation's plugin interface, giving three entries.
		if (StringUtil.isNotEmpty(operation)) {
			ApiOperationType curOpt = ApiOperationType.getTypeByOp(operation);
			Class<? extends ApiPlugin> pluginClass = curOpt.getPluginClass();
			result.put(pluginClass, pluginClass.isAssignableFrom(aClass));
		}

		result.put(ApiSerializerPlugin.class, ApiSerializerPlugin.class.isAssignableFrom(aClass));
		result.put(ApiDeserializerPlugin.class, ApiDeserializerPlugin.class.isAssignableFrom(aClass));

		return result;
	}

	/**
	 * 检查类是否带有 ApiController 注解
	 */
	public static Boolean isHasApiControllerAnnotation(String className) {
		// The class is resolved through the cache, and the annotation is read by reflection on it.
		Class<?> cls = CustomApiCacheUtil.getOrRegister(className);
		ApiController apiController = cls.getAnnotation(ApiController.class);
		return apiController != null;
	}

}
