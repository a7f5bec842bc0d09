/* Stand-in for the host platform: the param of a delete API: its operation and options. */
package kd.bos.openapi.api.params;

import java.util.HashMap;
import java.util.Map;

import kd.bos.openapi.api.plugin.ApiDeletePlugin;

public class ApiDeleteParam extends ApiParam<Map<String, Object>, ApiDeletePlugin> {

    private String operationNumber = "delete";
    private Map<String, String> optionsMap = new HashMap<>();

    public String getOperationNumber() {
        return operationNumber;
    }

    public void setOperationNumber(String operationNumber) {
        this.operationNumber = operationNumber;
    }

    public Map<String, String> getOptionsMap() {
        return optionsMap;
    }

    public void setOptionsMap(Map<String, String> optionsMap) {
        this.optionsMap = optionsMap;
    }
}
