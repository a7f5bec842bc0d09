/* Stand-in for the host platform: a delete plugin of the host example that keeps saved bills only. */
package demo;

import java.util.Map;

import kd.bos.openapi.api.plugin.ApiDeletePlugin;
import kd.bos.orm.query.QFilter;

public class SavedBillDeletePlugin implements ApiDeletePlugin {

    @Override
    public QFilter getFilter(QFilter filter, Map<String, Object> reqData) {
        return filter == null ? null : filter.and(new QFilter("billstatus", "=", "A"));
    }
}
