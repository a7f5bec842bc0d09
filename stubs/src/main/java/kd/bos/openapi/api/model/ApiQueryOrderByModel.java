/* Stand-in for the host platform: what a query plugin sees when it decides the order. */
package kd.bos.openapi.api.model;

import java.util.Map;

public class ApiQueryOrderByModel {

    private final Map<String, Object> context;

    public ApiQueryOrderByModel(Map<String, Object> context) {
        this.context = context;
    }

    public String getOrderBy() {
        return (String) context.get("orderBy");
    }

    public Map<String, Object> getReqData() {
        return (Map<String, Object>) context.get("reqData");
    }
}
