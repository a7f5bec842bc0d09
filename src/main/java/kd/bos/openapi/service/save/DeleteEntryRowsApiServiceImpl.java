/*
 * Runs a delete-entry-rows request through DeleteEntryRowService in a fixed order: initialize,
 * then preExecute, then execute. It maps the per-bill result to success, or to a Data_Invalid
 * failure carrying the first error message; both carry the elapsed milliseconds. Trace labels and
 * the trace data count come from the request data. The first non-"id" list field of the first
 * record names the entry. The sizes of that field's lists are summed over all records.
 */
package kd.bos.openapi.service.save;

import java.util.List;
import java.util.Map;

import kd.bos.openapi.api.DeleteEntryRowsApiService;
import kd.bos.openapi.api.params.ApiDeleteEntryRowsParam;
import kd.bos.openapi.api.plugin.ApiDeleteEntryRowsPlugin;
import kd.bos.openapi.api.result.ApiSaveItemData;
import kd.bos.openapi.api.result.ApiSaveResult;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.trace.OpenTracePoint;
import kd.bos.openapi.service.AbstractApiService;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.openapi.service.save.service.DeleteEntryRowService;

public class DeleteEntryRowsApiServiceImpl extends AbstractApiService<ApiDeleteEntryRowsParam<ApiDeleteEntryRowsPlugin>, ApiSaveResult> implements DeleteEntryRowsApiService {

    @Override
    public ApiServiceData<ApiSaveResult> doExecute(ApiDeleteEntryRowsParam<ApiDeleteEntryRowsPlugin> param) {
        // Timing starts before the service instance exists, so construction and all three phases
        // are included in the cost.
        final long startTime = System.currentTimeMillis();

        // 构建执行服务类实例
        DeleteEntryRowService deleteEntryRowService = new DeleteEntryRowService();

        // 初始化
        deleteEntryRowService.initialize(param);

        // 预执行
        deleteEntryRowService.preExecute();

        // 交给基础组件执行
        ApiSaveResult result = deleteEntryRowService.execute();

        long endTime = System.currentTimeMillis();

        // allMatch is true for an empty result list, so a result with no items is reported as
        // success.
        boolean allMatch = result.getResult().stream().allMatch(ApiSaveItemData::isBillStatus);

        if (allMatch) {
            return ApiServiceData.ofTrue(ServiceApiContext.getResponse(result), endTime - startTime);
        }

        // Only the first error message is surfaced as the message; the full per-bill result is
        // still returned in the response.
        return ApiServiceData.ofFalse(ApiErrorCode.Data_Invalid.getStatusCode(), result.fetchFirstErrorMessage(), ServiceApiContext.getResponse(result), endTime - startTime);
    }

    @Override
    protected OpenTracePoint getTracePoint(ApiDeleteEntryRowsParam<ApiDeleteEntryRowsPlugin> param) {
        return OpenTracePoint.API_ENTRY_DELETE;
    }

    @Override
    protected Map<String, String> buildTraceLabels(ApiDeleteEntryRowsParam<ApiDeleteEntryRowsPlugin> param) {
        List<Map<String, Object>> dataList = param.getDataList();
        // getTraceDataCount repeats this same key lookup and count, so both always agree for one
        // param.
        String entryKey = extractEntryKey(dataList);
        int rowCount = countEntryRows(dataList, entryKey);
        Map<String, String> labels = super.buildTraceLabels(param);
        // Null form ids are stored as an empty string.
        labels.put("formId", param.getFormId() != null ? param.getFormId() : "");
        labels.put("entryKey", entryKey);
        labels.put("rowCount", String.valueOf(rowCount));
        return labels;
    }

    @Override
    protected long getTraceDataCount(ApiDeleteEntryRowsParam<ApiDeleteEntryRowsPlugin> param, ApiServiceData<ApiSaveResult> result) {
        List<Map<String, Object>> dataList = param.getDataList();
        String entryKey = extractEntryKey(dataList);
        return countEntryRows(dataList, entryKey);
    }

    /**
     * 从批量数据中提取分录 key
     */
    private String extractEntryKey(List<Map<String, Object>> dataList) {
        // Returns an empty string for a null or empty list, a null first record, or a first record
        // with no list field. Later records are never examined for the key.
        if (dataList == null || dataList.isEmpty()) {
            return "";
        }
        Map<String, Object> firstData = dataList.get(0);
        if (firstData == null) {
            return "";
        }
        for (Map.Entry<String, Object> entry : firstData.entrySet()) {
            String key = entry.getKey();
            // A list stored under "id" is never taken as the entry key.
            if (!"id".equals(key) && entry.getValue() instanceof List) {
                return key;
            }
        }
        return "";
    }

    /**
     * 计算所有数据中分录行的总数
     */
    private int countEntryRows(List<Map<String, Object>> dataList, String entryKey) {
        // With no entry key there is nothing to count, so 0 is returned.
        if (dataList == null || dataList.isEmpty() || entryKey.isEmpty()) {
            return 0;
        }
        int total = 0;
        // Null records are skipped, and so are values that are not lists; e.g. lists of sizes 1, 4
        // and a missing value total 5.
        for (Map<String, Object> data : dataList) {
            if (data == null) {
                continue;
            }
            Object entryData = data.get(entryKey);
            if (entryData instanceof List) {
                total += ((List<?>) entryData).size();
            }
        }
        return total;
    }

}
