/* Stand-in for the host platform: the param of a micro-service API: the method to call and its JSON. */
package kd.bos.openapi.api.params;

import kd.bos.openapi.api.plugin.upper.ApiPlugin;

public class ApiMicroParam extends ApiParam<String, ApiPlugin> {

    private String appId;
    private String className;
    private String methodName;
    private String reqjson;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getReqjson() {
        return reqjson;
    }

    public void setReqjson(String reqjson) {
        this.reqjson = reqjson;
    }
}
