/*
 * Runs the query of the form web API: the filter text is read into a QFilter (an empty text
 * selects every row), and at most top flat rows of the selected fields come back as a DataSet in
 * the given order.
 */
package kd.bos.mservice.form;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class Query {

    public DataSet query(String formId, String fields, String filter, String orderBy, int top) {
        QFilter[] filters = filter == null || filter.trim().isEmpty() ? null : QFilter.parse(filter).toArray();
        return QueryServiceHelper.queryDataSet(Query.class.getName(), formId, fields, filters, orderBy, top);
    }
}
