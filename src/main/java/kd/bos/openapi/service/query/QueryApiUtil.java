/*
 * The query API's direct path and its settings: whether loads go through the permission and
 * basedata control (the open-API system parameter perm_and_bd_ctrl, default false), one page of
 * flat rows for the selected fields, and the custom parameters handed to the permission services.
 */
package kd.bos.openapi.service.query;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.openapi.api.params.ApiQueyParam;
import kd.bos.openapi.common.spi.OpenApiDataServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class QueryApiUtil {

    public static boolean isPermAndBdCtrl() {
        return "true".equals(OpenApiDataServiceFactory.getOpenApiDataService().getSysParameter("perm_and_bd_ctrl", "false"));
    }

    /**
     * One page of flat rows: the first pageNo*pageSize rows in the param's order, less the pages
     * before. The id is always selected, so a caller asking for it finds it in the rows.
     */
    public static DynamicObjectCollection query(ApiQueyParam param, QFilter filter) {
        int from = (param.getPageNo() - 1) * param.getPageSize();
        DynamicObjectCollection rows = QueryServiceHelper.query(param.getFormId(), "id," + String.join(",", param.getSelectSet()),
                new QFilter[] {filter}, param.getOrderBys(), from + param.getPageSize());
        return new DynamicObjectCollection(rows.subList(Math.min(from, rows.size()), rows.size()));
    }

    public static Map<String, Object> getCustomParam(ApiQueyParam param) {
        Map<String, Object> customParam = new HashMap<>(2);
        customParam.put("openApiUrl", param.getRequest().getServiceApiData().getUrl());
        return customParam;
    }
}
