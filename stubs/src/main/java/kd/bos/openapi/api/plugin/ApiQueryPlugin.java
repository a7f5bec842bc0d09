/* Stand-in for the host platform: a query API plugin: it may rewrite the filter and the order. */
package kd.bos.openapi.api.plugin;

import java.util.Map;

import kd.bos.openapi.api.model.ApiQueryOrderByModel;
import kd.bos.openapi.api.plugin.upper.ApiPlugin;
import kd.bos.orm.query.QFilter;

public interface ApiQueryPlugin extends ApiPlugin {

    default QFilter getFilter(QFilter filter, Map<String, Object> reqData) {
        return filter;
    }

    default String getOrderBy(ApiQueryOrderByModel model) {
        return model.getOrderBy();
    }
}
