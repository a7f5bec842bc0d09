/*
 * Stand-in for the host platform: the example's Java query plugin: it leaves out audited bills
 * and orders by bill number, last first.
 */
package demo;

import java.util.Map;

import kd.bos.openapi.api.model.ApiQueryOrderByModel;
import kd.bos.openapi.api.plugin.ApiQueryPlugin;
import kd.bos.orm.query.QFilter;

public class BillQueryPlugin implements ApiQueryPlugin {

    @Override
    public QFilter getFilter(QFilter filter, Map<String, Object> reqData) {
        QFilter notAudited = new QFilter("billstatus", "!=", "C");
        return filter == null ? notAudited : filter.and(notAudited);
    }

    @Override
    public String getOrderBy(ApiQueryOrderByModel model) {
        return "billno desc";
    }
}
