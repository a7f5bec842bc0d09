/*
 * Builds the filter of a query or delete API from its request: one condition per request field of
 * the API model that the request data carries, joined with and. The pair's key tells whether a
 * condition lies in an entry of the form; its value is null when the request has no conditions.
 */
package kd.bos.openapi.service.util;

import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.openapi.api.params.ApiParam;
import kd.bos.openapi.base.dataservice.OpenApiDataUtil;
import kd.bos.openapi.base.model.ApiModel;
import kd.bos.openapi.base.model.ApiRequestModel;
import kd.bos.openapi.common.util.Pair;
import kd.bos.orm.query.QFilter;

public class FilterUtil {

    public static Pair<Boolean, QFilter> getQFilters(String url, ApiParam<?, ?> param) {
        ApiModel api = OpenApiDataUtil.getApiModelFromCache(url);
        Map<String, Object> data = param.getRequest().getData();
        Map<String, ?> entries = EntityMetadataCache.getDataEntityType(api.getFormId()).getEntries();
        QFilter filter = null;
        boolean hasEntry = false;
        for (ApiRequestModel field : api.getRequestList()) {
            if (data == null || !data.containsKey(field.getName())) {
                continue;
            }
            Object value = data.get(field.getName());
            // A list value selects any of its values.
            QFilter condition = new QFilter(field.getProp(), value instanceof List ? "in" : field.getCompare(), value);
            hasEntry |= entries.containsKey(field.getProp().split("\\.")[0]);
            filter = filter == null ? condition : filter.and(condition);
        }
        return new Pair<>(hasEntry, filter);
    }
}
