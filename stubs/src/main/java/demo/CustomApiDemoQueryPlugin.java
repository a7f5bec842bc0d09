/* Stand-in for the host platform: a query plugin of the host example, as a designer would write one. */
package demo;

import java.util.Map;

import kd.bos.openapi.api.plugin.ApiQueryPlugin;
import kd.bos.orm.query.QFilter;

public class CustomApiDemoQueryPlugin implements ApiQueryPlugin {

    /** Keeps the request's filter and narrows it to the enabled rows. */
    @Override
    public QFilter getFilter(QFilter filter, Map<String, Object> reqData) {
        QFilter enabled = new QFilter("enable", "=", "1");
        return filter == null ? enabled : filter.and(enabled);
    }
}
