/*
 * Answers paged open-API queries on one form. It checks view permission when the API model enables
 * org authorization filtering, then builds the filter and order from the request and any query
 * plugins. It loads one page of rows from the log ORM, a direct query, or the business data
 * helper, and then serialises, desensitises and counts them. execute wraps the work in a
 * read/write splitting context, and execute2 also remaps the rows to the configured response
 * models unless dynamic-object rows were requested. Row, column, filter and entity-type figures
 * are stored in the ServiceApiContext ext data, which enrichTraceLabels and getTraceDataCount read
 * back after doExecute.
 */
package kd.bos.openapi.service.query;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.splittingread.RW;
import kd.bos.db.splittingread.RWContext;
import kd.bos.db.splittingread.RWScenes;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LogBillEntityType;
import kd.bos.entity.ReportQueryEntityType;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.logorm.LogORM;
import kd.bos.openapi.action.api.operation.ApiQuery;
import kd.bos.openapi.action.util.DataMappingUtil;
import kd.bos.openapi.api.QueryApiService;
import kd.bos.openapi.api.model.ApiQueryOrderByModel;
import kd.bos.openapi.api.params.ApiQueyParam;
import kd.bos.openapi.api.plugin.ApiQueryPlugin;
import kd.bos.openapi.api.result.ApiQueryResult;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.base.beacon.ApiBeaconReporter;
import kd.bos.openapi.base.dataservice.OpenApiDataUtil;
import kd.bos.openapi.base.model.ApiModel;
import kd.bos.openapi.base.model.ApiResponseModel;
import kd.bos.openapi.base.util.DynamicObjectUtil;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.spi.OpenApiDataServiceFactory;
import kd.bos.openapi.common.trace.OpenTraceHelper;
import kd.bos.openapi.common.trace.OpenTracePoint;
import kd.bos.openapi.common.util.CollectionUtil;
import kd.bos.openapi.common.util.ComparatorUtil;
import kd.bos.openapi.common.util.McConfigUtil;
import kd.bos.openapi.common.util.Pair;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.handle.PropertyHandleUtil;
import kd.bos.openapi.service.AbstractApiService;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.openapi.service.util.FilterUtil;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.privacy.PrivacyCenterServiceHelper;

public class QueryApiServiceImpl extends AbstractApiService<ApiQueyParam, ApiQueryResult> implements QueryApiService {

    private static final Log LOG = LogFactory.getLog(QueryApiServiceImpl.class);


    @Override
    public ApiServiceData<ApiQueryResult> execute2(ApiQueyParam param) {
        ApiServiceData<ApiQueryResult> queryResult = execute(param);
        if(param.isDyObjResult()){
            return queryResult;
        }
        List<ApiResponseModel> responseList = ApiQuery.checkIsQueryId(param);
        List<Map<String, Object>> mappingResult = DataMappingUtil
                .mappingResult(queryResult.getResponse().getData().getRows(), responseList);
        queryResult.getResponse().getData().setRows(mappingResult);
        return queryResult;
    }

    @Override
    public ApiServiceData<ApiQueryResult> execute(ApiQueyParam param) {
        // A new context is created only when none exists yet; otherwise the resource is null, and
        // try-with-resources never closes a null resource, so an outer context stays open for
        // whoever created it.
        RW rw = DB.rw();
        try (RWContext context = rw.hasExist() ? null
                : rw.create(RWScenes.openapi, param.getFormId())) {
            return super.execute(param);
        }
    }

