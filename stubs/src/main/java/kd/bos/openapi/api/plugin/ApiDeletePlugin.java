/* Stand-in for the host platform: a delete API plugin: it may rewrite the filter. */
package kd.bos.openapi.api.plugin;

import java.util.Map;

import kd.bos.openapi.api.plugin.upper.ApiPlugin;
import kd.bos.orm.query.QFilter;

public interface ApiDeletePlugin extends ApiPlugin {

    default QFilter getFilter(QFilter filter, Map<String, Object> reqData) {
        return filter;
    }
}
