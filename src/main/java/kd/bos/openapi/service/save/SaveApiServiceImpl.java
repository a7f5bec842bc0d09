/*
 * Handles the save API in two stages. execute2 maps the raw records against the API model cached
 * for the request URL, then fills the param with the form id, mapped data, judge keys, plugins and
 * optional save settings. It then guards the save with a distributed lock keyed on account, API id
 * and a SHA-256 of the input, so that identical concurrent requests do not run together. doExecute
 * lets plugins rewrite the data and runs SaveService through initialize, preExecute and execute.
 * It records row counts in the context's ext data and always releases the page cache. The trace
 * methods read back the lock wait and entry-row count stored there.
 */
package kd.bos.openapi.service.save;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.action.api.operation.ApiSave;
import kd.bos.openapi.action.util.DataMappingResult;
import kd.bos.openapi.action.util.DataMappingUtil;
import kd.bos.openapi.action.util.OpenApiSaveResultUtil;
import kd.bos.openapi.api.SaveApiService;
import kd.bos.openapi.api.model.OpenApiResponse;
import kd.bos.openapi.api.params.ApiSaveParam;
import kd.bos.openapi.api.params.SaveParam;
import kd.bos.openapi.api.plugin.ApiSavePlugin;
import kd.bos.openapi.api.result.ApiSaveError;
import kd.bos.openapi.api.result.ApiSaveItemData;
import kd.bos.openapi.api.result.ApiSaveResult;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.base.beacon.ApiBeaconReporter;
import kd.bos.openapi.base.dataservice.OpenApiDataUtil;
import kd.bos.openapi.base.model.ApiModel;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.trace.OpenTracePoint;
import kd.bos.openapi.common.util.JsonUtil;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.service.AbstractApiService;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.openapi.service.save.service.SaveService;
import kd.bos.openapi.service.util.ApiServiceDataUtil;

import org.apache.commons.codec.digest.DigestUtils;

public class SaveApiServiceImpl extends AbstractApiService<ApiSaveParam<ApiSavePlugin>, ApiSaveResult> implements SaveApiService {