    @Override
    public ApiServiceData<ApiQueryResult> doExecute(ApiQueyParam param) {
        String url = param.getRequest().getServiceApiData().getUrl();
        ApiModel apiModel = OpenApiDataUtil.getApiModelFromCache(url);
        McConfigUtil.needWriteLogDetail();
        // This empty-string form is used only for trace labels; the queries themselves still pass
        // param.getFormId().
        String formId = param.getFormId() != null ? param.getFormId() : "";
        // The view permission check runs only when the API model turns on org authorization
        // filtering; a denial throws before any data is read.
        if (apiModel.isOrgAuthorFilter()) {
            if (!PermissionServiceHelper.hasViewPermission(RequestContext.get().getCurrUserId(),
                    apiModel.getAppRealId(), apiModel.getBizObject())) {
                throw new OpenApiException(ApiErrorCode.Data_NoAuth, ResManager
                        .loadKDString("无查询权限。", "ApiQuery_4", ResSystemType.ACTION.getType()));
            }
        }
        // The pair's key tells whether the filter touches entry fields, which later selects the
        // query path; its value is the filter itself and may be null.
        Pair<Boolean, QFilter> qFilterPair = FilterUtil.getQFilters(url, param);

        QFilter origin = qFilterPair.getValue();
        // Plugins get a copy rather than origin; null stays null when the request has no
        // conditions.
        QFilter filter = origin != null ? origin.copy() : null;

        // Shared context handed to every plugin's getOrderBy: request data and headers are
        // read-only views, and orderBy is overwritten on each iteration.
        Map<String, Object> map = new HashMap<>(3);
        map.put("reqData",
                param.getRequest().getData() != null ? Collections.unmodifiableMap(param.getRequest().getData()) : Collections.emptyMap());
        map.put("reqHeaders",
                param.getRequest().getRequestHeaders() != null ? Collections.unmodifiableMap(param.getRequest().getRequestHeaders()) : Collections.emptyMap());
        String orderBy = param.getOrderBys();
        List<ApiQueryPlugin> pluginList = getPlugin(param);
        // Plugins form a chain: each one receives the filter and order produced by the one before
        // it. For example, if plugin A returns "number desc", plugin B sees that as its orderBy
        // input, and the last plugin decides.
        for (ApiQueryPlugin plugin : pluginList) {
            filter = plugin.getFilter(filter, param.getRequest().getData() != null ? Collections.unmodifiableMap(param.getRequest().getData()) : Collections.emptyMap());
            map.put("orderBy", orderBy);
            ApiQueryOrderByModel model = new ApiQueryOrderByModel(Collections.unmodifiableMap(map));
            orderBy = plugin.getOrderBy(model);
        }
        // When neither the request nor any plugin gives an order, every load still runs with a
        // fixed order.
        if (StringUtil.isEmpty(orderBy)) {
            orderBy = "id asc";
        }
        // Stored back on param because the load and query calls below read param.getOrderBys().
        param.setOrderBys(orderBy);
        // Always a one-element array whose element may be null when there are no conditions.
        QFilter[] filters = {filter};
        Set<String> newSelectSet = ComparatorUtil.getSelect(param.getSelectSet());
        Map<String, String> requestHeaders = ServiceApiContext.getRequest().getRequestHeaders();
        // the caller may ask for the primary key to be included in the result
        if (requestHeaders != null && requestHeaders.size() > 0) {
            // Only the exact header value "true" adds id to the selected fields.
            String queryId = requestHeaders.get("X-OpenApi-QueryId");
            if (StringUtil.isNotEmpty(queryId) && "true".equals(queryId)) {
                newSelectSet.add("id");
            }
        }

        ApiQueryResult result = new ApiQueryResult();

        // The filter text is exposed only while the system parameter show_query_res_filter is
        // "true", which is also its default.
        result.setFilter(isShowQueryResFilter() ? Arrays.toString(filters) : "");
        long startTime = System.currentTimeMillis();
        boolean filterHasEntry = qFilterPair.getKey();
        String appId = param.getRequest().getServiceApiData().getAppId();
        boolean isPermAndBdCtrl = QueryApiUtil.isPermAndBdCtrl();
        // entityType is used only for the beacon and trace figures; anything that is not a log,
        // report or basedata type is labelled "bill".
        Object dataEntityType = EntityMetadataCache.getDataEntityType(param.getFormId());
        String entityType;
        if(dataEntityType instanceof LogBillEntityType){
            entityType = "log";
        }else if(dataEntityType instanceof ReportQueryEntityType){
            entityType = "report";
        }else if(dataEntityType instanceof BasedataEntityType){
            entityType = "basedata";
        }else{
            entityType = "bill";
        }

        DynamicObject[] dynamicObjects;
        if(dataEntityType instanceof LogBillEntityType){
            // For log entities, a null array is passed when there are no conditions, instead of an
            // array holding null.
            QFilter[] filtersLog = null;
            if(filter != null){
                filtersLog = filters;
            }
            // param.getPageNo() is 1-based and is passed as a 0-based page index, so pageNo 1
            // becomes 0. The log path passes no order.
            DynamicObjectCollection collection = LogORM.create().query(param.getFormId(), String.join(",",newSelectSet), filtersLog, param.getPageNo()-1, param.getPageSize());
            dynamicObjects = collection.toArray(new DynamicObject[collection.size()]);
        }else{
            // An entry-field filter, or the system parameter quick_query set to "true" (default
            // "false"), routes to QueryApiUtil.query instead of loading business objects.
            String isQuickQuery = OpenApiDataServiceFactory.getOpenApiDataService().getSysParameter("quick_query", "false");
            if(filterHasEntry || "true".equals(isQuickQuery)){
                DynamicObjectCollection collection = QueryApiUtil.query(param, filter);
                dynamicObjects = collection.toArray(new DynamicObject[0]);
            }else if(isPermAndBdCtrl){
                dynamicObjects = QueryApiLimitUtil.loadLimit(() -> BusinessDataServiceHelper.loadWithPermAndBdCtrl(param.getFormId(), String.join(",",newSelectSet), filters, param.getOrderBys(), param
                        .getPageNo()-1, param.getPageSize(), appId, QueryApiUtil.getCustomParam(param)));
            }else{
                dynamicObjects = QueryApiLimitUtil.loadLimit(() ->  BusinessDataServiceHelper.load(param.getFormId(), String.join(",",newSelectSet), filters, param.getOrderBys(), param
                        .getPageNo()-1, param.getPageSize()));
            }
        }
        // Taken right after the load, so the reported timing covers data fetch only, not
        // serialisation or counting.
        long endTime = System.currentTimeMillis();
        List<Map<String, Object>> rows;
        // Dynamic-object rows are serialised against the sub entity type limited to the selected
        // fields; otherwise rows are built field by field from the prefix groups.
        if (param.isDyObjResult()) {
            rows = DynamicObjectUtil.serializeToMap(dynamicObjects,
                    EntityMetadataCache
                            .getSubDataEntityType(param.getFormId(), newSelectSet),
                    apiModel.isSerializeDefaultValue());
        } else {
            Map<String, Set<String>> prefixMap = getPrefixMap(newSelectSet);
            rows = PropertyHandleUtil.toMapListRoot(param.getFormId(), "$", dynamicObjects, prefixMap);
        }
        // Runs before the null check because desensitizeValue itself returns early on a null or
        // empty list.
        desensitizeValue(rows, param.getFormId());
        if (rows == null) {
            rows = Collections.emptyList();
        }
        result.setRows(rows);
        // A failed count never fails the request: totalCount stays unset, and lastPage falls back
        // to comparing the row count with the page size.
        try {
            Map<String, String> countLabels = new HashMap<>(3);
            countLabels.put("formId", formId);
            countLabels.put("version", "v2");
            countLabels.put("isPermAndBdCtrl", String.valueOf(isPermAndBdCtrl));
            int totalCount;
            try (OpenTraceHelper.TraceRecord countRecord = OpenTraceHelper.startRecord(OpenTracePoint.QUERY_TOTAL_COUNT, formId, countLabels)) {
                if (isPermAndBdCtrl) {
                    // The count uses the same filters, and the same permission mode, as the load,
                    // counting distinct ids.
                    totalCount = QueryServiceHelper.queryCountWithPermAndBdCtrl(getClass().getName(), param.getFormId(), "id", filters, appId, QueryApiUtil
                            .getCustomParam(param), WithEntityEntryDistinctable.get());
                } else {
                    totalCount = ORM.create().count(getClass().getName(), param.getFormId(), "id", filters, WithEntityEntryDistinctable.get());
                }
            }
            result.setTotalCount(totalCount);
            // lastPage is true when the page came back short or when this page reaches the total.
            // For example, with pageNo 3, pageSize 20 and totalCount 55, 3*20=60 >= 55 makes it
            // true even if 20 rows returned.
            result.setLastPage(
                    result.getRows().size() < param.getPageSize() || param.getPageNo() * param
                            .getPageSize() >= totalCount);
        } catch (Exception e) {
            result.setLastPage(result.getRows().size() < param.getPageSize());
            LOG.error("查询总数报错", new OpenApiException(e,
                    ApiErrorCode.HTTP_INTERNAL_ERROR, ApiErrorCode.HTTP_INTERNAL_ERROR.toString()));
        }
        result.setPageNo(param.getPageNo());
        result.setPageSize(param.getPageSize());

        // filters.length is always 1 here, so the recorded filter count is 1 whatever the
        // conditions are.
        setQueryBeaconInfo(rows, newSelectSet, filters.length, entityType);

        return ApiServiceData.ofTrue(ServiceApiContext.getResponse(result), startTime, endTime);
    }

