/*
 * Runs the OpenAPI script bound to the request URL and shapes its output. doExecute finds the
 * ApiModel in the cache by URL and deep-copies the request data into a KHashMap context. It then
 * adds an $api.request.data copy, evaluates the script against that context and builds a timed
 * response from it. execute2 wraps the inherited execute, keeps only the fields declared in the
 * model's response list and, when privacy transfer applies, passes them through the privacy
 * mapping. The trace hooks tag each run as SCRIPT_EXECUTE with the script's id and name.
 */
package kd.bos.openapi.service.script;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.action.api.script.ApiScriptUtil;
import kd.bos.openapi.action.util.DataMappingUtil;
import kd.bos.openapi.action.util.PrivacyTransDataUtil;
import kd.bos.openapi.api.ScriptApiService;
import kd.bos.openapi.api.params.ApiParam;
import kd.bos.openapi.api.params.ApiScriptParam;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.base.dataservice.OpenApiDataUtil;
import kd.bos.openapi.base.model.ApiModel;
import kd.bos.openapi.base.model.ApiResponseModel;
import kd.bos.openapi.base.script.OpenApiScript;
import kd.bos.openapi.common.trace.OpenTracePoint;
import kd.bos.openapi.common.util.KHashMap;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.service.AbstractApiService;
import kd.bos.openapi.service.context.ServiceApiContext;

import org.apache.commons.lang3.SerializationUtils;

public class ScriptApiServiceImpl extends AbstractApiService<ApiScriptParam, Map<String, Object>> implements ScriptApiService {

    private static final Log LOG = LogFactory.getLog(ScriptApiServiceImpl.class);


    @Override
    public ApiServiceData<Map<String, Object>> execute2(ApiScriptParam param) {
        ApiServiceData<Map<String, Object>> serviceData = execute(param);
        String url = param.getRequest().getServiceApiData().getUrl();
        // The model is fetched again by URL here. Its response list drives both the field
        // filtering and the privacy check below.
        ApiModel api = OpenApiDataUtil.getApiModelFromCache(url);
        List<ApiResponseModel> responseList = api.getResponseList();
        //获取规定的返回结果
        Map<String, Object> result = ApiScriptUtil.getResult(serviceData.getResponse().getData(), responseList);

        // 返回结果过滤响应报文
        if (PrivacyTransDataUtil.isPrivacyTransData() && PrivacyTransDataUtil.isConfigTransDataTag(responseList)) {
            // Privacy mapping replaces the filtered result only when privacy transfer is on and
            // the response list carries the transfer tag. Otherwise the filtered map is returned
            // as is.
            Map<String, Object> mappingResult = DataMappingUtil.privacyTransDataMappingResult(result, responseList, false);
            serviceData.getResponse().setData(mappingResult);
        } else {
            // 将结果设置到返回结果当中
            serviceData.getResponse().setData(result);
        }
        return serviceData;
    }

    @Override
    public ApiServiceData<Map<String, Object>> doExecute(ApiScriptParam param) {
        String url = param.getRequest().getServiceApiData().getUrl();
        ApiModel apiModel = OpenApiDataUtil.getApiModelFromCache(url);
        OpenApiScript script = apiModel.getApiScript();
        // SerializationUtils.clone makes a deep copy, so the script can change ctx without
        // touching the request's own data. Every value must be Serializable, or the clone throws.
        KHashMap<String, Object> ctx = SerializationUtils.clone(KHashMap.create().setAll(param.getRequest().getData()));
        // Timings cover only script evaluation. With no script, the response is built from the
        // copied request data alone.
        long startTime = System.currentTimeMillis();
        if (script != null) {
            // $api is set just before eval so the script can read it. It is not set when no script
            // exists.
            initScriptVar(ctx, param);
            script.eval(ctx);
        }
        long endTime = System.currentTimeMillis();
        return ApiServiceData.ofTrue(ServiceApiContext.getResponse(ctx), startTime, endTime);
    }

    @Override
    protected OpenTracePoint getTracePoint(ApiScriptParam param) {
        return OpenTracePoint.SCRIPT_EXECUTE;
    }

    @Override
    protected Map<String, String> buildTraceLabels(ApiScriptParam param) {
        // scriptId and scriptName are always added, empty when the model cannot be found, so every
        // call yields the same label keys.
        Map<String, String> labels = super.buildTraceLabels(param);
        ApiModel apiModel = getApiModelQuietly(param);
        if (apiModel != null) {
            labels.put("scriptId", String.valueOf(apiModel.getId()));
            labels.put("scriptName", apiModel.getName() != null ? apiModel.getName() : "");
        } else {
            labels.put("scriptId", "");
            labels.put("scriptName", "");
        }
        return labels;
    }

    /**
     * Returns null instead of throwing when any link to the URL is missing, the URL is empty or
     * the lookup fails, so trace labelling cannot break the call.
     */
    private ApiModel getApiModelQuietly(ApiScriptParam param) {
        try {
            if (param == null || param.getRequest() == null || param.getRequest().getServiceApiData() == null) {
                return null;
            }
            String url = param.getRequest().getServiceApiData().getUrl();
            if (StringUtil.isEmpty(url)) {
                return null;
            }
            return OpenApiDataUtil.getApiModelFromCache(url);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static void initScriptVar(KHashMap<String, Object> ctx, ApiScriptParam param) {
        try {
            Map<String, Object> request = new HashMap<>(1);
            // A second, separate deep copy is stored here, so $api.request.data keeps the incoming
            // values even after the script edits the top-level context.
            request.put("data", SerializationUtils.clone(KHashMap.create().setAll(param.getRequest().getData())));
            Map<String, Object> api = new HashMap<>(1);
            api.put("request", request);
            ctx.put("$api", api);

        } catch (Throwable t) {
            // Failures are only logged. The script still runs, just without $api.
            LOG.error(t);
        }
    }
}
