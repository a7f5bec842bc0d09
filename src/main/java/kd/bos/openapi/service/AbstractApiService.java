/*
 * Runs an open API service call inside its own ServiceApiContext. executeService calls execute2,
 * which calls execute; execute installs a fresh context holding the request and a new response,
 * gets the result from doExecute, and restores the previous context afterward. Subclasses hook
 * into OpenTrace by returning a trace point and, optionally, by building, enriching and counting
 * labels; a failure in those hooks is logged and the call goes on. getPlugin turns the parameter's
 * plugin names into instances, either script proxies or cached singletons.
 */
package kd.bos.openapi.service;

import com.alibaba.fastjson.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.api.ApiService;
import kd.bos.openapi.api.model.OpenApiResponse;
import kd.bos.openapi.api.params.ApiParam;
import kd.bos.openapi.api.plugin.upper.ApiPlugin;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.base.custom.cache.CustomApiCacheUtil;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.trace.OpenTraceHelper;
import kd.bos.openapi.common.trace.OpenTracePoint;
import kd.bos.openapi.common.util.McConfigUtil;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.script.ProjectInitializerManager;
import kd.sdk.kingscript.host.ScriptProxyFactory;

/**
 * @Description 抽象服务service；子类继承这个抽象类，实现{@link AbstractApiService#doExecute(ApiParam)}即可。
 */
public abstract  class AbstractApiService<P extends ApiParam<?, ? extends ApiPlugin>,R> implements ApiService<P,R> {

    private final static Log LOG = LogFactory.getLog(AbstractApiService.class);

    @Override
    public final ApiServiceData<R> executeService(P param) {
        return this.execute2(param);
    }

    @Override
    public ApiServiceData<R> execute2(P param) {
        return this.execute(param);
    }

    @Override
    public ApiServiceData<R> execute(P param) {

        if (McConfigUtil.needWriteLogDetail()) {
            LOG.info("API_SERVICE:InstanceId:{}, TraceId:{}, API:{}", Instance.getInstanceId(), RequestContext.get().getTraceId(), param.getRequest().getServiceApiData().getUrl());
        }

        // The outer context is kept so that nested service calls get it back once this call
        // finishes.
        ServiceApiContext<?, ?> preServiceApiContext = ServiceApiContext.getContext();
        ServiceApiContext<?, Map<String, Object>> serviceApiContext = new ServiceApiContext<>(param.getRequest(), new OpenApiResponse());
        ServiceApiContext.set(serviceApiContext);
        OpenTracePoint tracePoint = getTracePoint(param);
        Map<String, String> labels = null;
        if (tracePoint != null) {
            try {
                // A failing label builder never stops the call; it falls back to the default
                // labels.
                labels = buildTraceLabels(param);
            } catch (Throwable t) {
                LOG.warn("OpenTrace V2 buildTraceLabels error, fallback to default labels: " + tracePoint, t);
                labels = buildDefaultTraceLabels();
            }
        }
        String form = labels != null ? labels.getOrDefault("formId", "")
            : "";
        // Without a trace point a no-op record is used, so the body runs the same way on both
        // paths.
        try (OpenTraceHelper.TraceRecord record = tracePoint != null
            ? OpenTraceHelper.startRecord(tracePoint, form, labels)
            : OpenTraceHelper.noOp()) {
            ApiServiceData<R> result;
            try {
                result = doExecute(param);
                // The result is stamped with this instance's id, and ext data is read from
                // whichever context is current after doExecute, which can differ from the one
                // installed above.
                result.setPluginInstanceId(Instance.getInstanceId());
                ServiceApiContext<?, ?> currentContext = ServiceApiContext.getContext();
                if (currentContext != null && currentContext.getExtData() != null) {
                    result.setExtData(currentContext.getExtData());
                }
                if (tracePoint != null) {
                    try {
                        long dataCount = getTraceDataCount(param, result);
                        // Counts of zero or less are not recorded, so the default
                        // getTraceDataCount never sets a data count.
                        if (dataCount > 0) {
                            record.setDataCount(dataCount);
                        }
                        enrichTraceLabels(param, result, labels);
                    } catch (Throwable t) {
                        LOG.warn("OpenTrace enrich labels error", t);
                    }
                }
                return result;
            } catch (JSONException ex) {
                // JSON parse failures surface as an HTTP bad request carrying the parser's
                // message.
                throw new OpenApiException(ApiErrorCode.HTTP_BAD_REQUEST, ex.getMessage());
            } finally {
                // Runs whether doExecute returned or threw: the context is closed and the previous
                // one reinstated, before the trace record closes.
                ServiceApiContext.close();
                if (preServiceApiContext != null) {
                    ServiceApiContext.set(preServiceApiContext);
                }
            }
        }
    }

    /**
     * OpenTrace V2：子类可重写自动包一层 trace；返回 null 表示不自动采集。
     */
    protected OpenTracePoint getTracePoint(P param) {
        return null;
    }

    /**
     * OpenTrace V2：子类可重写构造 trace labels；默认走基础兜底 labels。
     */
    protected Map<String, String> buildTraceLabels(P param) {
        return buildDefaultTraceLabels();
    }

    private Map<String, String> buildDefaultTraceLabels() {
        Map<String, String> labels = new HashMap<>();
        labels.put("formId", "");
        labels.put("version", "v2");
        return labels;
    }

    /**
     * OpenTrace V2：子类可重写补充 trace labels，需保证 fail-open。
     */
    protected void enrichTraceLabels(P param, ApiServiceData<R> result, Map<String, String> labels) {
        // default no-op
    }

    protected long getTraceDataCount(P param, ApiServiceData<R> result) {
        return 0;
    }
    
    @SuppressWarnings("unchecked")
	@Override
    public <Plugin> List<Plugin>  getPlugin(P param) {
        List<String> plugins = param.getPlugins();
        List<Plugin> res = new ArrayList<>(4);
        Map<String, Integer> pluginOriginTypeMap = param.getPluginOriginTypeMap();
        for (String plugin : plugins) {
        	Integer type = pluginOriginTypeMap.get(plugin);
        	// Plugins whose origin type is 4 get a script proxy; any other type, including a name
        	// missing from the origin map, uses the cached singleton from CustomApiCacheUtil.
        	if (type != null && 4 == type) {
        		res.add((Plugin) ScriptProxyFactory.createPluginProxy(plugin, ProjectInitializerManager::getEngineAutoDebug));
        	} else {
        		res.add(CustomApiCacheUtil.getOrRegisterSingletonInstance(plugin));
        	}
        }
        return res;
    }
}
