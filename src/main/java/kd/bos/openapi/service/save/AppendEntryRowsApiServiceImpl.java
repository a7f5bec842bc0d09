/*
 * Runs an append-entry-rows request through AppendEntryRowService in a fixed order: initialize,
 * then preExecute, then execute. It turns the per-bill save result into either a success response
 * or a Data_Invalid failure, each carrying the elapsed milliseconds. For tracing, it finds the
 * entry key as the first list-valued field other than "id" in the first record. It then reports
 * that key, the form id and the total entry rows across all records.
 */
package kd.bos.openapi.service.save;

import java.util.List;
import java.util.Map;

import kd.bos.openapi.api.AppendEntryRowsApiService;
import kd.bos.openapi.api.params.ApiAppendEntryRowsParam;
import kd.bos.openapi.api.plugin.ApiAppendEntryRowsPlugin;
import kd.bos.openapi.api.result.ApiSaveItemData;
import kd.bos.openapi.api.result.ApiSaveResult;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.trace.OpenTracePoint;
import kd.bos.openapi.service.AbstractApiService;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.openapi.service.save.service.AppendEntryRowService;

public class AppendEntryRowsApiServiceImpl extends AbstractApiService<ApiAppendEntryRowsParam<ApiAppendEntryRowsPlugin>, ApiSaveResult> implements AppendEntryRowsApiService {
    @Override
    public ApiServiceData<ApiSaveResult> doExecute(ApiAppendEntryRowsParam<ApiAppendEntryRowsPlugin> param) {

        // The start time is taken before the service is built, so the reported cost covers
        // initialize, preExecute and execute together.
        final long startTime = System.currentTimeMillis();

        // 构建执行服务类实例
        AppendEntryRowService appendEntryRowService = new AppendEntryRowService();

        // 初始化
        appendEntryRowService.initialize(param);

        // 预执行
        appendEntryRowService.preExecute();

        // 交给基础组件执行
        ApiSaveResult result = appendEntryRowService.execute();

        long endTime = System.currentTimeMillis();

        // Success needs every item's bill status to be true; an empty result list also counts as
        // success because allMatch is true on an empty stream. On failure, only the first error
        // message becomes the message, while the whole result stays in the response.
        boolean allMatch = result.getResult().stream().allMatch(ApiSaveItemData::isBillStatus);

        if (allMatch) {
            return ApiServiceData.ofTrue(ServiceApiContext.getResponse(result), endTime - startTime);
        }
        return ApiServiceData.ofFalse(ApiErrorCode.Data_Invalid.getStatusCode(), result.fetchFirstErrorMessage(), ServiceApiContext.getResponse(result), endTime - startTime);
    }

    @Override
    protected OpenTracePoint getTracePoint(ApiAppendEntryRowsParam<ApiAppendEntryRowsPlugin> param) {
        return OpenTracePoint.API_ENTRY_APPEND;
    }

    @Override
    protected Map<String, String> buildTraceLabels(ApiAppendEntryRowsParam<ApiAppendEntryRowsPlugin> param) {
        List<Map<String, Object>> dataList = param.getDataList();
        // The key and the row count are recomputed here and again in getTraceDataCount from the
        // same data list.
        String entryKey = extractEntryKey(dataList);
        int rowCount = countEntryRows(dataList, entryKey);
        Map<String, String> labels = super.buildTraceLabels(param);
        // A null form id becomes an empty string so no label value is null.
        labels.put("formId", param.getFormId() != null ? param.getFormId() : "");
        labels.put("entryKey", entryKey);
        labels.put("rowCount", String.valueOf(rowCount));
        return labels;
    }

    @Override
    protected long getTraceDataCount(ApiAppendEntryRowsParam<ApiAppendEntryRowsPlugin> param, ApiServiceData<ApiSaveResult> result) {
        List<Map<String, Object>> dataList = param.getDataList();
        String entryKey = extractEntryKey(dataList);
        return countEntryRows(dataList, entryKey);
    }

    /**
     * 从批量数据中提取分录 key
     */
    private String extractEntryKey(List<Map<String, Object>> dataList) {
        // Only the first record is inspected; if it has several list fields, map iteration order
        // decides which wins, e.g. {id:1, entry:[a,b]} gives "entry".
        if (dataList == null || dataList.isEmpty()) {
            return "";
        }
        Map<String, Object> firstData = dataList.get(0);
        if (firstData == null) {
            return "";
        }
        for (Map.Entry<String, Object> entry : firstData.entrySet()) {
            String key = entry.getKey();
            // The "id" field is skipped even if it holds a list.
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
        // An empty key means no entry field was found, so the count is 0 without scanning.
        if (dataList == null || dataList.isEmpty() || entryKey.isEmpty()) {
            return 0;
        }
        int total = 0;
        // Records that are null, or whose value under the key is missing or not a List, add
        // nothing; records with 2 and 3 rows give 5.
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