    private static final Log LOG = LogFactory.getLog(SaveApiServiceImpl.class);
    @Override
    public ApiServiceData<ApiSaveResult> execute2(ApiSaveParam<ApiSavePlugin> param) {
        String url = param.getRequest().getServiceApiData().getUrl();
        ApiModel api = OpenApiDataUtil.getApiModelFromCache(url);
        // A failed mapping returns a bad-request error without locking or saving. The failed count
        // is set to the whole input size, so 3 records with one bad field report 3 failures.
        DataMappingResult<List<Map<String, Object>>, List<ApiSaveError>> mappingResult = DataMappingUtil.mapping(param.getDataList(), api.getRequestList(),
                false, isInOrderFieldOfReq(param.getOptionsMap()));
        if (!mappingResult.isSuccess()) {
            ApiSaveResult errorResult = OpenApiSaveResultUtil.convent(mappingResult.getError(), api.getFormId());
            errorResult.setFailCount(param.getDataList().size());
            return ApiServiceData.of(false, new OpenApiResponse(errorResult, null), 0L,
                    new OpenApiException(ApiErrorCode.HTTP_BAD_REQUEST,
                            errorResult.fetchFirstErrorMessage()));
        } else {
            List<Map<String, Object>> dataList = mappingResult.getData();
            // The param is changed in place; checkRepeatJudgeKey, the locked save and the trace
            // labels all read these values, so these setters must run first.
            param.setFormId(api.getFormId());
            param.setDataList(dataList);
            param.setKeyMap(ApiSave.getJudgeKey(api.getRequestList()));
            param.setPlugins(api.getApiPlugin());
            param.setPluginOriginTypeMap(api.getPluginOriginTypeMap());
            // The save settings are only replaced when the API model configures them.
            if (StringUtil.isNotEmpty(api.getSaveParam())) {
                param.setSaveParam(JSON.parseObject(api.getSaveParam(), SaveParam.class));
            }
            ApiSave.checkRepeatJudgeKey(param);
            // The hash input is the caller's inputParam when present, else the mapped data
            // serialized with sorted fields, so that field order alone does not change the hash.
            String inputPara = param.getInputParam();
            if (StringUtil.isEmpty(inputPara)) {
                inputPara = JsonUtil.toStringBySortField(param.getDataList());
            }
            String hashKey = DigestUtils.sha256Hex(inputPara);
            //请求锁key
            String lockKey = RequestContext.get().getAccountId() + "_ChkRepSave_" + param.getRequest().getServiceApiData().getApiId() + "_" + hashKey;
            DLock lock = DLock.create(lockKey, "OpenApi.Save.CheckRepeatReq-" + param.getRequest().getHttpRequestUrl() + "_" + hashKey).fastMode();
            Throwable primaryError = null;
            try {
                long lockStart = System.currentTimeMillis();
                // If the lock is not obtained within tryLock(5000), the save is not run and a
                // Data_Repeat_Execute failure with an empty response and zero cost is returned.
                if (lock.tryLock(5000)) {
                    long lockWaitMs = System.currentTimeMillis() - lockStart;
                    // The wait time goes into ext data for buildTraceLabels; it is skipped when no
                    // context exists.
                    ServiceApiContext<?, ?> lockCtx = ServiceApiContext.getContext();
                    if (lockCtx != null) {
                        lockCtx.putExtData("lockWaitMs", lockWaitMs);
                    }
                    return this.execute(param);
                }
                return ApiServiceData.ofFalse(ApiErrorCode.Data_Repeat_Execute.getStatusCode(), ApiErrorCode.Data_Repeat_Execute.toString(), new OpenApiResponse(), 0L);
            } catch (Throwable error) {
                // The error is remembered so finally knows whether a failing close must be kept
                // from hiding it.
                primaryError = error;
                throw error;
            } finally {
                if (lock != null) {
                    // After a failure, a close error is attached as suppressed and the original is
                    // rethrown; on the normal path a close error propagates itself.
                    if (primaryError != null) {
                        // 保留原始异常，关闭锁时的异常作为被抑制异常附加
                        try {
                            lock.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        lock.close();
                    }
                }
            }
        }
    }

    @Override
    public ApiServiceData<ApiSaveResult> doExecute(ApiSaveParam<ApiSavePlugin> param) {
        // The bill count is checked on the incoming list before any plugin can change its size.
        ApiServiceDataUtil.checkBillCount(param.getDataList().size());
        // Plugins run in order, each receiving the previous plugin's output; the param's list is
        // only replaced when plugins exist.
        if(param.getPlugins().size()>0) {
            List<Map<String, Object>> data = param.getDataList();
            List<ApiSavePlugin> pluginList = getPlugin(param);
            for (ApiSavePlugin plugin : pluginList) {
                data = plugin.preHandleRequestData(data);
            }
            param.setDataList(data);
        }
        // The timer starts after plugin processing, so the reported cost excludes plugin time.
        final long startTime = System.currentTimeMillis();
        // 构建执行服务类实例
        SaveService service = new SaveService();
        // The try ensures releasePageCache runs even when initialize, preExecute or execute
        // throws.
        try {
            // 初始化
            service.initialize(param);

            // 预执行
            service.preExecute();

            // 交给基础组件执行
            ApiSaveResult apiSaveResult = service.execute();

            long modelTimeCost = System.currentTimeMillis() - startTime;

            // Ext data is written after a successful execute and before the response is built, so
            // enrichTraceLabels can read it.
            setSaveApiExtData(param);

            // An empty result list counts as success; otherwise the first error message becomes
            // the failure message.
            boolean allMatch = apiSaveResult.getResult().stream().allMatch(ApiSaveItemData::isBillStatus);
            if(allMatch) {
                return ApiServiceData.ofTrue(ServiceApiContext.getResponse(apiSaveResult), modelTimeCost);
            }
            return ApiServiceData.ofFalse(ApiErrorCode.Data_Invalid.getStatusCode(), apiSaveResult.fetchFirstErrorMessage(), ServiceApiContext.getResponse(apiSaveResult), modelTimeCost);
        } finally {
            // 服务执行后要释放页面缓存
            service.releasePageCache();
        }
    }

    @Override
    protected OpenTracePoint getTracePoint(ApiSaveParam<ApiSavePlugin> param) {
        return OpenTracePoint.API_SAVE;
    }

    @Override
    protected Map<String, String> buildTraceLabels(ApiSaveParam<ApiSavePlugin> param) {
        Map<String, String> labels = super.buildTraceLabels(param);
        labels.put("formId", param.getFormId() != null ? param.getFormId() : "");
        labels.put("dataCount", String.valueOf(param.getDataList() != null ? param.getDataList().size() : 0));
        // The label falls back to "0" when no wait was recorded, for example when the lock path
        // did not run or no context exists.
        ServiceApiContext<?, ?> lockCtx = ServiceApiContext.getContext();
        Map<String, Object> extData = lockCtx != null ? lockCtx.getExtData() : null;
        Object lockWait = extData != null ? extData.get("lockWaitMs") : null;
        labels.put("lockWaitMs", lockWait != null ? String.valueOf(lockWait) : "0");
        return labels;
    }

    @Override
    protected void enrichTraceLabels(ApiSaveParam<ApiSavePlugin> param,
            ApiServiceData<ApiSaveResult> result, Map<String, String> labels) {
        // entryRowCount 已在 setSaveApiExtData() 中写入 extData，此处读取并补入 labels
        ServiceApiContext<?, ?> saveCtx = ServiceApiContext.getContext();
        Map<String, Object> extData = saveCtx != null ? saveCtx.getExtData() : null;
        Object entryRowCount = extData != null ? extData.get("entryRowCount") : null;
        // The label is omitted rather than set to zero when setSaveApiExtData did not store a
        // value.
        if (entryRowCount != null) {
            labels.put("entryRowCount", String.valueOf(entryRowCount));
        }
    }

    @Override
    protected long getTraceDataCount(ApiSaveParam<ApiSavePlugin> param, ApiServiceData<ApiSaveResult> result) {
        // dataCount 语义：API 单据主体记录数（与 buildTraceLabels 一致）
        // 分录行数保存在 entryRowCount label 中（由 enrichTraceLabels 注入）
        return param.getDataList() != null ? param.getDataList().size() : 0;
    }

    /**
     * Any exception, including a missing context, is only logged so trace bookkeeping cannot fail
     * a completed save; rowCount holds the bill count.
     */
    private static void setSaveApiExtData(ApiSaveParam<ApiSavePlugin> param) {
        try {
            int entryRowCount = ApiBeaconReporter.computeEntryRowCount(param.getDataList());
            ServiceApiContext.getContext().putExtData("entryRowCount", entryRowCount);
            ServiceApiContext.getContext().putExtData("rowCount", param.getDataList().size());
        } catch (Exception e) {
            LOG.warn("保存操作埋点数据写入失败", e);
        }
    }

    private static boolean isInOrderFieldOfReq(Map<String, String> optionsMap) {
        // Only the exact string "true" enables ordering; a null map, a missing option or "TRUE"
        // all give false.
        if (optionsMap != null) {
            String isInOrderFieldOfReq = optionsMap.get("isInOrderFieldOfReq");
            return "true".equals(isInOrderFieldOfReq);
        }
        return false;
    }

}
