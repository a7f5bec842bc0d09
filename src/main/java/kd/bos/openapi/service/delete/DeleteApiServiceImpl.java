/*
 * Implements the delete endpoint: it builds a filter from the request and lets each
 * ApiDeletePlugin rewrite it. It then queries the matching primary keys, runs the delete operation
 * on them and reports the outcome of every key, with its bill number and any errors. doExecute
 * stores the matched key count in the ServiceApiContext ext data under "rowCount". The trace hooks
 * read that value back afterwards, so they only see it once doExecute has run in the same context.
 */
package kd.bos.openapi.service.delete;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.api.DeleteApiService;
import kd.bos.openapi.api.params.ApiDeleteParam;
import kd.bos.openapi.api.params.ApiParam;
import kd.bos.openapi.api.plugin.ApiDeletePlugin;
import kd.bos.openapi.api.result.ApiDeleteResult;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.api.result.BaseFilterItemData;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.trace.OpenTracePoint;
import kd.bos.openapi.common.util.Pair;
import kd.bos.openapi.service.AbstractApiService;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.openapi.service.statusconvert.StatusConvertApiServiceImpl;
import kd.bos.openapi.service.util.ApiServiceDataUtil;
import kd.bos.openapi.service.util.FilterUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class DeleteApiServiceImpl extends AbstractApiService<ApiDeleteParam, ApiDeleteResult> implements DeleteApiService {

    private static final Log LOG = LogFactory.getLog(DeleteApiServiceImpl.class);

	@Override
	public ApiServiceData<ApiDeleteResult> doExecute(ApiDeleteParam param) {
		Pair<Boolean, QFilter> qFilterPair =
				FilterUtil.getQFilters(param.getRequest().getServiceApiData().getUrl(), param);
		QFilter originFilter = qFilterPair.getValue();
		// The filter is copied so that plugins changing it cannot alter the one returned by
		// FilterUtil.
		QFilter filter = originFilter == null ? null : originFilter.copy();

		List<ApiDeletePlugin> pluginList = getPlugin(param);
        // Plugins run in a chain: each receives the previous result and a read-only view of the
        // request data, and may return a replacement filter or null.
        for (ApiDeletePlugin plugin : pluginList) {
            filter = plugin.getFilter(filter, Collections.unmodifiableMap(param.getRequest().getData()));
        }

		// Refuses to delete when no condition is left after the plugins.
		if (filter == null) {
			throw new OpenApiException(ApiErrorCode.HTTP_BAD_REQUEST,
					ResManager.loadKDString("删除操作的条件不能为空。", "DeleteApiServiceImpl_0", "bos-open-service")
					);
		}

		QFilter[] filters = new QFilter[] {filter};

		long start = System.currentTimeMillis();

		// Integer.MAX_VALUE is passed as the row limit for the key query.
		List<Object> pkIds = QueryServiceHelper.queryPrimaryKeys(param.getFormId(), filters, null, Integer.MAX_VALUE);

        // A failure to record trace data is only logged; the deletion still goes on.
        try {
            ServiceApiContext.getContext().putExtData("rowCount", pkIds.size());
        } catch (Exception e) {
            LOG.warn("埋点数据存入上下文失败", e);
        }

        if (pkIds.size() == 0) {
			throw new OpenApiException(ApiErrorCode.HTTP_BAD_REQUEST, String
					.format(ResManager.loadKDString("未查找到需要%1$s的数据，过滤条件为%2$s", "DeleteApiServiceImpl_1", "bos-open-service"), "delete", Arrays.toString(filters)));
		}
		ApiServiceDataUtil.checkBillCount(pkIds.size());
		// A key count equal to the limit passed to queryPrimaryKeys may mean the result was cut
		// short, so the request is refused.
		if (pkIds.size() == Integer.MAX_VALUE) {
			throw new OpenApiException(ApiErrorCode.HTTP_BAD_REQUEST,
					String.format(ResManager.loadKDString("要删除的数据超过最大值 %s, 请修改删除条件。", "DeleteApiServiceImpl_2", "bos-open-service"), Integer.MAX_VALUE));
		}

		FormConfig config = FormMetadataCache.getFormConfig(param.getFormId());
		BillEntityType dt = (BillEntityType) EntityMetadataCache.getDataEntityType(config.getEntityTypeId());

		// The bill number column is added only when the entity stores one, giving "id" plus that
		// field name.
		String selectFields = "id";
		boolean dbBillnoExist = StatusConvertApiServiceImpl.isDbBillnoExist(dt);
		if (dbBillnoExist) {
			selectFields = selectFields.concat(",").concat(dt.getBillNo());
		}
		// Queried before the delete runs, so a number can still be read for every key.
		DynamicObjectCollection returnFields =
				QueryServiceHelper.query(param.getFormId(), selectFields, new QFilter[] {new QFilter("id", "in", pkIds)});

		OperateOption option = createOption(param);
		OperationResult operationResult =
				OperationServiceHelper.executeOperate(param.getOperationNumber(), param.getFormId(), pkIds.toArray(), option);

		long end = System.currentTimeMillis();

		ApiDeleteResult result = new ApiDeleteResult();
		result.setSuccessCount(operationResult.getSuccessPkIds().size());
		// Fail count is total minus successes; for example, 5 keys with 3 successes gives 2
		// failures.
		result.setFailCount(pkIds.size() - operationResult.getSuccessPkIds().size());
		result.setFilter(Arrays.toString(filters));
		result.setTotalCount(pkIds.size());
		List<BaseFilterItemData> resultsData = new ArrayList<>(pkIds.size());
		result.setResult(resultsData);
		for (Object pkId : pkIds) {
			BaseFilterItemData data = new BaseFilterItemData();
			data.setId(pkId.toString());
			if (dbBillnoExist) {
				String sBillNo = returnFields.stream().filter(obj -> obj.get("id").equals(pkId)).findFirst().get()
						.getString(dt.getBillNo());
				data.setNumber(sBillNo);

			}
			// A key missing from the success ids collects every error or validation message whose
			// pk matches it. billStatus true means the key was deleted.
			Optional<Object> first = operationResult.getSuccessPkIds().stream().filter(i -> i.equals(pkId)).findFirst();
			if (first == Optional.empty()) {
				List<IOperateInfo> ivs = operationResult.getAllErrorOrValidateInfo().stream()
						.filter(ev -> ev.getPkValue().equals(pkId)).collect(Collectors.toList());
				for (IOperateInfo iOperateInfo : ivs) {
					data.getErrors().add(iOperateInfo.getMessage());
				}
			}
			data.setBillStatus(first != Optional.empty());
			resultsData.add(data);
		}

		// Overall success follows operationResult.isSuccess(). On failure the first error message
		// is reported, and the per-key result is still returned. The elapsed time covers
		// everything from the key query through the operation.
		if (operationResult.isSuccess()) {
			return ApiServiceData.ofTrue(ServiceApiContext.getResponse(result), end - start);
		} else {
			return ApiServiceData.ofFalse(ApiErrorCode.Data_Invalid.getStatusCode(),
					result.fetchFirstErrorMessage(), ServiceApiContext.getResponse(result), end - start);
		}
	}

    @Override
    protected OpenTracePoint getTracePoint(ApiDeleteParam param) {
        return OpenTracePoint.API_DELETE;
    }

    @Override
    protected Map<String, String> buildTraceLabels(ApiDeleteParam param) {
        Map<String, String> labels = super.buildTraceLabels(param);
        // dataCount starts at "0" and is replaced in enrichTraceLabels once rowCount is available.
        labels.put("formId", param.getFormId() != null ? param.getFormId() : "");
        labels.put("dataCount", "0");
        return labels;
    }

    @Override
    protected void enrichTraceLabels(ApiDeleteParam param, ApiServiceData<ApiDeleteResult> result,
                                     Map<String, String> labels) {
        Map<String, Object> extData = ServiceApiContext.getContext() != null ?
                ServiceApiContext.getContext().getExtData() : null;
        Object rowCount = extData != null ? extData.get("rowCount") : null;
        if (rowCount != null) {
            labels.put("dataCount", String.valueOf(rowCount));
        }
    }

    @Override
    protected long getTraceDataCount(ApiDeleteParam param, ApiServiceData<ApiDeleteResult> result) {
        // Returns 0 when the context, the ext data or rowCount is missing, or when rowCount is not
        // a Number.
        Map<String, Object> extData = ServiceApiContext.getContext() != null ?
                ServiceApiContext.getContext().getExtData() : null;
        Object rowCount = extData != null ? extData.get("rowCount") : null;
        if (rowCount instanceof Number) {
            return ((Number) rowCount).longValue();
        }
        return 0;
    }

    private OperateOption createOption(ApiDeleteParam param) {
		// Each request option becomes an operation variable with the same key and value, which is
		// passed on to executeOperate.
		OperateOption option = OperateOption.create();
		Map<String, String> optionsMap = param.getOptionsMap();
		for (Map.Entry<String, String> entry : optionsMap.entrySet()) {
			option.setVariableValue(entry.getKey(), entry.getValue());
		}
		return option;

	}

}