    @Override
    protected OpenTracePoint getTracePoint(ApiQueyParam param) {
        return OpenTracePoint.API_QUERY;
    }

    @Override
    protected Map<String, String> buildTraceLabels(ApiQueyParam param) {
        Map<String, String> labels = super.buildTraceLabels(param);
        // The "0" values are defaults that enrichTraceLabels overwrites once doExecute has stored
        // its figures.
        labels.put("formId", param.getFormId() != null ? param.getFormId() : "");
        labels.put("filterCount", "0");
        labels.put("resultCount", "0");
        return labels;
    }

    @Override
    protected void enrichTraceLabels(ApiQueyParam param, ApiServiceData<ApiQueryResult> result, Map<String, String> labels) {
        // Reads the figures stored by setQueryBeaconInfo. A missing key keeps the default label,
        // and columnCount and entityType are added only when present.
        Map<String, Object> extData = ServiceApiContext.getContext() != null
                ? ServiceApiContext.getContext().getExtData() : null;
        if (extData == null) {
            return;
        }
        Object filterCount = extData.get("filterCount");
        if (filterCount != null) {
            labels.put("filterCount", String.valueOf(filterCount));
        }
        Object rowCount = extData.get("rowCount");
        if (rowCount != null) {
            labels.put("resultCount", String.valueOf(rowCount));
        }
        Object columnCount = extData.get("columnCount");
        if (columnCount != null) {
            labels.put("columnCount", String.valueOf(columnCount));
        }
        Object entityType = extData.get("entityType");
        if (entityType != null) {
            labels.put("entityType", String.valueOf(entityType));
        }
    }

    @Override
    protected long getTraceDataCount(ApiQueyParam param, ApiServiceData<ApiQueryResult> result) {
        Map<String, Object> extData = ServiceApiContext.getContext() != null
                ? ServiceApiContext.getContext().getExtData() : null;
        Object rowCount = extData != null ? extData.get("rowCount") : null;
        if (rowCount instanceof Number) {
            return ((Number) rowCount).longValue();
        }
        return 0;
    }

    private void setQueryBeaconInfo(List<Map<String, Object>> rows, Set<String> newSelectSet, int filterCount,
                                    String entityType) {
        // Any failure while storing these figures only logs a warning, so the query result is
        // still returned.
        try {
            int entryRowCount = ApiBeaconReporter.computeEntryRowCount(rows);
            ServiceApiContext.getContext().putExtData("entryRowCount", entryRowCount);
            ServiceApiContext.getContext().putExtData("rowCount", rows.size());
            ServiceApiContext.getContext().putExtData("columnCount", newSelectSet.size());
            ServiceApiContext.getContext().putExtData("filterCount", filterCount);
            ServiceApiContext.getContext().putExtData("entityType", entityType);
        } catch (Exception e) {
            LOG.warn("查询结果埋点数据存入上下文失败", e);
        }
    }

    /**
     * Replaces values in place with PrivacyCenterServiceHelper results, using the current language
     * and the "api" scene, only when the API enables desensitization. Field names are dotted
     * paths. For example, rows {"entry": [{"sub": [{"material": {"name": v}}]}]} pass v as
     * "entry.sub.material.name". Nesting is followed to that depth only; anything deeper is passed
     * whole.
     */
    private void desensitizeValue(List<Map<String, Object>> rows, String formId) {
        if (CollectionUtil.isEmpty(rows)) {
            return;
        }
        boolean desensitize = ServiceApiContext.getRequest().getServiceApiData().isDesensitize();
        if(!desensitize){
            return;
        }
        for (Map<String, Object> row : rows) {
            Set<Map.Entry<String, Object>> entrySet = row.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                String fieldName = entry.getKey();
                Object value = entry.getValue();
                Object desensitizeValue;
                // A map value, such as a referenced object, has each of its direct entries
                // desensitised as field.key.
                if(value instanceof Map){
                    Set<Map.Entry<String, Object>> entries = ((Map) value).entrySet();
                    for(Map.Entry<String, Object> valueEntry : entries){
                        Object valueEntryValue = valueEntry.getValue();
                        String valueEntryFieldName = fieldName + '.' + valueEntry.getKey();
                        Object valueEntryDesensitizeValue = PrivacyCenterServiceHelper
                                .getDesensitizeValue(formId, valueEntryFieldName, Lang.get().toString(), "api", null, valueEntryValue);
                        valueEntry.setValue(valueEntryDesensitizeValue);
                    }
                }else if(value instanceof List){
                    for(Map<String, Object> objectMap : (List<Map<String, Object>>) value){
                        Set<Map.Entry<String, Object>> objectEntrySet = objectMap.entrySet();
                        for(Map.Entry<String, Object> objectEntry : objectEntrySet){
                            Object objectEntryValue = objectEntry.getValue();
                            String objectEntryFieldName = fieldName + '.' + objectEntry.getKey();
                            if(objectEntryValue instanceof Map){
                                Set<Map.Entry<String, Object>> valueObjectEntrySet = ((Map) objectEntryValue).entrySet();
                                for(Map.Entry<String, Object> valueObjectEntry : valueObjectEntrySet){
                                    String valueEntryFieldName = objectEntryFieldName + '.' + valueObjectEntry.getKey();
                                    Object valueEntryDesensitizeValue = PrivacyCenterServiceHelper
                                            .getDesensitizeValue(formId, valueEntryFieldName, Lang.get().toString(), "api", null, valueObjectEntry.getValue());
                                    valueObjectEntry.setValue(valueEntryDesensitizeValue);
                                }
                            }else  if(objectEntryValue instanceof List){
                                // A list inside an entry row is walked as sub-entry rows, one
                                // level deeper in the dotted path.
                                for(Map<String, Object> objectEntryValueMap : (List<Map<String, Object>>) objectEntryValue){

                                    Set<Map.Entry<String, Object>> objectEntryValueMapEntrySet = objectEntryValueMap.entrySet();
                                    for(Map.Entry<String, Object> objectEntryValueMapEntry : objectEntryValueMapEntrySet){
                                        Object objectEntryValueMapEntryValue = objectEntryValueMapEntry.getValue();
                                        String objectEntryValueMapEntryFieldName = objectEntryFieldName + '.' + objectEntryValueMapEntry.getKey();
                                        if(objectEntryValueMapEntryValue instanceof Map) {
                                            Set<Map.Entry<String, Object>> entries = ((Map) objectEntryValueMapEntryValue).entrySet();
                                            for (Map.Entry<String, Object> valueObjectEntry : entries) {
                                                String valueEntryFieldName = objectEntryValueMapEntryFieldName + '.' + valueObjectEntry.getKey();
                                                Object valueEntryDesensitizeValue = PrivacyCenterServiceHelper
																			.getDesensitizeValue(formId, valueEntryFieldName, Lang.get().toString(), "api", null, valueObjectEntry.getValue());
                                                valueObjectEntry.setValue(valueEntryDesensitizeValue);
                                            }
                                        }else {
                                            Object valueEntryDesensitizeValue = PrivacyCenterServiceHelper
																		.getDesensitizeValue(formId, objectEntryValueMapEntryFieldName, Lang.get().toString(), "api", null, objectEntryValueMapEntryValue);
                                            objectEntryValueMapEntry.setValue(valueEntryDesensitizeValue);
                                        }
                                    }
                                }
                            }else{
                                Object valueEntryDesensitizeValue = PrivacyCenterServiceHelper
                                        .getDesensitizeValue(formId, objectEntryFieldName, Lang.get().toString(), "api", null, objectEntryValue);
                                objectEntry.setValue(valueEntryDesensitizeValue);
                            }
                        }
                    }
                }else{
                    // Plain top-level values are desensitised under their own field name.
                    desensitizeValue = PrivacyCenterServiceHelper
                            .getDesensitizeValue(formId, fieldName, Lang.get().toString(), "api", null, value);
                    entry.setValue(desensitizeValue);
                }


            }
        }
    }

    /**
     * Groups selected fields by the text before their last dot, with top-level fields under "$",
     * and keeps only the last segment as the member. Sorting first makes both groups and members
     * follow the comparator's order. For example, {"id", "entry.qty", "entry.material.number"}
     * gives "$"=[id], "entry"=[qty], "entry.material"=[number].
     */
    private Map<String, Set<String>> getPrefixMap(Set<String> newSelectSet) {
        return newSelectSet.stream()
            .sorted(ComparatorUtil.getStringComparator())
            .collect(Collectors.groupingBy(it -> {
                int endIndex = it.lastIndexOf('.');
                if (endIndex != -1) {
                    return it.substring(0, endIndex);
                }
                return "$";
            }, LinkedHashMap::new, Collectors.mapping(it -> {
                int indexOf = it.lastIndexOf('.');
                if (indexOf != -1) {
                    return it.substring(indexOf + 1);
                }
                return it;
            }, Collectors.toCollection(LinkedHashSet::new))));
    }

    /**
     * Reads the system parameter each time it is called, so a change takes effect on the next
     * query.
     */
    private static boolean isShowQueryResFilter() {
        String value = OpenApiDataServiceFactory.getOpenApiDataService().getSysParameter("show_query_res_filter", "true");
        return "true".equals(value);
    }

}
